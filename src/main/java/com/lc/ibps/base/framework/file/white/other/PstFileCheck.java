/*
 * Pairs the extension pst with a content test that passes only when the header string begins with
 * 2142444E.
 */
package com.lc.ibps.base.framework.file.white.other;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PstFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "pst";
	}

	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		boolean isIt = false;
		// Case-sensitive prefix test, so an empty, shorter or lowercase header gives false.
		if (fileHeader.startsWith("2142444E")) {
			isIt = true;
		}
		return isIt;
	}
}
