/*
 * Holds one static final ID matching the vectordrawable package's value.
 */
package androidx.vectordrawable.animated;

/** Integer resource definitions. */
public final class R$integer {
  public static final int status_bar_notification_info_maxnum = 2131361878;

  /**
   * Private, so this constants holder is never instantiated.
   */
  private R$integer() {}
}
