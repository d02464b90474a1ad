/*
 * Static bridge between the Android activity and the Unity object named by ObjectName: methods
 * gather device data and push it to Unity through UnitySendMessage or return it as strings. init
 * must run first, since it stores the activity that several other methods use, installs the crash
 * handler and requests phone-state and coarse-location permissions. Permission results come back
 * through onPermissionFinish into PermissionsManager, whose listener then sends the device ID.
 * Values persist in a private SharedPreferences file, and getters fall back to "unknown" or an
 * empty string on missing data or errors.
 */
package com.game.unity.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.game.unity.permission.MPerMissionTool;
import com.game.unity.permission.PermissionReslutListener;
import com.game.unity.permission.PermissionsManager;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKMark {
	private static final String KEY_IMEI_LOCAL_UNITY = "key_imei_local_unity";
	public static final String DATA_FIELD ="filed_user_unity";
	public static final String ObjectName = "LyGame";

	private static Activity mActivity;


	/**
	 * Must receive the activity's permission results; until a result for a code arrives, that code
	 * stays pending and its listener waits.
	 */
	public static void onPermissionFinish(int requstCode,String[] permission,int[] grantResults) {
		PermissionsManager.getInstance().onRequestPermissionsResult(requstCode,permission,grantResults);
	}

	private static void setImei() {
		//imei
		String imei = getImei();
		UnityPlayer.UnitySendMessage(SDKMark.ObjectName, "onReceivedImei", imei);
	}

	/*
	 * 读取APK中标记文件的内容
	 */
	public static String getMark(Context context) {
		try {
			if (context == null) {
				return "";
			}
			// Reads a fixed entry from the installed APK file; a null context or any failure gives
			// an empty string.
			return ZipContraFile(getApkPath(context, context.getPackageName()), "META-INF/9d0b011a75f9");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/*
	 * 获取APK路径
	 */
	private static String getApkPath(Context context, String pkgName) throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		// sourceDir is the path of the installed base APK.
		ApplicationInfo pi = pm.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
		if (pi != null) {
			return pi.sourceDir;
		} else {
			return null;
		}
	}

	/**
	 * Returns the named zip entry decoded as UTF-8, or an empty string when the entry is absent;
	 * I/O errors propagate to the caller.
	 */
	public static String ZipContraFile(String zippath, String filename) throws IOException {
		File file = new File(zippath);
		ZipFile zipFile = new ZipFile(file);
		ZipEntry entry = zipFile.getEntry(filename);
		if(entry==null){
			zipFile.close();
			return "";
		}
		InputStream input = zipFile.getInputStream(entry);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		// Copies in 1024-byte chunks until read returns -1 at the end of the entry.
		while ((count = input.read(buffer)) != -1) {
			baos.write(buffer, 0, count);
		}
		String str = new String(baos.toByteArray(), "UTF-8");
		input.close();
		baos.close();
		zipFile.close();
		return str;
	}


	public static void androidGetlocation(Activity activity){
		// Runs on the UI thread; any exception from setLocation is only printed.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					setLocation();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public static void setLocation(){
		Log.e("tag", "setLocation calling...");
		// Uses mActivity from init, not the activity passed to androidGetlocation.
		new LocationUtil(mActivity, new LocationUtil.LocationListener() {
			@Override
			public void onSuccess(Address address) {

				Log.e("tag", "setLocation onSuccess....");
			    JSONObject jsonObject = new JSONObject();
			    try {
			    	jsonObject.put("state", address.getCountryName());
			    	jsonObject.put("province", address.getAdminArea());
			    	jsonObject.put("city", address.getLocality());
			    	jsonObject.put("district", address.getSubLocality());
					// Latitude and longitude joined by a comma, for example 31.2 and 121.5 give
					// "31.2,121.5".
					jsonObject.put("lbs", address.getLatitude()+","+address.getLongitude());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			    // Sent even if a put failed, carrying whatever fields were added before the
			    // failure.
			    UnityPlayer.UnitySendMessage(SDKMark.ObjectName, "receiveLoaction", jsonObject.toString());
			}
			
			@Override
			public void OnFail() {
				Log.e("tag", "setLocation onFail....");
			}
		});
	}
	
	
	public static void onResume(){
		// Carries an empty payload; only the method name signals the state.
		UnityPlayer.UnitySendMessage(SDKMark.ObjectName, "onResumeActive", "");
	}
	
	public static void onPause(){
		UnityPlayer.UnitySendMessage(SDKMark.ObjectName, "onPauseActive", "");
	}

	private static int CODE_PERMISSION = 1100;
	private static String[] PERMISSION = new String[]{"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION"};
	public static void init(Activity activity){
		mActivity = activity;
		CrashHandler.init(activity);
		// Only the no-argument onFinish is overridden; the two-argument version calls it, so
		// setImei runs whether or not the permissions were granted, either at once or after
		// onPermissionFinish.
		PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(mActivity, PERMISSION, new PermissionReslutListener() {
			@Override
			public void onFinish() {
				setImei();
			}
		}, CODE_PERMISSION);
	}

	/*
	 * imei
	 */
	@SuppressLint("NewApi")
	public static String getImei() {
		// Tries sources in order: the telephony device ID when phone permission is held, the ID
		// stored earlier in preferences, the system ANDROID_ID, then 16 random characters. Any
		// candidate that is empty or contains eight zeros in a row is skipped. The chosen fallback
		// value is saved for later calls; a device ID from telephony is returned without being
		// saved. Any exception leaves whatever value was last assigned.
		String imei = null;
		try {
			if (MPerMissionTool.hasPhonePermision(mActivity)){
				TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					imei = tm.getDeviceId();
				}
				Log.e("getIMEI", "1: " + imei);
				if (imei != null && imei.length() > 0) {
					if (!imei.contains("00000000")) {
						return imei;
					}
				}
			}
			//读取本地存储
			imei = getData(mActivity, KEY_IMEI_LOCAL_UNITY);
			Log.e("getIMEI", "2: " + imei);
			if (imei != null && imei.length() != 0) {
				if (!imei.contains("00000000")) {
					return imei;
				}
			}
			imei = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
			Log.e("getIMEI", "3: " + imei);
			if (imei == null || imei.length() == 0 || imei.contains("00000000")) {
				imei = getRandomString(16);
				Log.e("getIMEI", "4: " + imei);
			}
			Log.e("SDKMark", "getImei calling...." + imei);
			try {
				saveData(mActivity, KEY_IMEI_LOCAL_UNITY, imei);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return imei;
	}

	/**
	 * 获取系统字符串数据
	 * @param key
	 * @return
	 */
	public static String getSysData(String key){

		try {
			ContentResolver resolver = mActivity.getContentResolver();
			// Any exception, such as a missing activity, gives an empty string.
			return Settings.System.getString(resolver, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 保存系统字符串
	 * @param key
	 * @param value
	 */
	public static void setSysData(String key,String value){
		try {
			ContentResolver resolver = mActivity.getContentResolver();
			// Writing system settings can throw when the app lacks permission; such failures are
			// only printed.
			Settings.System.putString(resolver, key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取字符串数据
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getData(Context context,String key){

		try {
			SharedPreferences sharedPreferences = context.getSharedPreferences(DATA_FIELD,Context.MODE_PRIVATE);

			// Returns an empty string when the key was never saved.
			return  sharedPreferences.getString(key, "");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 保存字符串
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void saveData(Context context,String key,String value){
		try {
			SharedPreferences mySharedPreferences = context.getSharedPreferences(DATA_FIELD,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor  = mySharedPreferences.edit();
			editor.putString(key, value);
			// commit writes synchronously, so the value is on disk before this returns.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 随机产生包含数字和小写字母的字符串
	private static String getRandomString(int length) {
		//定义一个字符串（a-z，0-9）即36位；
		String str = "abcdefghijklmnopqrstuvwxyz0123456789";
		//由Random生成随机数
		Random random = new Random();
		// Each of the length positions draws independently from the 36 characters, so length 16
		// gives one of 36^16 strings.
		StringBuffer sb = new StringBuffer();
		//长度为几就循环几次
		for (int i = 0; i < length; ++i) {
			//产生0-35的数字
			int number = random.nextInt(str.length());
			//将产生的数字通过length次承载到sb中
			sb.append(str.charAt(number));
		}
		//将承载的字符转换成字符串
		return sb.toString();
	}


	/**
	 * 获取设备ip
	 * @return
	 */
	public static String getIp(){
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Returns the first non-loopback IPv4 address found; if that address text is
					// empty it returns "unknown" without checking further addresses.
					if (!inetAddress.isLoopbackAddress()) {
						if(inetAddress instanceof Inet4Address){
							String ip = inetAddress.getHostAddress();
							if(!TextUtils.isEmpty(ip)){
								return ip;
							}else{
								return "unknown";
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		return "unknown";
	}

	public static String getManufacturer(){
		String manu = Build.MANUFACTURER;
		if (!TextUtils.isEmpty(manu)) {
			return manu;
		}
		return "unknown";
	}

	// 网络
	@SuppressWarnings("deprecation")
	public static String getNetwork(){
		// Gated on the phone-state permission check; without it no network lookup is done.
		if(!MPerMissionTool.hasPhonePermision(mActivity)){
			return "unknown";
		}
		String network = ""; 
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if(info == null){
			// The literal string "null" distinguishes no active network from an unrecognised type.
			network = "null"; 
		}else if(info.getType() == ConnectivityManager.TYPE_WIFI){
			network = "wifi";	
		}else if(info.getType() == ConnectivityManager.TYPE_MOBILE){
			int subType = info.getSubtype();
			if(subType == TelephonyManager.NETWORK_TYPE_GPRS
					|| subType == TelephonyManager.NETWORK_TYPE_CDMA
					|| subType == TelephonyManager.NETWORK_TYPE_EDGE){
				network = "2g";
		  	}else if(subType == TelephonyManager.NETWORK_TYPE_UMTS
					|| subType == TelephonyManager.NETWORK_TYPE_HSDPA
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_A
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_0
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_B){
				network = "3g";
			}else if(subType == TelephonyManager.NETWORK_TYPE_LTE){
				network = "4g";
			}
		}
		// Mobile subtypes not listed above and other connection types leave network empty, which
		// becomes "unknown".
		if (!TextUtils.isEmpty(network)) {
			return network;
		}
		return "unknown";
	}

	// 运营商
	public static String getResolution(){

		try {
			if(!MPerMissionTool.hasPhonePermision(mActivity)){
				return "unknown";
			}
			String ProvidersName = null;
			TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			// Maps the subscriber ID prefix to a fixed provider name string; an unknown prefix,
			// empty ID or exception gives "unknown".
			String IMSI = telephonyManager.getSubscriberId();
			if (TextUtils.isEmpty(IMSI)) {
				return "unknown";
			} else if(IMSI.startsWith("46000") || IMSI.startsWith("46002")){
			    ProvidersName = "中国移动";
			}else if(IMSI.startsWith("46001")){
				ProvidersName = "中国联通";
			}else if(IMSI.startsWith("46003")){
				ProvidersName = "中国电信";
			}
			if (!TextUtils.isEmpty(ProvidersName)) {
				return ProvidersName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "unknown";
	}

}
