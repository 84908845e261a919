package com.brilalor.ExtenXLS;

/**
 * Marks the objects through which a document and its parts are handled.
 */
public interface Handle {
}
