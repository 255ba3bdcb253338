/*
 * For the xz extension, reports a match only when the first six header bytes equal the given
 * prefix; the buffered content plays no part.
 */
package com.lc.ibps.base.framework.file.white.compress;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class XzFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "xz";
	}


	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		return fileHeader.startsWith("FD377A585A00");
	}
}
