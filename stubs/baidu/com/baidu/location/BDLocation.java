// Stand-in for the Baidu location SDK (not served by any registry): only the members this app calls,
// written from its callers. 一次定位结果，取自 Android 的 Location；地址与位置描述 LocationManager 给不出，为 null。
// 坐标是 LocationManager 给的原值（未换算成 bd09ll）。
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final double latitude;
	private final double longitude;

	BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return null;
	}

	public String getLocationDescribe() {
		return null;
	}
}
