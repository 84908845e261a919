package com.brilalor.ExtenXLS.web;

import com.brilalor.ExtenXLS.WorkBookHandle;

/**
 * A workbook handed to the report factory by a web application.
 */
public class WebWorkBook extends WorkBookHandle {

	public WebWorkBook(String path) {
		// Nothing added: the path is opened as WorkBookHandle opens it.
		super(path);
	}
}
