// Stand-in for the vendor backup host SDK class com.heytap.backup.sdk.common.host.BREngineConfig,
// which no registry serves: the folders the backup host gives a plugin.
package com.heytap.backup.sdk.common.host;

public class BREngineConfig {

    private final String backupRootPath;
    private final String restoreRootPath;

    public BREngineConfig(String backupRootPath, String restoreRootPath) {
        this.backupRootPath = backupRootPath;
        this.restoreRootPath = restoreRootPath;
    }

    public String getBackupRootPath() {
        return backupRootPath;
    }

    public String getRestoreRootPath() {
        return restoreRootPath;
    }
}
