/*
 * Holds one pending permission request: the listener to call and the request code
 * PermissionsManager uses to match the system's result back to it.
 */
package com.game.unity.permission;

/**
 * 权限请求封装类
 */
public class PermissionRequest {
	public PermissionReslutListener reslutListener;
	/**
	 * -1 is only the field default; the constructor always overwrites it.
	 */
	public int requstCode = -1;

	public PermissionRequest(PermissionReslutListener reslutListener,
			int requstCode) {
		super();
		this.reslutListener = reslutListener;
		this.requstCode = requstCode;
	}

	public PermissionReslutListener getReslutListener() {
		return reslutListener;
	}

	public void setReslutListener(PermissionReslutListener reslutListener) {
		this.reslutListener = reslutListener;
	}

	public int getRequstCode() {
		return requstCode;
	}

	public void setRequstCode(int requstCode) {
		this.requstCode = requstCode;
	}

}
