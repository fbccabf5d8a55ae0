// Stand-in for the vendor backup host SDK interface com.heytap.backup.sdk.component.BRPluginHandler,
// which no registry serves: the backup host's side, told the progress of a plugin.
package com.heytap.backup.sdk.component;

import android.os.Bundle;

public interface BRPluginHandler {
    void updateProgress(Bundle progress);
}
