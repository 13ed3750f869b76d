/*
 * Declares a checked IOException subtype that carries only a detail message.
 */
package c.c.d.y;

import java.io.IOException;

public final class d extends IOException {
  public d(String detailMessage) {
    super(detailMessage);
  }
}
