/*
 * Reads and writes string settings in a preferences file chosen anew on every call from the
 * current user, so a value set before a login and read after it come from different files.
 */
package com.galnero.tickets.data.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnero.tickets.GApp;
import com.galnero.tickets.Global;
import com.galnero.tickets.entity.UserInfo;

/**
 * Settings of the logged-in user: one SharedPreferences file per user id
 * (Global.PREFERENCES_FILE_SYSTEM + "_" + userId; "_0" when nobody is logged in).
 */
public class UserPrefManager {

    /**
     * Builds the file name at call time; for example, user 42 gives PREFERENCES_FILE_SYSTEM +
     * "_42". setPrefString applies its edit asynchronously.
     */
    private static SharedPreferences getPreferences() {
        UserInfo userInfo = GApp.instance().getUserInfo();
        long userId = userInfo == null ? 0 : userInfo.userId;
        return GApp.getContext().getSharedPreferences(Global.PREFERENCES_FILE_SYSTEM + "_" + userId,
                Context.MODE_PRIVATE);
    }

    public static String getPrefString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void setPrefString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
