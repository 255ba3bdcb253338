/*
 * Pairs the extension eml with a content test that passes only when the header string begins with
 * 44656C69766572792D646174653A.
 */
package com.lc.ibps.base.framework.file.white.other;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class EmlFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "eml";
	}

	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		boolean isIt = false;
		// All twenty-eight characters must match case-sensitively; a shorter header returns false.
		if (fileHeader.startsWith("44656C69766572792D646174653A")) {
			isIt = true;
		}
		return isIt;
	}
}
