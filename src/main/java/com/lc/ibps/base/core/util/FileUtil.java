/*
 * Returns the text after the last dot of a file name, e.g. archive.tar.gz gives gz.
 */
package com.lc.ibps.base.core.util;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * 获取文件扩展名，没有时返回空字符串
	 */
	public static String getFileExt(String fileName) {
		int index = fileName.lastIndexOf('.');
		return index < 0 ? "" : fileName.substring(index + 1);
	}
}
