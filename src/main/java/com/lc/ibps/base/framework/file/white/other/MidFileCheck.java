/*
 * Pairs the extension mid with a content test that passes only when the header string begins with
 * 4D546864.
 */
package com.lc.ibps.base.framework.file.white.other;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MidFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "mid";
	}

	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		boolean isIt = false;
		// Only the first eight characters are compared; anything after them is ignored.
		if (fileHeader.startsWith("4D546864")) {
			isIt = true;
		}
		return isIt;
	}
}
