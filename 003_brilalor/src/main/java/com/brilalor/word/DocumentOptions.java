/*
 * Declares an empty interface with no methods or constants.
 */
package com.brilalor.word;

public interface DocumentOptions {
}
