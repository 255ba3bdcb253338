/*
 * For the aif extension, reports a match only when the hex header begins with the given
 * eight-digit, four-byte prefix; the buffered content is not consulted.
 */
package com.lc.ibps.base.framework.file.white.audios;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class AifFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "aif";
	}


	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		return fileHeader.startsWith("464F524D");
	}
}
