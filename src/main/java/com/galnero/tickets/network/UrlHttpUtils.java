/*
 * Supplies the parameters shared by every request. formatParams adds the app version, then the
 * user id, token and nonce when a user is logged in. It then adds device id and type, the city
 * code, the last known location, and the device model and OS release, all as query parameters.
 * setFormatParams plugs it into BaseUrlHttpUtils.send, and addCommond appends the same set to a
 * plain URL string.
 */
package com.galnero.tickets.network;

import android.net.Uri;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.lidroid.xutils.http.RequestParams;
import com.galnero.common.data.PrefManager;
import com.galnero.common.network.BaseUrlHttpUtils;
import com.galnero.tickets.GApp;
import com.galnero.tickets.methods.MyLocationManager;
import com.galnero.tickets.utils.Utils;

import org.apache.http.NameValuePair;

public class UrlHttpUtils extends BaseUrlHttpUtils<String> {

    public static void formatParams(RequestParams requestParams) {
        GApp mGApp = GApp.instance();
        requestParams.addQueryStringParameter("version", Utils.getBaseAppVersionName(GApp.instance()));
        // The credentials are sent only while a user is logged in. Token and nonce come from
        // preferences and default to "".
        if (mGApp.getUserInfo() != null) {
            requestParams.addQueryStringParameter("uid", "" + mGApp.getUserInfo().userId);
            requestParams.addQueryStringParameter("token", PrefManager.getPrefString("pref_key_token", ""));
            requestParams.addQueryStringParameter("nonce", PrefManager.getPrefString("pref_key_nonce", ""));
        }
        requestParams.addQueryStringParameter("device_id", Utils.getDeviceId());
        requestParams.addQueryStringParameter("device_type", "1");
        String cityCode = MyLocationManager.getInstance().getCurrentCityCode();
        // The city code is left out when it is null or empty.
        if (!TextUtils.isEmpty(cityCode)) {
            requestParams.addQueryStringParameter("city_code", cityCode);
        }
        LatLng ll = MyLocationManager.getInstance().getLastKnowLatLng();
        // With no known location, lat and lng are still sent, as 0.0 and 0.0, rather than left
        // out.
        if (ll == null) {
            ll = new LatLng(0, 0);
        }
        requestParams.addQueryStringParameter("lat", "" + ll.latitude);
        requestParams.addQueryStringParameter("lng", "" + ll.longitude);

        requestParams.addQueryStringParameter("device_model", android.os.Build.MODEL);
        requestParams.addQueryStringParameter("sys_version", android.os.Build.VERSION.RELEASE);
    }

    @Override
    public void setFormatParams(RequestParams requestParams) {
        formatParams(requestParams);
    }

    /**
     * 为url增加公共参数
     */
    public static String addCommond(String url) {

        // Fills a scratch RequestParams only to collect the shared pairs.
        RequestParams params = new RequestParams();
        formatParams(params);

        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        // appendQueryParameter encodes each value and keeps any existing query, so a URL already
        // ending in "?a=1" keeps it and gains "&version=..." and the other pairs.
        for (NameValuePair pair : params.getQueryStringParams()) {
            builder.appendQueryParameter(pair.getName(), pair.getValue());
        }
        return builder.toString();
    }


}
