/*
 * Runs FileCheckUtil.check on every file path given on the command line and prints one line per
 * file, either passed or the message of the RuntimeException it threw.
 */
import com.lc.ibps.base.framework.file.utils.FileCheckUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 文件上传检测示例：对命令行给出的每个文件执行白名单检测，每行输出一个结论。
 */
public class FileCheckExample {

	public static void main(String[] args) throws Exception {
		for (String path : args) {
			File file = new File(path);
			// A missing or unreadable file throws an IOException here, which the catch below does
			// not take, so it ends the whole run.
			try (InputStream is = new FileInputStream(file)) {
				FileCheckUtil.check(file.getName(), is, true, false);
				System.out.println(file.getName() + ": passed");
			} catch (RuntimeException e) {
				System.out.println(file.getName() + ": " + e.getMessage());
			}
		}
	}
}
