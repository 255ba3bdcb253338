/*
 * Black rule for "dll". The content check returns true when fileHeader starts with "4D5A" or,
 * failing that, when FileExeUtil.fileIsExe accepts the bytes, so the inherited check returns true
 * if either this or the "dll" extension matches.
 */
package com.lc.ibps.base.framework.file.black;

import com.lc.ibps.base.framework.file.AbstractFileCheck;
import com.lc.ibps.base.framework.file.IFileCheck;
import com.lc.ibps.base.framework.file.utils.FileExeUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DllFileCheck extends AbstractFileCheck {

	@Override
	public String getExecuteType() {
		return IFileCheck.EXECUTE_TYPE_BLACK;
	}

	@Override
	public String getFileExtension() {
		return "dll";
	}

	@Override
    protected boolean checkExtensionAndContent(String fileHeader, ByteArrayOutputStream baos) throws IOException {
        boolean isHeader = fileHeader.startsWith("4D5A");
        if (isHeader) {
            return isHeader;
        }
        return FileExeUtil.fileIsExe(baos);
    }

}
