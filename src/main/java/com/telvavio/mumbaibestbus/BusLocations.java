/*
 * Carries one bus's number, id and list of reported LocationInfo positions. GetLocations fills it
 * with Gson from the server's JSON reply, so the field names must match the reply's keys.
 */
package com.telvavio.mumbaibestbus;

import java.util.ArrayList;

public class BusLocations {
	
	private String busNumber;
	
	private long busId;

	private ArrayList<LocationInfo> locationList;

	public String getBusNumber() {
		return busNumber;
	}

	public void setBusNumber(String busNumber) {
		this.busNumber = busNumber;
	}

	public ArrayList<LocationInfo> getLocationList() {
		return locationList;
	}

	public void setLocationList(ArrayList<LocationInfo> locationList) {
		this.locationList = locationList;
	}

	public long getBusId() {
		return busId;
	}

	public void setBusId(long busId) {
		this.busId = busId;
	}

	@Override
	public String toString() {
		return "BusLocations [busNumber=" + busNumber + ", busId=" + busId
				+ ", locationList=" + locationList + "]";
	}
	
}
