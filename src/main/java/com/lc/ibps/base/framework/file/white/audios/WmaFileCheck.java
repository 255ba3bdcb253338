/*
 * For the wma extension, reports a match only when the first eight header bytes equal the
 * sixteen-digit prefix; the buffered content is not consulted.
 */
package com.lc.ibps.base.framework.file.white.audios;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WmaFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "wma";
	}


	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		return fileHeader.startsWith("3026B2758E66CF11");
	}
}
