package com.quarorex.graphics;

/**
 * Base class used to reload ListViews.
 */
public abstract class ListReloader {

	/**
	 * Method used to reload ListView.
	 */
	public abstract void reloadList();

}
