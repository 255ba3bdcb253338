/*
 * Accepts a file with the "mp4" extension when its hex header string starts with either of the two
 * prefixes below, both drawn from the ftyp sample in the comment.
 */
package com.lc.ibps.base.framework.file.white.videos;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Mp4FileCheck extends AbstractFileCheck {

    @Override
    public String getFileExtension() {
        return "mp4";
    }

    @Override
    protected boolean checkExtensionAndContent(String fileHeader, ByteArrayOutputStream baos) throws IOException {
        /*
         * mp4: 000000 2066747970(ftyp)69736D(isom) 6D70(mp)34(4).....(乱码)mp42
         * 6D736E56(msnV) 000000206674797069736F6D 6D70343200000001 00000018667479
         */
        String fileType = "000000206674797069";
        String fileType2 = "00000018667479";
        // Either prefix is enough; both checks are anchored at index 0 and are case-sensitive, so
        // lowercase hex or a different leading size is rejected.
        return fileHeader.startsWith(fileType) || fileHeader.startsWith(fileType2);
    }
}
