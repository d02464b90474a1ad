/*
 * Static shortcuts that ask the shared PermissionsManager whether storage-write and phone-state
 * permissions are held; hadPermission is true only when both are.
 */
package com.game.unity.permission;

import android.Manifest;
import android.content.Context;

public class MPerMissionTool {

	/**
	 * 是否拥有本地存储权限
	 */
	public static boolean hasFileIoPermision(Context context) {
		return PermissionsManager.getInstance().hasPermission(context,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * 是否拥有手机状态权限
	 */
	public static boolean hasPhonePermision(Context context) {
		return PermissionsManager.getInstance().hasPermission(context,
				Manifest.permission.READ_PHONE_STATE);
	}

	/**
	 * 是否拥有所有权限
	 */
	public static boolean hadPermission(Context context) {
		// A null context makes both checks false.
		if (hasFileIoPermision(context)&&hasPhonePermision(context)) {
			return true;
		}
		return false;
	}
}
