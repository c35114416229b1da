// Stand-in for the Baidu location SDK (com.baidu.location): the device's position, read from Java system
// properties at each request (there is no GPS or cell network in-process):
//   mall.location.lat, mall.location.lng    latitude and longitude in degrees (bd09ll); both needed for a fix
//   mall.location.province, mall.location.city, mall.location.district, mall.location.address
//                                           the address parts reported with the fix (optional)
// start() and requestLocation() report one BDLocation to the registered listeners on the main thread: a fix
// (TypeLocated) at once when lat and lng are set, else, after FAIL_DELAY_MS, a failure (TypeLocateFailed,
// coordinates 0), the time a locator takes to give up. stop() drops what is still to come.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	public static final String PROP_LAT = "mall.location.lat";
	public static final String PROP_LNG = "mall.location.lng";
	public static final String PROP_PROVINCE = "mall.location.province";
	public static final String PROP_CITY = "mall.location.city";
	public static final String PROP_DISTRICT = "mall.location.district";
	public static final String PROP_ADDRESS = "mall.location.address";
	public static final long FAIL_DELAY_MS = 3000;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void start() {
		started = true;
		locate();
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	/** Asks for one more fix; only while started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		locate();
		return 0;
	}

	private void locate() {
		final BDLocation location = readSetting();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		}, location.getLocType() == BDLocation.TypeLocated ? 0 : FAIL_DELAY_MS);
	}

	private BDLocation readSetting() {
		try {
			String lat = System.getProperty(PROP_LAT);
			String lng = System.getProperty(PROP_LNG);
			if (lat == null || lng == null) {
				return new BDLocation();
			}
			if (!option.isNeedAddress) {
				return new BDLocation(Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()), null, null, null, null);
			}
			return new BDLocation(Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()), System.getProperty(PROP_PROVINCE),
					System.getProperty(PROP_CITY), System.getProperty(PROP_DISTRICT), System.getProperty(PROP_ADDRESS));
		} catch (NumberFormatException e) {
			return new BDLocation();
		}
	}
}
