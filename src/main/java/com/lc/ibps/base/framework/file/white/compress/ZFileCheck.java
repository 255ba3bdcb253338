/*
 * For the z extension, reports a match only when the header's first two bytes equal the four-digit
 * prefix; the buffered content is ignored.
 */
package com.lc.ibps.base.framework.file.white.compress;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ZFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "z";
	}


	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		return fileHeader.startsWith("1F9D");
	}
}
