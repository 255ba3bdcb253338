/*
 * Accepts a file with the "swf" extension when the hex header starts with either of two three-byte
 * prefixes; any other start, including lowercase hex, is rejected.
 */
package com.lc.ibps.base.framework.file.white.videos;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SwfFileCheck extends AbstractFileCheck {

    @Override
    public String getFileExtension() {
        return "swf";
    }

    @Override
    protected boolean checkExtensionAndContent(String fileHeader, ByteArrayOutputStream baos) throws IOException {
        return fileHeader.startsWith("435753") || fileHeader.startsWith("465753");
    }
}
