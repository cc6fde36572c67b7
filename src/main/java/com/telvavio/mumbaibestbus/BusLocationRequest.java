/*
 * Plain bean naming a bus to look up by printed number, numeric id and destination; the test
 * server reads request bodies into it with Gson.
 */
package com.telvavio.mumbaibestbus;

public class BusLocationRequest {

	private String busNumber;

	private long busId;

	private String destination;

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

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

}
