/*
 * Accepts a file with the "mov" extension when the moov tag sits at offset 8 of the hex header
 * string, not at its start.
 */
package com.lc.ibps.base.framework.file.white.videos;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MovFileCheck extends AbstractFileCheck {

    @Override
    public String getFileExtension() {
        return "mov";
    }

    @Override
    protected boolean checkExtensionAndContent(String fileHeader, ByteArrayOutputStream baos) throws IOException {
        /*
         * MOV ....(乱码) moov 6D6F6F76
         */
        String fileType = "6D6F6F76";
        // The offset counts hex characters, so the first four bytes are skipped; a header shorter
        // than 16 characters cannot match.
        return fileHeader.startsWith(fileType, 8);
    }

}
