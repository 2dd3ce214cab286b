/*
 * Subclasses call startLocation with a listener. It asks for location permission if needed and
 * restarts itself from onRequestPermissionsResult once that permission is granted. With permission
 * it uses the first cached fix from any enabled provider; otherwise it registers for live updates
 * on the first enabled provider and stops them after the first fix or in onStop. The fix goes to
 * geocode, which resolves it on a worker thread and posts province, city and district to the main
 * thread.
 */
package com.ixleria.kaoyan.baidu;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.ixleria.kaoyan.BaseActivity;

import java.util.List;
import java.util.Locale;

/**
 * 定位界面的基类：用系统定位取得当前位置，再用 Geocoder 解析出省、市、区县
 */
public class LocationActivity extends BaseActivity {

	public interface OnLocationListener {
		void onLocation(String province, String city, String distric);
	}

	private static final int REQUEST_CODE_LOCATION = 30;

	private OnLocationListener onLocationListener;
	private LocationManager locationManager;

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Unregister first so that only one fix is geocoded per request.
			locationManager.removeUpdates(this);
			geocode(location);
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
	};

	/**
	 * 开始定位，结果通过 listener 回调（主线程）；无权限时先申请权限
	 */
	public void startLocation(OnLocationListener listener) {
		this.onLocationListener = listener;
		// Only the coarse permission is checked, though both are requested. A denial ends here
		// with no callback.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_CODE_LOCATION);
			return;
		}
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// getProviders(true) lists enabled providers only. The first non-null cached fix is
			// used however old it is, and the method then returns without asking for updates.
			for (String provider : locationManager.getProviders(true)) {
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null) {
					geocode(last);
					return;
				}
			}
			List<String> providers = locationManager.getProviders(true);
			// With no enabled provider, nothing is requested and the listener is never called.
			if (!providers.isEmpty()) {
				locationManager.requestLocationUpdates(providers.get(0), 0, 0, locationListener);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// grantResults[0] is the coarse permission, the first one requested.
		if (requestCode == REQUEST_CODE_LOCATION && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED && onLocationListener != null) {
			startLocation(onLocationListener);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	private void geocode(final Location location) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Geocoder blocks on the network, hence the worker thread. Locale.CHINA asks
					// for Chinese names, and an empty result or an exception ends silently.
					List<Address> list = new Geocoder(LocationActivity.this, Locale.CHINA)
							.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (list == null || list.isEmpty()) {
						return;
					}
					final Address address = list.get(0);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (onLocationListener != null) {
								onLocationListener.onLocation(address.getAdminArea(), address.getLocality(),
										address.getSubLocality());
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
