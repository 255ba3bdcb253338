/*
 * Decides whether a file's bytes form a PE executable of a narrow kind: an MZ stub pointing to a
 * PE signature, the executable-image flag, machine value 332, subsystem 2 or 3 at version 5.1 or
 * lower, and no DLL flag. The path overload reads fields by seeking a RandomAccessFile. The stream
 * overloads read the first 64 bytes, then enough further bytes to reach the subsystem field, and
 * decode little-endian values from arrays. Every failed test, parse error or caught exception
 * yields false.
 */
package com.lc.ibps.base.framework.file.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.commons.io.IOUtils;

public class FileExeUtil {
	public static boolean fileIsExe(String fpath) { // 判断二进制文件是否为EXE
		boolean bret = false;
		try {
			RandomAccessFile raf = new RandomAccessFile(fpath, "r");
			int offDosHeader = 0;
			@SuppressWarnings("unused")
			int offTmpHeader = 0;
			int offCommon = 0;
			int offFileHeader = 0;
			int offOptHeader = 0;
  
			// read DosHeader and check MZ  
			offTmpHeader = offDosHeader;
			raf.seek(offDosHeader);
			byte[] mz = new byte[2];
			raf.read(mz, 0, 2);
			if ((char) mz[0] != 'M' || (char) mz[1] != 'Z') {
				raf.close();
				return false;
			}
			// get CommonHeader offset  
			offTmpHeader += 60;
			// Offset 60 of the DOS header holds the 4-byte little-endian position of the PE
			// header. The file header follows the 4-byte signature, and the optional header starts
			// 24 bytes after the signature.
			offCommon = myReadFileInt(offTmpHeader, raf);
			offFileHeader = offCommon + 4;
			offOptHeader = offCommon + 24;
			// read CommonHeader and check PE
			offTmpHeader = offCommon;
			int pe = myReadFileInt(offTmpHeader, raf);
			// 'P' | 'E' << 8 is 0x4550, so the four bytes must be 'P','E',0,0 read little-endian;
			// a nonzero third or fourth byte fails.
			if (pe != (('P') | (('E') << 8))) {
				raf.close();
				return false;
			}
			// read FileHeader Characteristics  
			offTmpHeader = offFileHeader+18;
			int Characteristics = myReadFileShort(offTmpHeader, raf);
  
			if ((Characteristics & 2) == 0) { // 非可执行映像
				raf.close();
				return false;
			}
  
			// Machine type Intel 386  
			offTmpHeader = offFileHeader;
			int Machine = myReadFileShort(offTmpHeader, raf);
			if (Machine != 332) {
				raf.close();
				return false;
			}
			// Subsystem 为 1 (native) 时不算
			offTmpHeader = offOptHeader+68;
			int Subsystem = myReadFileShort(offTmpHeader, raf); 
			if (Subsystem == 1) {
				raf.close();
				return false;
  
			}
			offTmpHeader = offOptHeader+48;
			// Example: versions 5.1 and 4.0 pass, while 5.2 and 6.0 return false.
			int MajorSubsystemVersion = myReadFileShort(offTmpHeader, raf);
  
			offTmpHeader = offOptHeader+50;
			int MinorSubsystemVersion = myReadFileShort(offTmpHeader, raf);
			
			// 子系统版本高于 5.1 的不算
			if (MajorSubsystemVersion > 5
					|| (MajorSubsystemVersion == 5 && MinorSubsystemVersion > 1)) {
				raf.close();
				return false;
			}
  
			if (Subsystem == 2 || Subsystem == 3) { // GUI / 控制台
				// The mask leaves 0 or 0x2000, so '> 1' is true exactly when the DLL flag is set.
				if ((Characteristics & 0x2000) > 1) {
					// 0x2000 为 DLL 标志
					raf.close();
					return false;
				}
				bret = true;
			}
			raf.close();
			return bret;
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean fileIsExe(ByteArrayOutputStream baos) { 
		// 判断二进制文件是否为EXE
		InputStream iStream = null;
		try {
			iStream = new ByteArrayInputStream(baos.toByteArray());
			return fileIsExe(iStream);
		} catch (Exception e) {
			return false;
		} finally {
			IOUtils.closeQuietly(iStream);
		}
	}
	
	public static boolean fileIsExe(InputStream ism) {
		// 判断二进制文件是否为EXE
		try {
			int offTmpHeader = 0;
			byte[] dosheader = new byte[64];
			ism.read(dosheader, 0, 64);
			//已读到文件头部dosheader
			offTmpHeader = 0;
			if (bytestoint(dosheader, offTmpHeader, 2) != 0X5a4d) {
				return false;
			}
  
			// get commonheader offset  
			offTmpHeader = 60;
			int offcomheader = bytestoint(dosheader, offTmpHeader, 4);
			// Reads from byte 64 just far enough to cover the subsystem field: for a PE header at
			// 128, 128 - 64 + 94 = 158 bytes, with the signature at tmp[64] and Subsystem at
			// tmp[156]. A header offset below 64 or a short stream makes readNBytes or indexing
			// throw, which the catch turns into false.
			byte[] tmp = ism.readNBytes(offcomheader - 64 + 24 + 70);
  
			offTmpHeader = 0;
			// From here on, offsets index tmp, whose index 0 is file byte 64.
			offTmpHeader+=(offcomheader - 64);
			offcomheader = offTmpHeader;
			int offfileheader = offcomheader + 4;
			int offoptheader = offcomheader + 24;
			// read CommonHeader and check PE
			offTmpHeader = offcomheader;
			int pe = bytestoint(tmp, offTmpHeader, 4);
			if (pe != (('P') | (('E') << 8))) {
				return false;
			}
  
			// read FileHeader Characteristics  
			offTmpHeader = offfileheader;
			offTmpHeader+=18;
			int Characteristics = bytestoint(tmp, offTmpHeader, 2);
  
			if ((Characteristics & 2) == 0) { // 非可执行映像
				return false;
			}
			// Machine type Intel 386  
			offTmpHeader = offfileheader;
			int Machine = bytestoint(tmp, offTmpHeader, 2);
			if (Machine != 332) {
				return false;
			}
			// Subsystem 为 1 (native) 时不算
			offTmpHeader = offoptheader;
			offTmpHeader+=68;
			int Subsystem = bytestoint(tmp, offTmpHeader, 2);
			if (Subsystem == 1) {
				return false;
			}
  
			offTmpHeader = offoptheader;
			offTmpHeader+=48;
			int MajorSubsystemVersion = bytestoint(tmp, offTmpHeader, 2);
			offTmpHeader = offoptheader;
			offTmpHeader+=50;
			int MinorSubsystemVersion = bytestoint(tmp, offTmpHeader, 2);
			// 子系统版本高于 5.1 的不算
			if (MajorSubsystemVersion > 5
					|| (MajorSubsystemVersion == 5 && MinorSubsystemVersion > 1)) {
				return false;
			}
  
			if (Subsystem == 2 || Subsystem == 3) { // GUI / 控制台
				if ((Characteristics & 0x2000) > 1) {
					// 0x2000 为 DLL 标志
					return false;
				}
				return true;
			}
			return false;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}

	private static int myReadFileInt(int off, RandomAccessFile raf) {
		int ret = 0;
		try {
			// Builds the value little-endian with one seek per byte, e.g. bytes 0x80,0,0,0 give
			// 128. On an IOException the trace is printed and the partial sum is returned.
			for (int i = 0; i < 4; i++) {
				raf.seek(off + i);
				int tmp = raf.readUnsignedByte() << (i * 8);
				ret += tmp;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	private static int myReadFileShort(int off, RandomAccessFile raf) {
		int ret = 0;
		try {
			for (int i = 0; i < 2; i++) {
				raf.seek(off + i);
				int tmp = raf.readUnsignedByte() << (i * 8);
				ret += tmp;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	private static int bytestoint(byte[] b, int off, int cnt) {
		int ret = 0;
		for (int i = 0; i < cnt; i++) {
			// Each byte is masked to 0..255; with cnt 4, a top byte of 0x80 or more makes the
			// result negative.
			ret += (b[off + i] & 0XFF) << (8 * i);
		}
		return ret;
	}
}
