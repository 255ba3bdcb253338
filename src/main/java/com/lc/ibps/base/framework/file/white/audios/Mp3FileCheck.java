/*
 * For the mp3 extension, reports a match when the hex header begins with the three-byte prefix or
 * with any of the three two-byte prefixes; the buffered content is ignored.
 */
package com.lc.ibps.base.framework.file.white.audios;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Mp3FileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "mp3";
	}


	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		return fileHeader.startsWith("494433") || fileHeader.startsWith("FFFB") || fileHeader.startsWith("FFF3") || fileHeader.startsWith("FFF2");
	}
}
