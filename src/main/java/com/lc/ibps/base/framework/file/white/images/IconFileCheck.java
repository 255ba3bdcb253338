/*
 * Pairs the extension icon with the same header test as IcoFileCheck: the header string must begin
 * with 000001000.
 */
package com.lc.ibps.base.framework.file.white.images;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class IconFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "icon";
	}


	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		boolean isIt = false;
		// Case-sensitive match; every header with this prefix passes regardless of its remainder.
		if(fileHeader.startsWith("000001000")){
			isIt = true;
		}
		return isIt;
	}
}
