/*
 * Black rule for "shell": the inherited check returns true when the extension is "shell", ignoring
 * case, or when fileHeader starts with "23212F", so "run.txt" with that header also matches.
 */
package com.lc.ibps.base.framework.file.black;

import com.lc.ibps.base.framework.file.AbstractFileCheck;
import com.lc.ibps.base.framework.file.IFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ShellFileCheck extends AbstractFileCheck {

	@Override
	public String getExecuteType() {
		return IFileCheck.EXECUTE_TYPE_BLACK;
	}

	@Override
	public String getFileExtension() {
		return "shell";
	}

    @Override
    protected boolean checkExtensionAndContent(String fileHeader, ByteArrayOutputStream baos) throws IOException {
        return fileHeader.startsWith("23212F");
    }

}
