package com.quarorex.graphics;

/**
 * Backs-up a method into an object that can be executed when needed.
 */
public interface CallBackToPerform {

	/**
	 * Executes the method that was backed-up.
	 */
	void perform();
}
