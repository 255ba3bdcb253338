/*
 * Pairs the extension svg with a header test accepting either of two prefixes, 3C737667 or
 * 3C3F786D6C, the latter also used by XmlFileCheck.
 */
package com.lc.ibps.base.framework.file.white.images;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SvgFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "svg";
	}


	@Override
	protected boolean checkExtensionAndContent(String fileHeader,
			ByteArrayOutputStream baos) throws IOException {
		boolean isIt = false;
		// Either prefix alone is enough; a header matching neither returns false.
		if(fileHeader.startsWith("3C737667") || fileHeader.startsWith("3C3F786D6C")){
			isIt = true;
		}
		return isIt;
	}
}
