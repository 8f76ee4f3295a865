/*
 * Builds the activation transaction URL from device, network and SIM details plus fixed request
 * fields, and also offers a connectivity check and a no-internet dialog. getDeviceInfo calls the
 * getters and puts every value into a table. encodeParams then joins that table into a query
 * string, changing spaces to underscores and sending empty values as NA. Each getter falls back to
 * "NA" when the platform returns an empty value.
 */
package com.calvanor.activation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.sf.utils.URLutils;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

public class ActivationUtil implements ActivationConstant {
	/**
	 * Fixed values that getDeviceInfo sends unchanged in every activation request.
	 */
	private static final String servicename = "actunlockapp";
	private static final String batch = "month02";
	private static final String activitytype = "D";
	private static final String eventbilling = "1";
	private static final String reqchannel = "3";
	private static final String contenttypeid = "12";
	private static final String contentcategoryid = "NA";
	private static final String catname = "NA";
	private static final String portalid = "38";
	private static final String respmode = "2";
	private static final String planid = "NA";
	private static final String planname = "NA";
	private static final String contentname = "NA";
	private static final String contenttype = "NA";
	private static final String amount = "NA";
	private static final String reqdesc = "SampleVendor";

	public static boolean isInternetAvailable(Context contex) {
		ConnectivityManager connectivityManager = (ConnectivityManager) contex
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		// Only Wi-Fi and mobile data count; any other connection type reports no internet.
		if (wifiInfo.isConnected() || mobileInfo.isConnected()) {
			return true;
		} else
			return false;
	}

	/**
	 * show network dialog for exit application or till user on setting.
	 */
	public static void showNetworkDialog(final Context context) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Yes ends the whole process through System.exit(0); No just lets the dialog
				// close.
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					System.exit(0);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// NoInternet comes from ActivationConstant, which this class implements.
		builder.setMessage(NoInternet)
				.setPositiveButton("Yes", dialogClickListener)
				.setNegativeButton("No", dialogClickListener).show();
	}

	public static String encode(String value) {
		// Null or empty becomes the literal NA, which is not encoded; other values are
		// percent-encoded as UTF-8, so "a:b" gives "a%3Ab".
		if (TextUtils.isEmpty(value))
			value = "NA";
		else {
			try {
				value = URLEncoder.encode(value, "utf-8");
			} catch (Exception e) {
			}
		}
		return value;
	}

	public final static String encodeParams(Hashtable<String, String> mParams) {
		final StringBuilder sb = new StringBuilder();
		// Hashtable enumeration follows hashing rather than insertion, so parameter order in the
		// query can differ from the put order. Testing hasMoreElements after each pair means no
		// trailing & is added.
		Enumeration<String> keys = mParams.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			String value = mParams.get(key);
			// Spaces become underscores before encoding, so "A B:C" is sent as A_B%3AC rather than
			// A+B%3AC.
			String value22 = value.replaceAll(" ", "_");
			sb.append(key).append("=").append(encode(value22));
			if (keys.hasMoreElements())
				sb.append("&");
		}
		return sb.toString();
	}

	public final static String getSimOperator(Context mContext) {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simcountry = tm.getSimOperator();
		// The operator code from the SIM is replaced by NA when the platform returns an empty
		// value.
		if (TextUtils.isEmpty(simcountry))
			simcountry = "NA";
		return simcountry;
	}

	public final static String getMsisdn(Context mContext) {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String Msidn = "";
		// Prefers the line number, falls back to the subscriber id, and sends NA when both are
		// missing.
		if (tm.getLine1Number() == null || "".equals(tm.getLine1Number())) {
			Msidn = tm.getSubscriberId();
		} else {
			Msidn = tm.getLine1Number();
		}
		if (TextUtils.isEmpty(Msidn))
			Msidn = "NA";
		return Msidn;
	}

	public final static String getDeviceId(Context mContext) {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		// Without a telephony device id, the Settings.Secure ANDROID_ID is used; NA is sent only
		// if that is empty too.
		if (deviceId == null) {
			deviceId = android.provider.Settings.Secure.getString(
					mContext.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			Log.d("Device ID", deviceId);
		}
		if (TextUtils.isEmpty(deviceId))
			deviceId = "NA";
		return deviceId;
	}

	public final static String getAvailableNetworkType(Context mContext) {
		String operatorsignal = null;
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		ConnectivityManager connManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean avbal = mWifi.isConnected();

		// Wi-Fi wins whenever it is connected; otherwise the mobile network type is bucketed.
		if (avbal) {
			operatorsignal = "WIFI";
		} else {
			int networkType = tm.getNetworkType();
			switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			// LTE is grouped with the HSPA and UMTS types under 3G; every other type, including
			// unknown, reports 2G.
			case TelephonyManager.NETWORK_TYPE_LTE:
				// For 3g check
				operatorsignal = "3G";
				break;
			default:
				operatorsignal = "2G";
				break;
			}
		}
		if (TextUtils.isEmpty(operatorsignal))
			operatorsignal = "NA";
		return operatorsignal;
	}

	/**
	 * Builds the transaction URL with device and content parameters.
	 */
	public final static String getDeviceInfo(Context context, String contentID) {
		String app_ver = "NA";

		try {
			// Uses the app's own version name, or keeps NA when the package lookup throws.
			app_ver = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {

		}

		String Make = Build.MANUFACTURER;
		String Model = Build.MODEL;
		String vname = Build.VERSION.RELEASE;
		String operatorsignal = getAvailableNetworkType(context);
		String deviceId = getDeviceId(context);
		String Misisdn = getMsisdn(context);
		String simcountry = getSimOperator(context);

		// Hashtable rejects null keys and values, so a null contentID throws here.
		Hashtable<String, String> mParams = new Hashtable<String, String>();
		mParams.put("deviceid", deviceId);
		mParams.put("msisdn", Misisdn);
		// Manufacturer and model are joined with a colon under the make key, while the model key
		// carries the OS name and release, as in "Android:R".
		mParams.put("make", Make + ":" + Model);
		mParams.put("model", "Android" + ":" + vname);
		mParams.put("operator", simcountry);
		mParams.put("operatorsignal", operatorsignal);
		mParams.put("activitytype", activitytype);
		mParams.put("eventbilling", eventbilling);
		mParams.put("reqchannel", reqchannel);
		mParams.put("contenttypeid", contenttypeid);
		mParams.put("contentcategoryid", contentcategoryid);
		mParams.put("catname", catname);
		mParams.put("portalid", portalid);
		mParams.put("respmode", respmode);
		mParams.put("planid", planid);
		mParams.put("planname", planname);
		mParams.put("contentid", contentID);
		mParams.put("contentname", contentname);
		mParams.put("contenttype", contenttype);
		mParams.put("amount", amount);
		mParams.put("reqdesc", reqdesc);
		mParams.put("version", app_ver);
		mParams.put("batch", batch);
		mParams.put("servicename", servicename);

		// The encoded query is appended directly to URLutils.URL_TRANSACTION; no separator is
		// added here.
		return URLutils.URL_TRANSACTION + encodeParams(mParams);
	}
}
