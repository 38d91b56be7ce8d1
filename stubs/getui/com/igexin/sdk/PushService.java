// Stand-in for the Getui push SDK (com.igexin.sdk): a plain stand-in that keeps what it is told, not the SDK.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The push service that the app declares and extends; the stand-in's runs nothing. */
public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
