/*
 * For the zip extension, accepts either of two four-byte prefixes that differ only in their last
 * two bytes; the comparison is case-sensitive against uppercase digits.
 */
package com.lc.ibps.base.framework.file.white.compress;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ZipFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "zip";
	}


	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		return fileHeader.startsWith("504B0304") || fileHeader.startsWith("504B0506");
	}
}
