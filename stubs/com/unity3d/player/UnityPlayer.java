/*
 * Stand-in for Unity's engine class, which can't be had outside a Unity build. It delivers no
 * message to a game: it logs each one under the tag "UnityPlayer", so a run shows what the
 * plug-in sent.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("UnityPlayer", gameObject + "." + methodName + ": " + message);
	}
}
