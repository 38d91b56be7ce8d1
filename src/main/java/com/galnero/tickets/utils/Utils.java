package com.galnero.tickets.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.security.MessageDigest;

/**
 * Also the class behind the name com.galnero.common.utils.Utils.
 */
public class Utils {

    private static String deviceId;

    /**
     * MD5 of the UTF-8 bytes of text, as 32 lower-case hex digits.
     */
    public static String md5Encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The id this installation keeps in its deviceId file (FileUtil.getLocalDeviceIdUUID), read
     * once per process.
     */
    public static synchronized String getDeviceId() {
        if (deviceId == null) {
            deviceId = FileUtil.getLocalDeviceIdUUID();
        }
        return deviceId;
    }

    /**
     * The manifest's versionName, e.g. "3.2.0"; "" if the package can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The version sent to the server with every request: the manifest's versionName.
     */
    public static String getBaseAppVersionName(Context context) {
        return getVersionName(context);
    }

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Hands the place to a navigation (map) app: a geo: intent with its position and name.
     */
    public static void gotoOtherNavi(Context context, String name, double lat, double lng) {
        Uri uri = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(" + Uri.encode(name) + ")");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showShort("没有可用的导航应用");
        }
    }
}
