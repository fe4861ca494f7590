package com.tms.android.dsp;

import java.util.List;

/**
 * An object that has/is a list of movements
 * 
 */
public interface Movable 
{
	/**
	 * The movements this object has or represents.
	 */
	public List<Movement> getMovements();
}
