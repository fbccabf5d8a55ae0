package model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * A launchable app in the allow list: its package, label, whether it is a system app and whether
 * it may run during a lock.
 */
public class AppItem {
    public String packageName;
    public String appName;
    public boolean isSystem;
    public boolean allowed;

    public boolean isAllowed() {
        return allowed;
    }

    public static AppItem fromResolveInfo(PackageManager packageManager, ResolveInfo resolveInfo) {
        AppItem item = new AppItem();
        ApplicationInfo info = resolveInfo.activityInfo.applicationInfo;
        item.packageName = resolveInfo.activityInfo.packageName;
        item.appName = String.valueOf(resolveInfo.loadLabel(packageManager));
        item.isSystem = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        return item;
    }
}
