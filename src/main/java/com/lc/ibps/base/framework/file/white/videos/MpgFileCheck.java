/*
 * Accepts a file with the "mpg" extension only when the hex header string begins with the fixed
 * four-byte prefix below, compared case-sensitively.
 */
package com.lc.ibps.base.framework.file.white.videos;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MpgFileCheck extends AbstractFileCheck {

    @Override
    public String getFileExtension() {
        return "mpg";
    }

    @Override
    protected boolean checkExtensionAndContent(String fileHeader, ByteArrayOutputStream baos) throws IOException {
        String mpg_start = "000001BA";
        return fileHeader.startsWith(mpg_start);
    }
}
