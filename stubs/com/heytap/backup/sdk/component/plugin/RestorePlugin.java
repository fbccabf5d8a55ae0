// Stand-in for the vendor backup host SDK class com.heytap.backup.sdk.component.plugin.RestorePlugin,
// which no registry serves: a plugin the backup host runs to bring the app's data back.
package com.heytap.backup.sdk.component.plugin;

import android.os.Bundle;

public abstract class RestorePlugin extends BRPlugin {

    public abstract void onRestore(Bundle bundle);
}
