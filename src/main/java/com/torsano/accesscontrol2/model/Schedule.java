/*
 * Serializable weekly time window stored in a DeviceConfig's schedule list: a weekday plus start
 * and end hours, each with accessors, and an enabled field defaulting to 1.
 */
package com.torsano.accesscontrol2.model;

import java.io.Serializable;

public class Schedule implements Serializable {
	private int startHour;
	private int endHour;
	private int weekDay;
	private int enabled = 1;

	public int getStartHour() {
		return startHour;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public int getEndHour() {
		return endHour;
	}

	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}

	public int getWeekDay() {
		return weekDay;
	}

	public void setWeekDay(int weekDay) {
		this.weekDay = weekDay;
	}
}
