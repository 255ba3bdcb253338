/*
 * Registers ram as its extension and adds no content check of its own.
 */
package com.lc.ibps.base.framework.file.white.audios;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

public class RamFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "ram";
	}

}
