/*
 * Mutable bean for one bus route: its number, numeric id, region, destination names and a map from
 * stop names to LocationInfo. It is filled through setters or the no-arg constructor. The
 * pipe-joined form flattens the scalar fields and destinations into one line and leaves the stop
 * map out.
 */
package com.telvavio.mumbaibestbus;

import java.util.ArrayList;
import java.util.Map;

public class BusInformation {

	private String busNumber;
	private long busId;
	private Map<String, LocationInfo> busStops;
	private ArrayList<String> destinationList;
	private String region;

	public BusInformation(String busNumber) {
		this.busNumber = busNumber;
	}

	public BusInformation() {

	}

	public String getBusNumber() {
		return busNumber;
	}

	public void setBusNumber(String busNumber) {
		this.busNumber = busNumber;
	}

	public Map<String, LocationInfo> getBusStops() {
		return busStops;
	}

	public void setBusStops(Map<String, LocationInfo> busStops) {
		this.busStops = busStops;
	}

	public long getBusId() {
		return busId;
	}

	public void setBusId(long busId) {
		this.busId = busId;
	}

	public ArrayList<String> getDestinationList() {
		return destinationList;
	}

	public void setDestinationList(ArrayList<String> destinationList) {
		this.destinationList = destinationList;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	@Override
	public String toString() {
		return "BusInformation [busNumber=" + busNumber + ", region=" + region
				+ ", destinationList=" + destinationList + ", busId=" + busId
				+ ", busStops=" + busStops + "]";
	}

	// Region, id, number and destinations joined with '|'
	public String printPipeSeperatedToString() {
		// A null region or number appears as the text "null". For region "West", id 12, number
		// "44" and destinations ["A","B"] the result is "West|12|44|A|B".
		String infoString = "" +  region + "|" + busId + "|" + busNumber;
		// Without a destination list, only the three leading fields are returned.
		if (this.destinationList != null) {
			for (int i =0; i<this.destinationList.size(); i++) {
				infoString = infoString + "|" + this.destinationList.get(i);
			}
		}
		return infoString;
	}
}
