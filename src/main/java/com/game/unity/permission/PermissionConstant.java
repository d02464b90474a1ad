package com.game.unity.permission;

/**
 * 权限常量
 */
public class PermissionConstant {

	/**
	 * 游戏数据权限请求码
	 */
	public static final int GAMEDATA_REQUEST_CODE = 200;

	/**
	 * SDK权限请求码
	 */
	public static final int LY_SDK_REQUST_CODE = 201;
}
