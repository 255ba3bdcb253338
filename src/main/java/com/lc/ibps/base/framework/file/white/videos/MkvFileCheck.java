/*
 * Declares the "mkv" extension and leaves AbstractFileCheck's inherited content check unchanged.
 */
package com.lc.ibps.base.framework.file.white.videos;

import com.lc.ibps.base.framework.file.AbstractFileCheck;

public class MkvFileCheck extends AbstractFileCheck {

    @Override
    public String getFileExtension() {
        return "mkv";
    }
}
