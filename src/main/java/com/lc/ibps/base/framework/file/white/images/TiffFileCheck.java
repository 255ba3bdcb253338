/*
 * Pairs the extension tiff with the same two-prefix header test as TifFileCheck: 49492A00 or
 * 4D4D002A.
 */
package com.lc.ibps.base.framework.file.white.images;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TiffFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "tiff";
	}


	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		boolean isIt = false;
		// Either prefix passes; an empty, shorter or lowercase header gives false.
		if(fileHeader.startsWith("49492A00") || fileHeader.startsWith("4D4D002A")){
			isIt = true;
		}
		return isIt;
	}
}
