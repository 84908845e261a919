/*
 * Setters a caller uses to choose page size and page number.
 */
package com.brilalor.ExtenBean;

public interface PagedList {
	void setPageSize(int i);
	void setAbsolutePage(int i);
}
