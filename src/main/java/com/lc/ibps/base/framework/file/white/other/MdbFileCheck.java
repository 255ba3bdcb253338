/*
 * Pairs the extension mdb with a content test that passes only when the header string begins with
 * 000100005374616E64617264204A6574204442.
 */
package com.lc.ibps.base.framework.file.white.other;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MdbFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "mdb";
	}

	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		boolean isIt = false;
		// This prefix contains DbxFileCheck's prefix after its leading 00010000; all thirty-eight
		// characters must match.
		if (fileHeader.startsWith("000100005374616E64617264204A6574204442")) {
			isIt = true;
		}
		return isIt;
	}
}
