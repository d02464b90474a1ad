/*
 * Checks the path from SDKMark.androidGetlocation to the game. A known fix is turned into an
 * address message, a missing fix is waited for, and each failure case sends no address. Only the
 * network provider is enabled, and the geocoder answers with the single address that
 * TestHost.GeocoderShadow holds, which a test may replace.
 */
package com.game.unity.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.game.unity.MainActivity;
import com.game.unity.TestHost;

import java.util.Collections;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestHost.GeocoderShadow.class)
public class LocationTest {

	private MainActivity activity;
	private ShadowLocationManager locations;
	private Location fix = new Location(LocationManager.NETWORK_PROVIDER);

	@Before
	public void setUp() {
		activity = TestHost.launch(Manifest.permission.ACCESS_COARSE_LOCATION);
		locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		// As on a device where only coarse location is granted: the network provider serves it.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		Address address = new Address(Locale.CHINA);
		address.setCountryName("China");
		address.setAdminArea("Shanghai");
		address.setLocality("Shanghai");
		address.setSubLocality("Huangpu");
		address.setLatitude(31.2);
		address.setLongitude(121.5);
		TestHost.GeocoderShadow.addresses = Collections.singletonList(address);
	}

	/** Asks as the game does; the look-up runs on the UI thread. */
	private void locate() {
		SDKMark.androidGetlocation(activity);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many addresses reached the game. */
	private long located() {
		return TestHost.sent().stream().filter(m -> m.contains("receiveLoaction")).count();
	}

	@Test
	public void sendsTheAddressOfTheLastKnownFix() {
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		locate();
		// The message is JSON carrying country, admin area, locality and sub-locality as state,
		// province, city and district. Its lbs field is "31.2,121.5", the coordinates that both
		// the fix and the address carry.
		assertTrue(TestHost.sent().toString(), TestHost.sent().contains("LyGame.receiveLoaction: {\"state\":\"China\","
				+ "\"province\":\"Shanghai\",\"city\":\"Shanghai\",\"district\":\"Huangpu\",\"lbs\":\"31.2,121.5\"}"));
	}

	@Test
	public void waitsForTheNextFixWhenNoneIsKnown() {
		// With no last known fix, LocationUtil registers a single update with the best enabled
		// provider and sends nothing yet.
		locate();
		assertEquals(0, located());
		// The simulated fix reaches that registered listener; idling the main looper runs it,
		// which gives exactly one address.
		locations.simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, located());
	}

	@Test
	public void failsWithoutAddressGeocoderProviderOrPermission() {
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// First failure: the geocoder answers with an empty list.
		TestHost.GeocoderShadow.addresses = Collections.emptyList();
		locate();
		// Second failure: the geocoder throws, the exception is caught and the address list stays
		// null.
		TestHost.GeocoderShadow.addresses = null;
		locate();
		// Third failure: with every provider disabled there is no last known fix and
		// getBestProvider gives null.
		for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER,
				LocationManager.PASSIVE_PROVIDER}) {
			locations.setProviderEnabled(provider, false);
		}
		locate();
		// Fourth failure: without coarse location the look-up fails before any provider is asked.
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		locate();
		// Each failure logs the same line under the tag "tag", so four calls give four lines and
		// no address message.
		assertEquals(4, ShadowLog.getLogsForTag("tag").stream().filter(l -> l.msg.equals("setLocation onFail....")).count());
		assertEquals(0, located());
	}
}
