package com.tortatra.sleepytime.library;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.MutableDateTime;

/**
 * The chosen calculation type and its initial time. The list holds the times that lie 1 to 6
 * sleep cycles of 90 minutes after the initial time, or before it for KnowWakeUp.
 */
public class CalculationState {

	public enum Type { KnowSleepTime, KnowWakeUp, Now }

	private static final int CYCLE_MINUTES = 90;
	private static final int CYCLES = 6;

	private Type type;
	private DateTime time = new DateTime();

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public DateTime getTime() {
		return time;
	}

	public void setTime(DateTime time) {
		this.time = time;
	}

	public List<MutableDateTime> getList() {
		// Only KnowWakeUp counts backwards; every other type, and a null type, counts forwards.
		int sign = (type == Type.KnowWakeUp) ? -1 : 1;
		List<MutableDateTime> list = new ArrayList<MutableDateTime>();
		for (int i = 1; i <= CYCLES; i++) {
			// Each entry is a fresh copy, so adding minutes leaves the stored time and the earlier
			// entries unchanged. For example, 23:00 gives 00:30, 02:00 and so on up to 08:00.
			MutableDateTime c = time.toMutableDateTime();
			c.addMinutes(sign * i * CYCLE_MINUTES);
			list.add(c);
		}
		return list;
	}
}
