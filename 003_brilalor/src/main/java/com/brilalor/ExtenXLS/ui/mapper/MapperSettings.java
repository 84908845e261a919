package com.brilalor.ExtenXLS.ui.mapper;

import com.brilalor.ExtenBean.model.RdfDataObject;

/**
 * Settings of the mapper window.
 */
public class MapperSettings {

	/** The directory template paths in mapping documents are relative to. */
	public static String getBasePath() {
		// Read from RdfDataObject on each call.
		return RdfDataObject.getBaseDirectory();
	}
}
