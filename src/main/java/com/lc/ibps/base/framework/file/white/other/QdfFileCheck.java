/*
 * Pairs the extension qdf with a content test that passes only when the header string begins with
 * AC9EBD8F.
 */
package com.lc.ibps.base.framework.file.white.other;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class QdfFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "qdf";
	}

	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		boolean isIt = false;
		// Uppercase letters are required here, because String.startsWith is case-sensitive.
		if (fileHeader.startsWith("AC9EBD8F")) {
			isIt = true;
		}
		return isIt;
	}
}
