/*
 * Reacts to each broadcast it receives by reading the current Wi-Fi and mobile network state. It
 * shows a short toast asking the user to check the phone's network only when neither one is
 * connected.
 */
package com.galnero.tickets.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galnero.tickets.utils.ToastUtil;

/**
 * 网络状态改变监听器
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {


	@Override
	public void onReceive (Context context, Intent intent) {

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService (Context.CONNECTIVITY_SERVICE);
		// A device without one of the radios (a Wi-Fi-only tablet) has no NetworkInfo for it.
		NetworkInfo networkInfo1 = connectivity.getNetworkInfo (ConnectivityManager.TYPE_WIFI);
		// A missing network reads as a null state, which the check below treats as not connected.
		NetworkInfo.State wifi = networkInfo1 == null ? null : networkInfo1.getState ();
		NetworkInfo networkInfo2 = connectivity.getNetworkInfo (ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = networkInfo2 == null ? null : networkInfo2.getState ();

		// Wi-Fi DISCONNECTED with mobile CONNECTED shows no toast; Wi-Fi null with mobile
		// DISCONNECTED shows it.
		if (NetworkInfo.State.CONNECTED != wifi && NetworkInfo.State.CONNECTED != mobile) {

			ToastUtil.showShort("请检查手机网络");
		}
	}
}
