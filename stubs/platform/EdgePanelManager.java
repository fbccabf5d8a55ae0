// Stand-in for the vendor class platform.EdgePanelManager, which no registry serves. It reports the
// state of the app platform package com.oplus.appplatform from the PackageManager.
package platform;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class EdgePanelManager {

    private static final int STATUS_ENABLED = 0;
    private static final int STATUS_DISABLED = 1;
    private static final int STATUS_NOT_INSTALLED = 2;

    private static final EdgePanelManager INSTANCE = new EdgePanelManager();

    public static EdgePanelManager getInstance() {
        return INSTANCE;
    }

    /** 0 when com.oplus.appplatform is installed and enabled, 1 when disabled, 2 when missing. */
    public int getPlatformStatus(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo("com.oplus.appplatform", PackageManager.MATCH_DISABLED_COMPONENTS);
            return info.enabled ? STATUS_ENABLED : STATUS_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return STATUS_NOT_INSTALLED;
        }
    }
}
