package com.brilalor.toolkit;

import java.util.Vector;

/**
 * A Vector usable wherever a List is expected.
 */
@SuppressWarnings("rawtypes")
public class CompatibleVector extends Vector {
	/**
	 * Fixed value that serialized instances are checked against.
	 */
	private static final long serialVersionUID = 1L;
}
