/*
 * Runs a whole game session as a printed walk-through rather than a check. It sets up a phone, a
 * SIM and an installed APK, starts MainActivity, grants its permission request, calls the
 * plug-in's getters and stores as the game does, asks for a location, then pauses and resumes.
 * show() prints only the messages logged since its last call, so each step's output appears under
 * that step's heading.
 */
package com.game.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.game.unity.permission.PermissionsManager;
import com.game.unity.tool.SDKMark;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Plays the Unity game's part, which can't run here: starts the game's activity on Robolectric,
 * answers the permission request as a user, calls the plug-in as the game's C# does and prints
 * what comes back. Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.GeocoderShadow.class)
public class UnityHostExample {

	/**
	 * Index of the first message not yet printed; it only grows, while the log is read from its
	 * start on every call.
	 */
	private int shown;

	/** Prints the messages that reached the game since the last call. */
	private void show() {
		List<String> sent = TestHost.sent();
		for (; shown < sent.size(); shown++) {
			System.out.println("  game received " + sent.get(shown));
		}
	}

	@Test
	public void playTheGame() throws Exception {
		// The device: its phone, SIM, network and APK.
		PermissionsManager.mananger = null;
		Context app = RuntimeEnvironment.getApplication();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id and subscriber id that getImei and getResolution read back.
		shadowOf(phone).setDeviceId("861234567890123");
		shadowOf(phone).setSubscriberId("460011234567890");
		File apk = File.createTempFile("game", ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			// getMark reads the entry with this name, so the printed mark is "channel-1024".
			zip.putNextEntry(new ZipEntry("META-INF/9d0b011a75f9"));
			zip.write("channel-1024".getBytes("UTF-8"));
		}
		// Pointing the package's sourceDir at the temporary zip makes it the installed APK that
		// getMark opens.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.sourceDir = apk.getPath();

		System.out.println("Starting MainActivity");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Activity activity = controller.get();
		// MainActivity asks for permissions during setup, and the request shows its code and the
		// permission names.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		System.out.println("  permission request " + request.requestCode + " for "
				+ String.join(", ", request.requestedPermissions));
		show();

		System.out.println("The user grants it");
		// Granting before the answer makes later permission checks pass; getNetwork and
		// getResolution need phone state, as SDKMarkTest shows.
		shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
		TestHost.answer(activity, request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		show();

		System.out.println("The game calls the plug-in");
		System.out.println("  getImei: " + SDKMark.getImei());
		System.out.println("  getMark: " + SDKMark.getMark(activity));
		System.out.println("  getNetwork: " + SDKMark.getNetwork());
		System.out.println("  getResolution: " + SDKMark.getResolution());
		System.out.println("  getIp: " + SDKMark.getIp());
		System.out.println("  getManufacturer: " + SDKMark.getManufacturer());
		SDKMark.saveData(activity, "level", "12");
		System.out.println("  saveData level=12, getData: " + SDKMark.getData(activity, "level"));
		SDKMark.setSysData("player", "abc");
		System.out.println("  setSysData player=abc, getSysData: " + SDKMark.getSysData("player"));

		System.out.println("The game asks for the location (a fix at 31.23,121.47)");
		ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setCountryName("中国");
		address.setAdminArea("上海市");
		address.setLocality("上海市");
		address.setSubLocality("黄浦区");
		address.setLatitude(31.23);
		address.setLongitude(121.47);
		// The geocoder returns this address for any coordinates, so it is the address the game
		// receives.
		TestHost.GeocoderShadow.addresses = Collections.singletonList(address);
		SDKMark.androidGetlocation(activity);
		// The look-up runs on the main looper; idling the looper lets the address message reach
		// the log before show() reads it.
		shadowOf(Looper.getMainLooper()).idle();
		show();

		System.out.println("The game goes to the background and back");
		// Each call sends its own message with empty text.
		controller.pause();
		controller.resume();
		show();
	}
}
