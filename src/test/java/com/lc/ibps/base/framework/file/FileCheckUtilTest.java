/*
 * Exercises FileCheckUtil.check, which takes a file name, a stream and two flags: one for the
 * white list, one for refusing names without an extension. Every refusal must be a BaseException
 * carrying the invalid-type state. FileExeUtil.fileIsExe is also driven with hand-built PE
 * headers, including malformed header offsets.
 */
package com.lc.ibps.base.framework.file;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.framework.file.utils.FileCheckUtil;
import com.lc.ibps.base.framework.file.utils.FileExeUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

class FileCheckUtilTest {

	/**
	 * Each sample is zero-padded to 64 bytes after its signature.
	 */
	static final byte[] PNG = padded(0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A);
	static final byte[] MZ = padded('M', 'Z', 0x90, 0x00);

	/**
	 * The cast wraps values above 127: 0x89 is stored as -119, with the same bit pattern.
	 */
	static byte[] padded(int... header) {
		byte[] bytes = new byte[64];
		for (int i = 0; i < header.length; i++) {
			bytes[i] = (byte) header[i];
		}
		return bytes;
	}

	static void check(String name, byte[] bytes, boolean checkWhite, boolean checkBlank) throws Exception {
		FileCheckUtil.check(name, new ByteArrayInputStream(bytes), checkWhite, checkBlank);
	}

	static void assertRefused(String name, byte[] bytes, boolean checkWhite, boolean checkBlank) {
		// Any other exception type, or none at all, fails the test.
		BaseException e = assertThrows(BaseException.class, () -> check(name, bytes, checkWhite, checkBlank));
		assertEquals(StateEnum.ERROR_FILE_UPLOAD_INVALID_TYPE.getCode(), e.getState());
	}

	/** 最小的 i386 PE 文件头：MZ、PE签名、机器类型、特征、子系统版本4.0、控制台子系统 */
	static byte[] peHeader(int characteristics) {
		// Offsets follow the PE layout. The int at 60 points to the signature at 64, and the file
		// header starts at 68 with characteristics at 68+18=86. The optional header starts at 88,
		// which puts the subsystem version at 88+48=136 and the subsystem at 88+68=156.
		byte[] b = new byte[160];
		b[0] = 'M';
		b[1] = 'Z';
		b[60] = 64;
		b[64] = 'P';
		b[65] = 'E';
		b[68] = 0x4C;
		b[69] = 0x01;
		// Stored little-endian: 0x2002 gives b[86]=0x02 and b[87]=0x20.
		b[86] = (byte) characteristics;
		b[87] = (byte) (characteristics >> 8);
		b[136] = 4;
		b[156] = 3;
		return b;
	}

	@Test
	void pngPassesExecutablesAreRefused() throws Exception {
		check("photo.png", PNG, true, false);
		// Name and content are judged separately: PNG bytes named .exe are refused, and MZ bytes
		// named .png are refused.
		assertRefused("setup.exe", PNG, true, false);
		assertRefused("photo.png", MZ, true, false);
	}

	@Nested
	class WhiteList {
		@Test
		void extensionAndContentMustAgree() {
			// Content that is valid for another format is not enough; it must match the named
			// extension.
			assertRefused("report.pdf", PNG, true, false);
		}

		@Test
		void noExtensionPassesUnlessBlankIsChecked() throws Exception {
			check("README", PNG, true, false);
			// The same nameless file is refused once the blank flag is set.
			assertRefused("README", PNG, true, true);
		}

		@Test
		void unknownExtensionPassesWithoutWhiteCheck() throws Exception {
			check("data.xyz", PNG, false, false);
			// An extension outside the white list passes only while the white check is off.
			assertRefused("data.xyz", PNG, true, false);
		}

		@Test
		void textFormatsCheckTheExtensionOnly() throws Exception {
			check("notes.txt", "plain words".getBytes(StandardCharsets.UTF_8), true, true);
		}

		@Test
		void signaturesAfterASizeFieldOrInADatabaseHeader() throws Exception {
			// These signatures sit after a four-byte field rather than at offset 0.
			check("clip.mov", padded(0, 0, 0, 0x14, 'm', 'o', 'o', 'v'), true, false);
			check("data.mdb", padded(0, 1, 0, 0, 'S', 't', 'a', 'n', 'd', 'a', 'r', 'd', ' ', 'J', 'e', 't', ' ', 'D', 'B'), true, false);
			// XML text under an mdb name lacks the database signature and is refused.
			assertRefused("data.mdb", "<?xml version=\"1.0\"?>".getBytes(StandardCharsets.UTF_8), true, false);
		}

		@Test
		void fileShorterThanTheHeaderIsRead() throws Exception {
			// Eight bytes, fewer than the 64 used elsewhere, must still be read without error.
			check("tiny.png", Arrays.copyOf(PNG, 8), true, false);
		}
	}

	@Nested
	class BlackList {
		@Test
		void scriptIsRefusedUnderAnyName() {
			// Both flags are off, so the refusal comes from the script content alone, whatever the
			// extension.
			assertRefused("notes.txt", "#!/bin/sh\nrm -rf /\n".getBytes(StandardCharsets.UTF_8), false, false);
		}

		@Test
		void namesWithPathsOrNulAreRefused() {
			// Forward and back slashes, an embedded NUL and a null name are all refused.
			for (String name : new String[] { "a/photo.png", "a\\photo.png", "photo\0.png", null }) {
				assertRefused(name, PNG, false, false);
			}
		}

		@Test
		void peHeaderIsAnExecutableUnlessItIsADll() {
			assertTrue(FileExeUtil.fileIsExe(new ByteArrayInputStream(peHeader(0x0002))));
			// Adding the DLL bit 0x2000 to the characteristics makes the same header not count as
			// an executable.
			assertFalse(FileExeUtil.fileIsExe(new ByteArrayInputStream(peHeader(0x2002))));
			// PNG bytes have no PE structure, and the check must return rather than throw.
			assertDoesNotThrow(() -> FileExeUtil.fileIsExe(new ByteArrayInputStream(PNG)));
			byte[] lowOffset = peHeader(0x0002);
			// Pointing the header offset at 16 finds no PE signature there.
			lowOffset[60] = 16;
			assertFalse(FileExeUtil.fileIsExe(new ByteArrayInputStream(lowOffset)));
			byte[] negativeOffset = peHeader(0x0002);
			// Setting the top byte makes the little-endian int at 60 negative, and that offset
			// must be rejected.
			negativeOffset[63] = (byte) 0x80;
			assertFalse(FileExeUtil.fileIsExe(new ByteArrayInputStream(negativeOffset)));
		}
	}
}
