// Stand-in for the Baidu location SDK (com.baidu.location): how a LocationClient locates.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving
	}

	String coorType;
	boolean isNeedAddress;

	/** One source, the setting, serves every mode. */
	public void setLocationMode(LocationMode mode) {
	}

	/** The coordinates of the setting are reported as they are, in the type asked for here. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Without it a fix carries coordinates only, no province, city, district or address. */
	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
