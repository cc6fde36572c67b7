/*
 * Holds one report of a bus: latitude and longitude in degrees, the destination it was heading to
 * and the report time, with toString printing all four fields.
 */
package com.telvavio.mumbaibestbus;

public class LocationInfo {

	private double latitude;

	private double longitude;

	private String destination;

	/**
	 * There is no setter, so Gson sets this field directly; it also reads the quoted number the
	 * test posts into this long.
	 */
	private long locationReportDate;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public long getLocationReportDate() {
		return locationReportDate;
	}

	@Override
	public String toString() {
		return "LocationInfo [latitude=" + latitude + ", longitude=" + longitude
				+ ", destination=" + destination + ", locationReportDate=" + locationReportDate + "]";
	}

}
