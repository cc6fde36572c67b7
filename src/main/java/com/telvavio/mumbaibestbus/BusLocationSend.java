/*
 * Plain bean pairing a bus's printed number and numeric id with one LocationInfo; the test server
 * files each posted body of this shape under the id.
 */
package com.telvavio.mumbaibestbus;

public class BusLocationSend {

	private String busNumber;

	private long busId;

	private LocationInfo location;

	public String getBusNumber() {
		return busNumber;
	}

	public void setBusNumber(String busNumber) {
		this.busNumber = busNumber;
	}

	public long getBusId() {
		return busId;
	}

	public void setBusId(long busId) {
		this.busId = busId;
	}

	public LocationInfo getLocation() {
		return location;
	}

	public void setLocation(LocationInfo location) {
		this.location = location;
	}

}
