/*
 * Holds one compile-time constant ID, inlined wherever it is referenced.
 */
package androidx.slidingpanelayout;

/** Integer resource definitions. */
public final class R$integer {
  public static final int status_bar_notification_info_maxnum = 2131361878;

  /**
   * Private, so this constants holder is never instantiated.
   */
  private R$integer() {}
}
