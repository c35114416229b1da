// Stand-in for the Baidu location SDK (com.baidu.location): one location fix (coordinates, address parts and
// whether locating worked, getLocType()).
package com.baidu.location;

public class BDLocation {

	/** Located: the fix holds the device's position. */
	public static final int TypeLocated = 1;
	/** Locating failed: no position could be had; coordinates are 0. */
	public static final int TypeLocateFailed = 2;

	private int locType = TypeLocateFailed;
	private double latitude;
	private double longitude;
	private String province;
	private String city;
	private String district;
	private String addrStr;

	BDLocation() {
	}

	BDLocation(double latitude, double longitude, String province, String city, String district, String addrStr) {
		this.locType = TypeLocated;
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.district = district;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
