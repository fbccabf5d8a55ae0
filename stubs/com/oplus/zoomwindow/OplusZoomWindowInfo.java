// Stand-in for the vendor class com.oplus.zoomwindow.OplusZoomWindowInfo (state of the floating
// zoom window), which no registry serves.
package com.oplus.zoomwindow;

public class OplusZoomWindowInfo {
    public boolean windowShown;
    public String zoomPkg;
}
