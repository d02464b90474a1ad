package com.game.unity.permission;

/**
 * 权限请求结果回调
 *
 */
public abstract class PermissionReslutListener {
	

	/**
	 * 权限请求完成时调用
	 */
	public void onFinish(){
	}

	/**
	 *
	 * @param permissions  请求的权限
	 * @param grantResults  请求权限对应权限的返回结果组，与permissions相对应
	 */
	public void onFinish(String[] permissions,int[] grantResults){
		// Forwards to the no-argument overload, so a listener overriding only onFinish() is called
		// whatever the grant results.
		onFinish();
	}
}
