/*
 * For the 7z extension, reports a match only when the header's first six bytes equal the given
 * twelve-digit prefix; the buffered content is ignored.
 */
package com.lc.ibps.base.framework.file.white.compress;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class X7zFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "7z";
	}


	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		return fileHeader.startsWith("377ABCAF271C");
	}
}
