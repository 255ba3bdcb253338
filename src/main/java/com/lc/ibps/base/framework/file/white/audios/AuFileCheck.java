/*
 * For the au extension, reports a match only when the hex header opens with the given four-byte
 * prefix; the buffered content plays no part.
 */
package com.lc.ibps.base.framework.file.white.audios;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class AuFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "au";
	}


	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		return fileHeader.startsWith("2E736E64");
	}
}
