// Stand-in for the vendor backup host SDK class com.heytap.backup.sdk.component.plugin.BackupPlugin,
// which no registry serves: a plugin the backup host runs to save the app's data.
package com.heytap.backup.sdk.component.plugin;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;

public abstract class BackupPlugin extends BRPlugin {

    /** Opens the file at path for writing, replacing what it held. */
    public FileDescriptor getFileDescriptor(String path) throws IOException {
        return getFileDescriptor(path, ParcelFileDescriptor.MODE_WRITE_ONLY
                | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
    }

    public abstract void onBackup(Bundle bundle);
}
