/*
 * A checked exception, so callers must catch or declare it; each constructor passes its message
 * and cause straight to Exception.
 */
package com.brilalor.ExtenXLS.binder;

/**
 * Base Instantiation Class Failed
 *
 */

public class BeanInstantiationException extends Exception
{

	private static final long serialVersionUID = -3353841169170066296L;

	public BeanInstantiationException()
	{
	}

	public BeanInstantiationException(String s)
	{
		super(s);
	}

	public BeanInstantiationException(Throwable throwable)
	{
		super(throwable);
	}

	/**
	 * Keeping the cause lets getCause return the underlying failure.
	 */
	public BeanInstantiationException(String s, Throwable throwable)
	{
		super(s, throwable);
	}
}
