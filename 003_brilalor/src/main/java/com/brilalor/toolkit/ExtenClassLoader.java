package com.brilalor.toolkit;

/**
 * Class loader for data object classes; loads through its parent.
 */
public class ExtenClassLoader extends ClassLoader {
}
