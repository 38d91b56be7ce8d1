package com.galnero.tickets.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class SchemeUtil {

    /**
     * Opens the link (e.g. the app_url of a push message) with whatever handles it.
     */
    public static void startActivityByUrl(Activity activity, Uri uri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
