/*
 * Pairs the extension jps with a content test that passes only when the header string begins with
 * 1F8B08.
 */
package com.lc.ibps.base.framework.file.white.other;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class JpsFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "jps";
	}

	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		boolean isIt = false;
		// Case-sensitive prefix test, so an empty, shorter or lowercase header gives false.
		if (fileHeader.startsWith("1F8B08")) {
			isIt = true;
		}
		return isIt;
	}
}
