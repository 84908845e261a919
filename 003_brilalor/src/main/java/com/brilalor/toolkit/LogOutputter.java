package com.brilalor.toolkit;

/**
 * Receives log messages from a report run.
 */
public interface LogOutputter {

	public void log(String s);

	/**
	 * The message together with the exception that goes with it.
	 */
	public void log(String s, Exception e);
}
