/*
 * Turns up to the first 28 bytes of a stream into uppercase hex, two digits per byte, so a full
 * header is 56 characters; a shorter stream yields a shorter string, and the bytes are consumed.
 */
package com.lc.ibps.base.framework.file.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 文件内容工具类
 */
public class FileContentUtil {

	private static final int HEADER_LENGTH = 28;

	/**
	 * 读取文件头(前28个字节)的大写HEX字符串
	 */
	public static String parseFileHexString(InputStream is) throws IOException {
		byte[] header = is.readNBytes(HEADER_LENGTH);
		StringBuilder hex = new StringBuilder();
		for (byte b : header) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}
}
