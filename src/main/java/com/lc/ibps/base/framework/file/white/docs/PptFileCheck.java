/*
 * For the ppt extension, reports a match only when the first eight header bytes equal the
 * sixteen-digit prefix; the buffered content is not consulted.
 */
package com.lc.ibps.base.framework.file.white.docs;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PptFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "ppt";
	}


	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		return fileHeader.startsWith("D0CF11E0A1B11AE1");
	}
}
