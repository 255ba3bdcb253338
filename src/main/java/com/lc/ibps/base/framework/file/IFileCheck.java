/*
 * Contract for one file rule: getFileExtension names the extension, check judges a file by name,
 * header and bytes, and getExecuteType picks black or white mode, white unless overridden.
 */
package com.lc.ibps.base.framework.file;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * @description 文件检测
 */
public interface IFileCheck {
	public static final String EXECUTE_TYPE_WHITE = "white";
	public static final String EXECUTE_TYPE_BLACK = "black";

	default String getExecuteType() {
		return EXECUTE_TYPE_WHITE;
	}

	String getFileExtension();

	boolean check(String filename, String fileHeader, ByteArrayOutputStream baos) throws IOException;

}
