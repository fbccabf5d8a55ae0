// Stand-in for the vendor backup host SDK class com.heytap.backup.sdk.component.BRPluginService,
// which no registry serves: the service the backup host finds the app's plugins by. Here a host
// drives the plugins in this process, so nothing binds to it.
package com.heytap.backup.sdk.component;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BRPluginService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
