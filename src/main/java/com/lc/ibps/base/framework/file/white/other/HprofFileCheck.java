/*
 * Pairs the extension hprof with a content test that ignores the header entirely and returns true
 * for any input.
 */
package com.lc.ibps.base.framework.file.white.other;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class HprofFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "hprof";
	}

	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		// No comparison is made, so every header, including an empty one, passes.
		boolean isIt = true;
		return isIt;
	}
}
