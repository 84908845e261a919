/*
 * Extends DataObject with a row cursor (index, first, last, next and previous moves, BOF and EOF
 * flags), a sequence name, and page size, page number and last-page state.
 */
package com.brilalor.ExtenBean;

public interface PageableDataObject extends DataObject {
	boolean getEOF();
	boolean getBOF();
	void setEOF(boolean eof);
	void setBOF(boolean bof);
	String getSequenceName();
	void setSequenceName(String sequenceName);
	void setIndex(int i);
	int getIndex();
	boolean setIndexB(int i);
	void moveFirst();
	void moveLast();
	void movePrevous();
	void moveNext();
	void setPageSize(int pageSize);
	int getPageSize();
	int getAbsolutePage();
	void setAbsolutePage(int i);
	void setIsLastPage(boolean b);
	boolean getIsLastPage();
}
