package com.game.unity.tool;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.game.unity.permission.PermissionsManager;

import java.util.List;
import java.util.Locale;

/**
 * 定位：取一次位置并转成地址
 * The look-up starts in the constructor: a fix from an enabled provider (the last known one, or
 * the next one when there is none), then the Geocoder's first address for it.
 */
public class LocationUtil {

	public interface LocationListener {
		void onSuccess(Address address);

		void OnFail();
	}

	private Context mContext;
	private LocationListener mListener;

	@SuppressLint("MissingPermission")
	public LocationUtil(Context context, LocationListener listener) {
		mContext = context;
		mListener = listener;
		if (!PermissionsManager.getInstance().hasPermission(context,
				Manifest.permission.ACCESS_COARSE_LOCATION)) {
			listener.OnFail();
			return;
		}
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : lm.getProviders(true)) {
			Location location = lm.getLastKnownLocation(provider);
			if (location != null) {
				setAddress(location);
				return;
			}
		}
		String provider = lm.getBestProvider(new Criteria(), true);
		if (provider == null) {
			listener.OnFail();
			return;
		}
		// No fix yet: the next one from the best enabled provider is used.
		lm.requestSingleUpdate(provider, new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				setAddress(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		}, Looper.getMainLooper());
	}

	private void setAddress(Location location) {
		List<Address> addresses = null;
		try {
			addresses = new Geocoder(mContext, Locale.getDefault()).getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (addresses == null || addresses.isEmpty()) {
			mListener.OnFail();
		} else {
			mListener.onSuccess(addresses.get(0));
		}
	}
}
