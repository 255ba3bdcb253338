/*
 * For m4a the comparison starts at hex index 8, so bytes 0 to 3 may be anything while bytes 4 to
 * 10 must equal the given seven-byte value.
 */
package com.lc.ibps.base.framework.file.white.audios;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class M4aFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "m4a";
	}


	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		return fileHeader.startsWith("667479704D3441", 8);
	}
}
