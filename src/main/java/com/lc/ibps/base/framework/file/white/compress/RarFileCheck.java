/*
 * For the rar extension, reports a match only when the first six header bytes equal the
 * twelve-digit prefix; the buffered content is not used.
 */
package com.lc.ibps.base.framework.file.white.compress;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class RarFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "rar";
	}


	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		return fileHeader.startsWith("526172211A07");
	}
}
