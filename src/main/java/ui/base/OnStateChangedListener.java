/*
 * One callback that carries a new enabled or disabled state.
 */
package ui.base;

public interface OnStateChangedListener {
    void onStateChanged(boolean enable);
}
