/*
 * Checks each SDKMark getter and store against a device set up through Robolectric shadows. It
 * covers the device id and its fallbacks, the channel mark read from the installed APK, network
 * and carrier names, saved strings, the manufacturer and the IP address. Each test launches
 * MainActivity first, so SDKMark.init has run, because most getters take no arguments.
 * READ_PHONE_STATE is granted where a getter reads phone or network state.
 */
package com.game.unity.tool;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EDGE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_NR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.game.unity.MainActivity;
import com.game.unity.TestHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class SDKMarkTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Shadow of the telephony service, used to set the ids that the getters read.
	 */
	private ShadowTelephonyManager phone(Context context) {
		return shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
	}

	@Test
	public void deviceIdIsTheTelephonyId() {
		MainActivity activity = TestHost.launch(Manifest.permission.READ_PHONE_STATE);
		phone(activity).setDeviceId("861234567890123");
		// With the permission granted, a set device id is returned unchanged.
		assertEquals("861234567890123", SDKMark.getImei());
	}

	@Test
	public void deviceIdFallsBackToTheStoredOneThenAndroidIdThenRandom() {
		MainActivity activity = TestHost.launch(Manifest.permission.READ_PHONE_STATE);
		ContentResolver resolver = activity.getContentResolver();
		phone(activity).setDeviceId("860000000012345");
		// With this device id the test expects the android id instead, and the chosen id is
		// stored.
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertEquals("9774d56d682e549c", SDKMark.getImei());
		// A changed android id no longer matters, because the stored one wins.
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "0123456789abcdef");
		assertEquals("9774d56d682e549c", SDKMark.getImei());

		// Clearing the preferences under SDKMark.DATA_FIELD drops the stored id, so the lookup
		// starts over.
		activity.getSharedPreferences(SDKMark.DATA_FIELD, Context.MODE_PRIVATE).edit().clear().commit();
		// This android id is not taken either, so a random id of 16 lowercase letters or digits is
		// made and stored, and a second call returns the same id.
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "a00000000b");
		String random = SDKMark.getImei();
		assertTrue(random, random.matches("[a-z0-9]{16}"));
		assertEquals(random, SDKMark.getImei());
	}

	/**
	 * Writes a one-entry zip under the given entry name with the text "channel-7" and returns its
	 * path, for use as the installed APK.
	 */
	private String apk(String entry) throws Exception {
		File file = folder.newFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write("channel-7".getBytes("UTF-8"));
		}
		return file.getPath();
	}

	@Test
	public void markIsReadFromTheInstalledApk() throws Exception {
		MainActivity activity = TestHost.launch();
		ApplicationInfo info = shadowOf(activity.getPackageManager())
				.getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
		// Only the entry with this name is read; another entry name, a missing file or a null
		// context each give an empty string.
		info.sourceDir = apk("META-INF/9d0b011a75f9");
		assertEquals("channel-7", SDKMark.getMark(activity));
		info.sourceDir = apk("META-INF/other");
		assertEquals("", SDKMark.getMark(activity));
		info.sourceDir = new File(folder.getRoot(), "missing.apk").getPath();
		assertEquals("", SDKMark.getMark(activity));
		assertEquals("", SDKMark.getMark(null));
	}

	/**
	 * Makes the active network connected with this type and subtype, then asks for its name.
	 */
	private String network(ConnectivityManager connectivity, int type, int subType) {
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED));
		return SDKMark.getNetwork();
	}

	@Test
	public void networkIsNamedByTypeAndSubtype() {
		MainActivity activity = TestHost.launch(Manifest.permission.READ_PHONE_STATE);
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		assertEquals("wifi", network(connectivity, TYPE_WIFI, 0));
		assertEquals("2g", network(connectivity, TYPE_MOBILE, NETWORK_TYPE_EDGE));
		assertEquals("3g", network(connectivity, TYPE_MOBILE, NETWORK_TYPE_HSDPA));
		assertEquals("4g", network(connectivity, TYPE_MOBILE, NETWORK_TYPE_LTE));
		// A subtype outside the 2g, 3g and 4g groups, such as NR, gives "unknown".
		assertEquals("unknown", network(connectivity, TYPE_MOBILE, NETWORK_TYPE_NR));
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// No active network gives the text "null", not a null reference.
		assertEquals("null", SDKMark.getNetwork());
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		// Without phone state even wifi gives "unknown", so the permission check comes before the
		// type check.
		assertEquals("unknown", network(connectivity, TYPE_WIFI, 0));
	}

	@Test
	public void carrierIsNamedByImsiPrefix() {
		MainActivity activity = TestHost.launch(Manifest.permission.READ_PHONE_STATE);
		// Each subscriber id is paired with the name it should give; a null id, or an id with
		// another prefix, gives "unknown".
		String[][] cases = {{"460021234567890", "中国移动"}, {"460011234567890", "中国联通"},
				{"460031234567890", "中国电信"}, {"310260123456789", "unknown"}, {null, "unknown"}};
		for (String[] c : cases) {
			phone(activity).setSubscriberId(c[0]);
			assertEquals(c[0], c[1], SDKMark.getResolution());
		}
		phone(activity).setSubscriberId("460021234567890");
		// A matching id is set first, so only the denied permission can explain the "unknown"
		// result.
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		assertEquals("unknown", SDKMark.getResolution());
	}

	@Test
	public void stringsAreSavedAndReadBack() {
		MainActivity activity = TestHost.launch();
		SDKMark.saveData(activity, "level", "12");
		assertEquals("12", SDKMark.getData(activity, "level"));
		// A key that was never saved reads as an empty string.
		assertEquals("", SDKMark.getData(activity, "never"));
		SDKMark.setSysData("player", "abc");
		assertEquals("abc", SDKMark.getSysData("player"));
	}

	@Test
	public void deviceFacts() {
		ShadowBuild.setManufacturer("Xiaomi");
		assertEquals("Xiaomi", SDKMark.getManufacturer());
		ShadowBuild.setManufacturer("");
		// An empty manufacturer reads as "unknown".
		assertEquals("unknown", SDKMark.getManufacturer());
		String ip = SDKMark.getIp();
		// The address depends on the test machine, so either "unknown" or a dotted IPv4 address
		// that is not loopback is accepted.
		assertTrue(ip, ip.equals("unknown") || ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") && !ip.startsWith("127."));
	}
}
