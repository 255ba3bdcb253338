/*
 * Screens an uploaded file by its name and content before it is accepted. The static initializer
 * fills a blacklist and a whitelist of IFileCheck instances once per class load. check buffers the
 * whole upload in memory and builds a hex header string from that buffer. It then passes the name,
 * header and buffer to the blacklist scan and, when enabled, to the whitelist scan. Both scans
 * share the helper is, which chooses the entries to run by execute type and extension and stops at
 * the first entry whose check returns true; each rejection throws BaseException with the
 * invalid-upload-type state.
 */
package com.lc.ibps.base.framework.file.utils;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.file.IFileCheck;
import com.lc.ibps.base.framework.file.black.BatFileCheck;
import com.lc.ibps.base.framework.file.black.BinFileCheck;
import com.lc.ibps.base.framework.file.black.CmdFileCheck;
import com.lc.ibps.base.framework.file.black.DllFileCheck;
import com.lc.ibps.base.framework.file.black.ExecuteFileCheck;
import com.lc.ibps.base.framework.file.black.JarFileCheck;
import com.lc.ibps.base.framework.file.black.ShFileCheck;
import com.lc.ibps.base.framework.file.black.ShellFileCheck;
import com.lc.ibps.base.framework.file.black.WarFileCheck;
import com.lc.ibps.base.framework.file.white.audios.AacFileCheck;
import com.lc.ibps.base.framework.file.white.audios.AifFileCheck;
import com.lc.ibps.base.framework.file.white.audios.ApeFileCheck;
import com.lc.ibps.base.framework.file.white.audios.AuFileCheck;
import com.lc.ibps.base.framework.file.white.audios.FlacFileCheck;
import com.lc.ibps.base.framework.file.white.audios.M4aFileCheck;
import com.lc.ibps.base.framework.file.white.audios.MmfFileCheck;
import com.lc.ibps.base.framework.file.white.audios.Mp3FileCheck;
import com.lc.ibps.base.framework.file.white.audios.RamFileCheck;
import com.lc.ibps.base.framework.file.white.audios.WavFileCheck;
import com.lc.ibps.base.framework.file.white.audios.WmaFileCheck;
import com.lc.ibps.base.framework.file.white.compress.ArjFileCheck;
import com.lc.ibps.base.framework.file.white.compress.GzFileCheck;
import com.lc.ibps.base.framework.file.white.compress.RarFileCheck;
import com.lc.ibps.base.framework.file.white.compress.X7zFileCheck;
import com.lc.ibps.base.framework.file.white.compress.XzFileCheck;
import com.lc.ibps.base.framework.file.white.compress.ZFileCheck;
import com.lc.ibps.base.framework.file.white.compress.ZipFileCheck;
import com.lc.ibps.base.framework.file.white.docs.CsvFileCheck;
import com.lc.ibps.base.framework.file.white.docs.DocFileCheck;
import com.lc.ibps.base.framework.file.white.docs.DocxFileCheck;
import com.lc.ibps.base.framework.file.white.docs.HipFileCheck;
import com.lc.ibps.base.framework.file.white.docs.HtmlFileCheck;
import com.lc.ibps.base.framework.file.white.docs.JsonFileCheck;
import com.lc.ibps.base.framework.file.white.docs.LogFileCheck;
import com.lc.ibps.base.framework.file.white.docs.PdfFileCheck;
import com.lc.ibps.base.framework.file.white.docs.PptFileCheck;
import com.lc.ibps.base.framework.file.white.docs.PptxFileCheck;
import com.lc.ibps.base.framework.file.white.docs.RtfFileCheck;
import com.lc.ibps.base.framework.file.white.docs.SqlFileCheck;
import com.lc.ibps.base.framework.file.white.docs.TxtFileCheck;
import com.lc.ibps.base.framework.file.white.docs.WpsFileCheck;
import com.lc.ibps.base.framework.file.white.docs.XlsFileCheck;
import com.lc.ibps.base.framework.file.white.docs.XlsxFileCheck;
import com.lc.ibps.base.framework.file.white.images.BmpFileCheck;
import com.lc.ibps.base.framework.file.white.images.DwgFileCheck;
import com.lc.ibps.base.framework.file.white.images.GifFileCheck;
import com.lc.ibps.base.framework.file.white.images.IcoFileCheck;
import com.lc.ibps.base.framework.file.white.images.IconFileCheck;
import com.lc.ibps.base.framework.file.white.images.JpegFileCheck;
import com.lc.ibps.base.framework.file.white.images.JpgFileCheck;
import com.lc.ibps.base.framework.file.white.images.PngFileCheck;
import com.lc.ibps.base.framework.file.white.images.PsdFileCheck;
import com.lc.ibps.base.framework.file.white.images.SvgFileCheck;
import com.lc.ibps.base.framework.file.white.images.TifFileCheck;
import com.lc.ibps.base.framework.file.white.images.TiffFileCheck;
import com.lc.ibps.base.framework.file.white.other.AsfFileCheck;
import com.lc.ibps.base.framework.file.white.other.CssFileCheck;
import com.lc.ibps.base.framework.file.white.other.DbxFileCheck;
import com.lc.ibps.base.framework.file.white.other.EmlFileCheck;
import com.lc.ibps.base.framework.file.white.other.EpsFileCheck;
import com.lc.ibps.base.framework.file.white.other.HprofFileCheck;
import com.lc.ibps.base.framework.file.white.other.JpsFileCheck;
import com.lc.ibps.base.framework.file.white.other.JsFileCheck;
import com.lc.ibps.base.framework.file.white.other.MdbFileCheck;
import com.lc.ibps.base.framework.file.white.other.MidFileCheck;
import com.lc.ibps.base.framework.file.white.other.PsFileCheck;
import com.lc.ibps.base.framework.file.white.other.PstFileCheck;
import com.lc.ibps.base.framework.file.white.other.PwlFileCheck;
import com.lc.ibps.base.framework.file.white.other.QdfFileCheck;
import com.lc.ibps.base.framework.file.white.other.RmFileCheck;
import com.lc.ibps.base.framework.file.white.other.WpdFileCheck;
import com.lc.ibps.base.framework.file.white.other.XmlFileCheck;
import com.lc.ibps.base.framework.file.white.videos.AviFileCheck;
import com.lc.ibps.base.framework.file.white.videos.MkvFileCheck;
import com.lc.ibps.base.framework.file.white.videos.MovFileCheck;
import com.lc.ibps.base.framework.file.white.videos.Mp4FileCheck;
import com.lc.ibps.base.framework.file.white.videos.MpgFileCheck;
import com.lc.ibps.base.framework.file.white.videos.RmvbFileCheck;
import com.lc.ibps.base.framework.file.white.videos.SwfFileCheck;
import com.lc.ibps.base.framework.file.white.videos.WmvFileCheck;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * <pre> 
 * 描述：文件检测工具类
 * </pre>
 */
public class FileCheckUtil {
	private static final Logger LOGGER = LoggerFactory.getLogger(FileCheckUtil.class);
	/**
	 * 黑名单
	 */
	public static final List<IFileCheck> FILE_BLACK_LIST = new ArrayList<IFileCheck>();
	/**
	 * 白名单
	 */
	public static final List<IFileCheck> FILE_WHITE_LIST = new ArrayList<IFileCheck>();

	static {
		// The lists are filled once here, before any static method can run. Because a scan stops
		// at the first matching entry, the order of the add calls below is the order in which
		// checks are tried.
		addBlack();
		addWhiteByImages();
		addWhiteByVideos();
		addWhiteByAudios();
		addWhiteByDocs();
		addWhiteByCompress();
		addWhiteByOther();
	}

	/** 添加黑名单*/
	private static void addBlack() {
		// In is, an entry whose execute type is black runs its check whatever the file's
		// extension, so such an entry can match a file that has been renamed.
		FILE_BLACK_LIST.add(new ExecuteFileCheck());
		FILE_BLACK_LIST.add(new DllFileCheck());
		FILE_BLACK_LIST.add(new WarFileCheck());
		FILE_BLACK_LIST.add(new JarFileCheck());
		FILE_BLACK_LIST.add(new ShFileCheck());
		FILE_BLACK_LIST.add(new ShellFileCheck());
		FILE_BLACK_LIST.add(new CmdFileCheck());
		FILE_BLACK_LIST.add(new BatFileCheck());
		FILE_BLACK_LIST.add(new BinFileCheck());
	}

	/**
	 * 添加图片白名单
	 */
	private static void addWhiteByImages() {
		// A whitelist entry runs only when its extension equals the file's extension, ignoring
		// case, so a file passes only if an entry for its own extension confirms the content.
		FILE_WHITE_LIST.add(new BmpFileCheck());
		FILE_WHITE_LIST.add(new GifFileCheck());
		FILE_WHITE_LIST.add(new JpgFileCheck());
		FILE_WHITE_LIST.add(new JpegFileCheck());
		FILE_WHITE_LIST.add(new PngFileCheck());
		FILE_WHITE_LIST.add(new TifFileCheck());
		FILE_WHITE_LIST.add(new TiffFileCheck());
		FILE_WHITE_LIST.add(new DwgFileCheck());
		FILE_WHITE_LIST.add(new PsdFileCheck());
		FILE_WHITE_LIST.add(new IcoFileCheck());
		FILE_WHITE_LIST.add(new IconFileCheck());
		FILE_WHITE_LIST.add(new SvgFileCheck());
	}
	
	/**
	 * 添加视频白名单
	 */
	private static void addWhiteByVideos() {
		FILE_WHITE_LIST.add(new AviFileCheck());
		FILE_WHITE_LIST.add(new MovFileCheck());
		FILE_WHITE_LIST.add(new MpgFileCheck());
		FILE_WHITE_LIST.add(new Mp4FileCheck());
		FILE_WHITE_LIST.add(new SwfFileCheck());
		FILE_WHITE_LIST.add(new MkvFileCheck());
		FILE_WHITE_LIST.add(new WmvFileCheck());
		FILE_WHITE_LIST.add(new RmvbFileCheck());
	}
	
	/**
	 * 添加音频白名单
	 */
	private static void addWhiteByAudios() {
		FILE_WHITE_LIST.add(new WavFileCheck());
		FILE_WHITE_LIST.add(new RamFileCheck());
		FILE_WHITE_LIST.add(new Mp3FileCheck());
		FILE_WHITE_LIST.add(new FlacFileCheck());
		FILE_WHITE_LIST.add(new ApeFileCheck());
		FILE_WHITE_LIST.add(new WmaFileCheck());
		FILE_WHITE_LIST.add(new AacFileCheck());
		FILE_WHITE_LIST.add(new M4aFileCheck());
		FILE_WHITE_LIST.add(new AuFileCheck());
		FILE_WHITE_LIST.add(new MmfFileCheck());
		FILE_WHITE_LIST.add(new AifFileCheck());
	}

	/**
	 * 添加文档白名单
	 */
	private static void addWhiteByDocs() {
		FILE_WHITE_LIST.add(new DocFileCheck());
		FILE_WHITE_LIST.add(new DocxFileCheck());
		FILE_WHITE_LIST.add(new XlsFileCheck());
		FILE_WHITE_LIST.add(new XlsxFileCheck());
		FILE_WHITE_LIST.add(new PptFileCheck());
		FILE_WHITE_LIST.add(new PptxFileCheck());
		FILE_WHITE_LIST.add(new PdfFileCheck());
		FILE_WHITE_LIST.add(new RtfFileCheck());
		FILE_WHITE_LIST.add(new HtmlFileCheck());
		FILE_WHITE_LIST.add(new CsvFileCheck());
		FILE_WHITE_LIST.add(new HipFileCheck());
		FILE_WHITE_LIST.add(new TxtFileCheck());
		FILE_WHITE_LIST.add(new WpsFileCheck());
		FILE_WHITE_LIST.add(new LogFileCheck());
		FILE_WHITE_LIST.add(new SqlFileCheck());
		FILE_WHITE_LIST.add(new JsonFileCheck());
	}
	
	/**
	 * 添加压缩文件
	 */
	private static void addWhiteByCompress() {
		FILE_WHITE_LIST.add(new RarFileCheck());
		FILE_WHITE_LIST.add(new ZipFileCheck());
		FILE_WHITE_LIST.add(new X7zFileCheck());
		FILE_WHITE_LIST.add(new GzFileCheck());
		FILE_WHITE_LIST.add(new ArjFileCheck());
		FILE_WHITE_LIST.add(new ZFileCheck());
		FILE_WHITE_LIST.add(new XzFileCheck());
	}
	
	/**
	 * 添加其它类文件
	 */
	private static void addWhiteByOther() {
		FILE_WHITE_LIST.add(new AsfFileCheck());
		FILE_WHITE_LIST.add(new DbxFileCheck());
		FILE_WHITE_LIST.add(new EmlFileCheck());
		FILE_WHITE_LIST.add(new EpsFileCheck());
		FILE_WHITE_LIST.add(new MdbFileCheck());
		FILE_WHITE_LIST.add(new MidFileCheck());
		FILE_WHITE_LIST.add(new PsFileCheck());
		FILE_WHITE_LIST.add(new PstFileCheck());
		FILE_WHITE_LIST.add(new PwlFileCheck());
		FILE_WHITE_LIST.add(new QdfFileCheck());
		FILE_WHITE_LIST.add(new RmFileCheck());
		FILE_WHITE_LIST.add(new WpdFileCheck());
		FILE_WHITE_LIST.add(new XmlFileCheck());
		FILE_WHITE_LIST.add(new JpsFileCheck());
		FILE_WHITE_LIST.add(new HprofFileCheck());
		FILE_WHITE_LIST.add(new JsFileCheck());
		FILE_WHITE_LIST.add(new CssFileCheck());
	}

	/**
	 * 判断是否是黑名单
	 * @param filename 文件名
	 * @param fileHeader 文件头
	 * @param baos 
	 * @return
	 * @throws IOException
	 */
	private static boolean isBlack(String filename, String fileHeader, ByteArrayOutputStream baos) throws IOException {
		// The blank-extension flag is fixed to false, so the early pass in is for names without an
		// extension does not apply to this scan.
		return is(FILE_BLACK_LIST, filename, fileHeader, baos, false);
	}

	/**
	 * 判断是否是白名单
	 * @param filename 文件名
	 * @param fileHeader 文件头
	 * @param baos 
	 * @param isCheckBlankEnabled 是否校验无扩展名的文件
	 * @return
	 * @throws IOException
	 */
	private static boolean isWhite(String filename, String fileHeader, ByteArrayOutputStream baos, boolean isCheckBlankEnabled) throws IOException {
		// isCheckBlankEnabled reaches is unchanged; when it is false, a name with no extension
		// passes the whitelist without any content check.
		return is(FILE_WHITE_LIST, filename, fileHeader, baos, isCheckBlankEnabled);
	}

	/**
	 * 文件类型检测
	 * @param checks
	 * @param filename
	 * @param fileHeader
	 * @param baos
	 * @param isCheckBlankEnabled
	 * @return
	 * @throws IOException
	 */
	private static boolean is(List<IFileCheck> checks, String filename, String fileHeader, ByteArrayOutputStream baos, boolean isCheckBlankEnabled) throws IOException {
		// The list's kind is taken from its first entry only, so the list must not be empty
		// (get(0) would throw), and that entry decides whether the no-extension shortcut below can
		// apply.
		boolean isBlack = IFileCheck.EXECUTE_TYPE_BLACK.equals(checks.get(0).getExecuteType());
		String fileExt = FileUtil.getFileExt(filename);
		// Example: for a whitelist scan with isCheckBlankEnabled false, a name whose extension
		// FileUtil.getFileExt reports as blank returns true at once, and its bytes are never
		// inspected by any whitelist entry.
		if(!isBlack && !isCheckBlankEnabled && StringUtil.isBlank(fileExt)){// 白名单检测时，未开启校验则放行取不到扩展名的文件
			return true ;
		}
		// Each check that runs overwrites flag, but the loop breaks on the first true. The method
		// therefore returns true exactly when some selected entry's check returned true, and false
		// when no entry was selected.
		boolean flag = false;
		for (IFileCheck fileCheck : checks) {
			String checkExtension = fileCheck.getFileExtension();
			// An entry is selected either because its execute type is black, in which case the
			// extension is ignored, or because its extension equals the file's extension ignoring
			// case; several entries can be selected for one file and are tried in list order.
			if(IFileCheck.EXECUTE_TYPE_BLACK.equals(fileCheck.getExecuteType()) || checkExtension.equalsIgnoreCase(fileExt)){
				flag = fileCheck.check(filename, fileHeader, baos);
				if(flag){
					break;
				}
			} else {
				//防止伪装
				if(checkExtension.equalsIgnoreCase(fileExt)){
					flag = fileCheck.check(filename, fileHeader, baos);
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 从输入流中获取字节数组
	 * @param input
	 * @return
	 */
	public static ByteArrayOutputStream cloneInputStream(InputStream input) {
		// Copies the whole stream into memory in reads of up to 1024 bytes until read returns -1.
		// The input stream is left open for the caller, and an IOException is rethrown as
		// UncheckedIOException.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = input.read(buffer)) > -1) {
				baos.write(buffer, 0, len);
			}
			baos.flush();
			return baos;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	/**
	 * 检测文件格式
	 * @param filename
	 * @param is
	 * @param isCheckWhiteEnabled
	 * @param isCheckBlankEnabled
	 * @throws IOException
	 */
	public static void check(String filename, InputStream is, boolean isCheckWhiteEnabled, boolean isCheckBlankEnabled) throws IOException {
		// 检测文件名称合法性
		if (filename == null || filename.contains("/") || filename.contains("\\") || filename.indexOf("\0") != -1) {
			// A null name, a name containing '/' or '\\', or one containing a NUL character is
			// rejected before any bytes are read.
			throw new BaseException(StateEnum.ERROR_FILE_UPLOAD_INVALID_TYPE.getCode(), StateEnum.ERROR_FILE_UPLOAD_INVALID_TYPE.getText());
		}
		ByteArrayOutputStream baos = null;
		InputStream iStream = null;
		try {
			// The upload is buffered once, and the header is parsed from a ByteArrayInputStream
			// over a copy of the bytes. That leaves baos intact, so it can be handed to every
			// IFileCheck for full-content checks.
			baos = cloneInputStream(is);
			iStream = new ByteArrayInputStream(baos.toByteArray());
			// 读取文件头HEX字符串
			String fileHeader = FileContentUtil.parseFileHexString(iStream);
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("<====== filename={}, fileHeader={}", filename, fileHeader);
			}
			// check black
			boolean flag = isBlack(filename, fileHeader, baos);
			if (flag) {
				throw new BaseException(StateEnum.ERROR_FILE_UPLOAD_INVALID_TYPE.getCode(), StateEnum.ERROR_FILE_UPLOAD_INVALID_TYPE.getText());
			}
			// With whitelist checking off, any file that passes the blacklist is accepted. With it
			// on, a file is accepted only if a matching whitelist entry confirms it or, when
			// isCheckBlankEnabled is false, if it has no extension.
			if (isCheckWhiteEnabled) {
				// check white
				flag = isWhite(filename, fileHeader, baos, isCheckBlankEnabled);
				if (!flag) {
					throw new BaseException(StateEnum.ERROR_FILE_UPLOAD_INVALID_TYPE.getCode(), StateEnum.ERROR_FILE_UPLOAD_INVALID_TYPE.getText());
				}
			}
		} catch (Exception e) {
			// Rethrows unchanged, so callers receive I/O failures and the BaseException rejections
			// exactly as thrown.
			throw e;
		} finally {
			// Only the in-memory streams created here are closed; this method does not close the
			// caller's stream.
			IOUtils.closeQuietly(baos);
			IOUtils.closeQuietly(iStream);
		}
	}
	
}
