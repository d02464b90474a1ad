/*
 * Stand-in for Unity's player activity: a plain Activity for the plug-in's activity to extend.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
