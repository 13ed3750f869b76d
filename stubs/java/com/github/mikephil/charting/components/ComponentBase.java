// Stand-in for the MPAndroidChart library (com.github.PhilJay:MPAndroidChart),
// which the package registry doesn't serve.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
