/*
 * Pairs the extension png with a content test that passes only when the header string begins with
 * 89504E47.
 */
package com.lc.ibps.base.framework.file.white.images;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PngFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "png";
	}


	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		boolean isIt = false;
		// Case-sensitive prefix test, so an empty, shorter or lowercase header gives false.
		if(fileHeader.startsWith("89504E47")){
			isIt = true;
		}
		return isIt;
	}
}
