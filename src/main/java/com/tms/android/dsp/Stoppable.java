package com.tms.android.dsp;

import java.util.List;

/**
 * Interface for getting stop list from whoever is asking.
 */
public interface Stoppable {
	/**
	 * StopsListFragment casts the result to ArrayList.
	 */
	public List<Stop> getStops();
}
