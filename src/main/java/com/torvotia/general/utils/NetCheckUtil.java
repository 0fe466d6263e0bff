/*
 * Reports whether a mobile or Wi-Fi network is connected, using the per-type
 * ConnectivityManager.getNetworkInfo lookups. When there is none, it shows a toast and a
 * non-cancelable warning dialog on the current activity. The static isShowingDialog flag keeps one
 * dialog at a time: it is set before show and cleared when the button is pressed. The check then
 * runs again, and another dialog appears while the device stays offline.
 */
package com.torvotia.general.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.torvotia.general.lifecycle.ActivityLifecycleTracker;

public class NetCheckUtil {
	/**
	 * 检查网络状态，wifi 和2G，3G网络有一条连接既判定网络连接正常 ***/
	public static boolean checkNet(Context context) {

		if(context == null) {
			context = Utils.getContext();
		}

		boolean result = false;
		boolean mobileNet = isMobileConnection(context);
		boolean wifiNet = isWIFIConnection(context);
		// Only these two transport types are consulted; with neither connected the result is
		// false.
		if (mobileNet || wifiNet) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 判断手机是否通过手机信号直接上网
	 */
	public static boolean isMobileConnection(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}

	/**
	 * 判断是否使用wifi网络
	 */
	public static boolean isWIFIConnection(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		return false;
	}

	private static boolean isShowingDialog;
	/**
	  * 显示网络异常提示窗
	  */
	public static void showNetTipsDialog() {
		try{
			// While a dialog is up, further calls return at once, so repeated network failures do
			// not stack dialogs.
			if(isShowingDialog){
				LogUtils.d("isShowingDialog is "+isShowingDialog);
				return;
			}

			// The toast and dialog are bound to whichever activity ActivityLifecycleTracker
			// reports as current at this moment.
			final Activity activity = ActivityLifecycleTracker.getCurrentActivity();

					Toast toast = Toast.makeText(activity, "Network exception, please recheck the network\uff01", Toast.LENGTH_LONG);
					toast.show();
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("Warm prompt\uff1a");
					builder.setMessage("Network exception, please recheck the network\uff01");
					// Back presses and outside taps cannot dismiss the dialog, so only the button
					// clears isShowingDialog.
					builder.setCancelable(false);
					builder.setPositiveButton("I Know", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isShowingDialog = false;
							// Rechecks with the activity captured when the dialog was built. If
							// still offline, the recursive call shows a fresh dialog because the
							// flag was cleared just before.
							boolean result = NetCheckUtil.checkNet(activity);
							if(!result){
								showNetTipsDialog();
							}
						}
					});
					isShowingDialog = true;
					builder.show();
		}catch (Exception e){
			LogUtils.d("showNetTipsDialog is error = "+e);
		}

	}
}
