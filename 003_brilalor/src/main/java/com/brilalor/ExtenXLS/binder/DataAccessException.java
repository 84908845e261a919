package com.brilalor.ExtenXLS.binder;

/**
 * 
 * DataAccessException
 * 
 * 	Exception to indicate errors with data access / database
 * 
 */

public class DataAccessException extends Exception {

	
	/**
	 * Kept fixed so serialized instances stay readable across builds of this class.
	 */
	private static final long serialVersionUID = -8713732123082247493L;

	/**
	 * Constructor for DataAccessException.
	 */
	public DataAccessException() {
		super();
	}

	/**
	 * Constructor for DataAccessException.
	 * @param message
	 */
	public DataAccessException(String message) {
		super(message);
	}

	/**
	 * Constructor for DataAccessException.
	 * @param cause
	 */
	public DataAccessException(Throwable cause) {
		// As with Exception, a non-null cause's toString becomes the message.
		super(cause);
	}

	/**
	 * Constructor for DataAccessException.
	 * @param message
	 * @param cause
	 */
	public DataAccessException(String message, Throwable cause) {
		super(message, cause);
	}

}
