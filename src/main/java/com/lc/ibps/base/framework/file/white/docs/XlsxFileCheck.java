/*
 * For xlsx, requires the same four-byte prefix as the first zip alternative, so the header alone
 * does not tell the two apart here.
 */
package com.lc.ibps.base.framework.file.white.docs;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class XlsxFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "xlsx";
	}


	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		return fileHeader.startsWith("504B0304");
	}
}
