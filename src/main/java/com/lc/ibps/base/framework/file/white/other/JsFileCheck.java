/*
 * Supplies only the extension js; the content check is left as inherited.
 */
package com.lc.ibps.base.framework.file.white.other;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

public class JsFileCheck extends AbstractFileCheck {

	@Override
	public String getFileExtension() {
		return "js";
	}
}
