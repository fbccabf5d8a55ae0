// Stand-in for the vendor system service com.oplus.zoomwindow.OplusZoomWindowManager (floating
// zoom windows), which no registry serves. It keeps the one zoom window state; whoever shows a
// zoom window (the system on a phone, a test here) sets the fields of that state.
package com.oplus.zoomwindow;

public class OplusZoomWindowManager {

    private static final OplusZoomWindowManager INSTANCE = new OplusZoomWindowManager();

    private final OplusZoomWindowInfo state = new OplusZoomWindowInfo();

    public static OplusZoomWindowManager getInstance() {
        return INSTANCE;
    }

    public OplusZoomWindowInfo getCurrentZoomWindowState() {
        return state;
    }

    /** Hides the zoom window; the reason code is not kept. */
    public void hideZoomWindow(int reason) {
        state.windowShown = false;
    }
}
