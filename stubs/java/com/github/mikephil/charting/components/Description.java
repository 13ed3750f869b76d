// Stand-in for the MPAndroidChart library (com.github.PhilJay:MPAndroidChart),
// which the package registry doesn't serve.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
