/*
 * Pairs the extension asf with a content test that passes only when the header string begins with
 * 3026B2758E66CF11.
 */
package com.lc.ibps.base.framework.file.white.other;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class AsfFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "asf";
	}

	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		boolean isIt = false;
		// All sixteen characters must match, so a header shorter than sixteen characters returns
		// false.
		if (fileHeader.startsWith("3026B2758E66CF11")) {
			isIt = true;
		}
		return isIt;
	}
}
