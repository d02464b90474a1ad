/*
 * Tracks runtime permission requests by request code so each result reaches one listener.
 * requestPermissionsIfNecessaryForResult answers at once when the OS predates runtime permissions
 * or everything is already granted; otherwise it registers the listener and asks the system. The
 * later system result must be passed to onRequestPermissionsResult, which finds the request by
 * code, drops it from both the code set and the request list, and calls its listener.
 */
package com.game.unity.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Context 权限管理器
 * 
 */
public class PermissionsManager {

	private String Tag = getClass().getSimpleName();

	/**
	 * Created lazily by getInstance and shared by all callers.
	 */
	public static PermissionsManager mananger;

	public static PermissionsManager getInstance() {
		if (mananger == null) {
			mananger = new PermissionsManager();
		}
		return mananger;
	}

	private ArrayList<PermissionRequest> requests = new ArrayList<PermissionRequest>();
	/**
	 * Kept in step with requests: a code is in this set while a request with that code is in the
	 * list.
	 */
	private HashSet<Integer> requestCodes = new HashSet<Integer>();

	/**
	 * 以requestcode分发请求，确保每个请求只回调一次，防止其他请求占用
	 * 
	 * @param context
	 * @param permissions
	 * @param reslut
	 * @param requestCode
	 */
	public synchronized void requestPermissionsIfNecessaryForResult(
			@Nullable Activity context, @NonNull String[] permissions,
			@Nullable PermissionReslutListener reslut, int requestCode) {
		Log.e("tag", "build_version: " + Build.VERSION_CODES.M);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

			// Below API 23 permissions are fixed at install time, so the real status from
			// checkSelfPermission is reported right away.
			reslut.onFinish(permissions, getPermissionStatus(permissions, context));
			return;
		}
		if (hadAllPermissions(permissions, context)) {
			Log.e("tag","hadAllPermissions: "+ Build.VERSION_CODES.M);
			// A fresh int array is all zeros, which equals PERMISSION_GRANTED, so this reports
			// every permission granted.
			reslut.onFinish(permissions, new int[permissions.length]);
		} else {
			// If a request with this code is still pending, nothing is asked and this listener is
			// never called.
			if (addRequestListerner(reslut, requestCode)
					) {
				Log.e("tag","addRequestListerner: "+ Build.VERSION_CODES.M);
				ActivityCompat.requestPermissions(context, permissions,
						requestCode);
			}
		}

	}

	/**
	 * 添加请求（申请中的任务 以请求码做标识）
	 * 
	 * @param reslut
	 * @param requestCode
	 */
	private boolean addRequestListerner(PermissionReslutListener reslut,
			int requestCode) {
		if (requestCodes.add(requestCode)) {
			requests.add(new PermissionRequest(reslut, requestCode));
			return true;
		} else {
			Log.e(Tag, "有相同的requestCode任务正在进行");
			return false;
		}

	}

	/**
	 * 分发回调
	 * 
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {

		for (int i = 0; i < requestCodes.size(); i++) {
			PermissionRequest request = requests.get(i);
			if (request.getRequstCode() == requestCode) {
				// Removed before the callback so the listener can start a new request with the
				// same code.
				requestCodes.remove(requestCode);
				requests.remove(i);
				request.getReslutListener().onFinish(permissions,grantResults);
			}
		}
	}

	/**
	 * 获取当前权限的是否同意状态
	 * @param permissions
	 * @param context
	 * @return
	 */
	public int[] getPermissionStatus(String[] permissions, Context context) {
		int[] status = new int[permissions.length];
		for (int i = 0; i < permissions.length; i++) {
			status[i] = ContextCompat.checkSelfPermission(context,
					permissions[i]);
		}
		return status;
	}

	/**
	 * 是否拥有所有权限
	 * 
	 * @param permissions
	 * @param context
	 * @return
	 */
	public boolean hadAllPermissions(String[] permissions,
			Context context) {
		for (String permission : permissions) {
			if (!hasPermission(context, permission)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 是否拥有某权限
	 */
	public synchronized boolean hasPermission(@Nullable Context context,
			@NonNull String permission) {
		if (context == null
				|| ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		return true;
	}

	/**
	 * True while a request with this code awaits its result.
	 */
	public boolean requestPermissioning(int requestCode) {
		if (requestCodes.contains(requestCode)) {
			return true;
		} else {
			return false;
		}
	}
}
