/*
 * Holds one compile-time constant ID for looking up a drawable.
 */
package androidx.appcompat.resources;

/** Drawable resource definitions. */
public final class R$drawable {
  public static final int abc_vector_test = 2131231164;

  /**
   * Private, so this constants holder is never instantiated.
   */
  private R$drawable() {}
}
