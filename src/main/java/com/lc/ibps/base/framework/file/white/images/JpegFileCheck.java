/*
 * Pairs the extension jpeg with a header test shared with JpgFileCheck, passing only when the
 * header string starts with FFD8FF.
 */
package com.lc.ibps.base.framework.file.white.images;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class JpegFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "jpeg";
	}


	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		boolean isIt = false;
		// Uppercase letters are required here, because String.startsWith is case-sensitive.
		if(fileHeader.startsWith("FFD8FF")){
			isIt = true;
		}
		return isIt;
	}
}
