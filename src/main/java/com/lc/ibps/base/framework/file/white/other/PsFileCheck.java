/*
 * Pairs the extension ps with a content test that passes when the header string begins with
 * 252150532D41646F6265, the same prefix EpsFileCheck uses.
 */
package com.lc.ibps.base.framework.file.white.other;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PsFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "ps";
	}

	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		boolean isIt = false;
		// Case-sensitive prefix test; a header shorter than twenty characters gives false.
		if (fileHeader.startsWith("252150532D41646F6265")) {
			isIt = true;
		}
		return isIt;
	}
}
