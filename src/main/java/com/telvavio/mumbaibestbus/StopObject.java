/*
 * Holds a stop's name with its forward and inverse departure times as "HH:mm" strings, which
 * CustomArrayAdapter parses to show the next bus.
 */
package com.telvavio.mumbaibestbus;

public class StopObject {
	public String stop;
	public String[] allTimes;
	public String[] inverseTimes;
	public boolean isInverse;
	public String nextTime;

	

	public StopObject(String stopName, String[] forward, String[] inverse, boolean isInverse) {
		this.stop = stopName;
		this.allTimes = forward;
		this.inverseTimes = inverse;
		this.isInverse = isInverse;
	}

}
