/*
 * For the flac extension, reports a match only when the header's first four bytes equal the given
 * prefix; the buffered content is not read.
 */
package com.lc.ibps.base.framework.file.white.audios;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FlacFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "flac";
	}


	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		return fileHeader.startsWith("664C6143");
	}
}
