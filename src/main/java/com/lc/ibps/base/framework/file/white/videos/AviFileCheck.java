/*
 * Accepts a file with the "avi" extension only when its hex header string begins with the RIFF
 * signature noted below.
 */
package com.lc.ibps.base.framework.file.white.videos;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class AviFileCheck extends AbstractFileCheck {

    @Override
    public String getFileExtension() {
        return "avi";
    }

    @Override
    protected boolean checkExtensionAndContent(String fileHeader, ByteArrayOutputStream baos) throws IOException {
        /*
         * AVI 文件以 RIFF 头开始: 52494646
         */
        String fileType = "52494646";
        // startsWith is case-sensitive, so the header text must use uppercase hex digits to match.
        return fileHeader.startsWith(fileType);
    }
}
