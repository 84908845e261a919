package com.brilalor.toolkit;

/**
 * Is told of exceptions that a component caught.
 */
public interface ExceptionListener {

	/**
	 * Called with an exception the component has already caught.
	 */
	public void exceptionThrown(Exception e);
}
