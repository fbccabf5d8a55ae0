// Stand-in for the common part of the vendor backup host SDK plugins
// (com.heytap.backup.sdk.component.plugin.BackupPlugin and RestorePlugin), which no registry
// serves: keeps what the host gives the plugin and opens its files.
package com.heytap.backup.sdk.component.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.component.BRPluginHandler;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class BRPlugin {

    private Context context;
    private BRPluginHandler pluginHandler;
    private BREngineConfig config;

    public void onCreate(Context context, BRPluginHandler pluginHandler, BREngineConfig config) {
        this.context = context;
        this.pluginHandler = pluginHandler;
        this.config = config;
    }

    public Context getContext() {
        return context;
    }

    public BRPluginHandler getPluginHandler() {
        return pluginHandler;
    }

    /**
     * Opens the file at path with a ParcelFileDescriptor mode: read-only reads it, any other mode
     * writes it (parent folders made; appended with MODE_APPEND, else replaced). Closing a stream
     * on the descriptor closes the file.
     */
    public FileDescriptor getFileDescriptor(String path, int mode) throws IOException {
        File file = new File(path);
        if ((mode & ParcelFileDescriptor.MODE_READ_WRITE) == ParcelFileDescriptor.MODE_READ_ONLY) {
            return new FileInputStream(file).getFD();
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return new FileOutputStream(file, (mode & ParcelFileDescriptor.MODE_APPEND) != 0).getFD();
    }

    public abstract Bundle onPrepare(Bundle bundle);

    public abstract Bundle onPreview(Bundle bundle);

    public abstract void onPause(Bundle bundle);

    public abstract void onContinue(Bundle bundle);

    public abstract void onCancel(Bundle bundle);

    public abstract Bundle onDestroy(Bundle bundle);
}
