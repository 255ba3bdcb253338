/*
 * Pairs the extension pwl with a content test that passes only when the header string begins with
 * E3828596.
 */
package com.lc.ibps.base.framework.file.white.other;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PwlFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "pwl";
	}

	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		boolean isIt = false;
		// Uppercase letters are required here, because String.startsWith is case-sensitive.
		if (fileHeader.startsWith("E3828596")) {
			isIt = true;
		}
		return isIt;
	}
}
