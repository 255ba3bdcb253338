/*
 * Decides whether one file matches a rule. check always runs both checkExtension, a
 * case-insensitive compare of the name's extension with getFileExtension, and
 * checkExtensionAndContent, true unless overridden. In black mode either match returns true; in
 * white mode both must.
 */
package com.lc.ibps.base.framework.file;

import com.lc.ibps.base.core.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * @description 文件检测
 */
public abstract class AbstractFileCheck implements IFileCheck {

    @Override
    public boolean check(String filename, String fileHeader, ByteArrayOutputStream baos) throws IOException {
        boolean isCheckExtension = checkExtension(filename);
        boolean isCheckExtensionAndContent = checkExtensionAndContent(fileHeader, baos);

        if (EXECUTE_TYPE_BLACK.equals(getExecuteType())) {
            if (isCheckExtension) {
                return isCheckExtension;
            }
            if (isCheckExtensionAndContent) {
                return isCheckExtensionAndContent;
            }
        }
        // White mode, or black mode with neither match: e.g. white rule "jpg", name "a.JPG",
        // default content true gives true.
        return isCheckExtensionAndContent && isCheckExtension;
    }

    protected String findExtension(String filename) {
        // 获取文件后缀
        return FileUtil.getFileExt(filename);
    }

    protected boolean checkExtension(String filename) {
        String fileExt = findExtension(filename);
        return getFileExtension().equalsIgnoreCase(fileExt);
    }

    protected boolean checkExtensionAndContent(String fileHeader, ByteArrayOutputStream baos) throws IOException {
        return true;
    }

}
