/*
 * Connects the SDKMark plug-in to the activity's life. It starts once the Unity activity has been
 * created, and permission answers, resume and pause reach it only after the parent class has
 * handled them.
 */
package com.game.unity;

import android.os.Bundle;

import com.game.unity.tool.SDKMark;
import com.unity3d.player.UnityPlayerActivity;

/**
 * 游戏主界面：把SDK接到Activity的生命周期上
 */
public class MainActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKMark.init(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		SDKMark.onPermissionFinish(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDKMark.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDKMark.onPause();
	}
}
