package com.game.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import com.game.unity.permission.PermissionsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/**
 * Test helpers: MainActivity started as Android starts it, the messages that reached the Unity
 * stand-in, and the device's geocoding service.
 */
public class TestHost {

	/** Starts MainActivity with these permissions granted beforehand and no request pending. */
	public static MainActivity launch(String... granted) {
		PermissionsManager.mananger = null;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Hands the answer to a permission request to the activity, as Android does. */
	public static void answer(Activity activity, int requestCode, String[] permissions, int[] results) {
		Intent data = new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
		shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
				requestCode, Activity.RESULT_OK, data);
	}

	/** What the plug-in sent to the game, each as "object.method: text". */
	public static List<String> sent() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
			messages.add(item.msg);
		}
		return messages;
	}

	/**
	 * Stands in for the device's geocoding service: every look-up answers {@link #addresses}, or
	 * fails as an unreachable service does when that is null.
	 */
	@Implements(Geocoder.class)
	public static class GeocoderShadow {
		public static List<Address> addresses = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
				throws IOException {
			if (addresses == null) {
				throw new IOException("Service not Available");
			}
			return addresses;
		}
	}
}
