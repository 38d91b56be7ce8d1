// Stand-in for the Getui push SDK (com.igexin.sdk): a plain stand-in that keeps what it is told, not the SDK.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;

/**
 * The push entry point. The stand-in reaches no push server: it keeps the alias bound to this
 * device.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private String alias;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends Service> pushServiceClass) {
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentServiceClass) {
    }

    public boolean bindAlias(Context context, String alias) {
        this.alias = alias;
        return true;
    }

    /** Unbinds the alias when it is the bound one; isSeft (only this device) changes nothing here. */
    public boolean unBindAlias(Context context, String alias, boolean isSeft) {
        if (alias != null && alias.equals(this.alias)) {
            this.alias = null;
        }
        return true;
    }
}
