/*
 * Registers csv as its extension and adds no content check of its own.
 */
package com.lc.ibps.base.framework.file.white.docs;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

public class CsvFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "csv";
	}

}
