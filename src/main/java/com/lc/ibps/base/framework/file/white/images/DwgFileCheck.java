/*
 * Pairs the extension dwg with a content test that passes only when the header string begins with
 * 41433130.
 */
package com.lc.ibps.base.framework.file.white.images;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DwgFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "dwg";
	}


	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		boolean isIt = false;
		// Only the leading eight characters are compared; anything after them is ignored.
		if(fileHeader.startsWith("41433130")){
			isIt = true;
		}
		return isIt;
	}
}
