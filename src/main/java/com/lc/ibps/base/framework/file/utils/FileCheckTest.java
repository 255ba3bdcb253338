/*
 * Manual runner that feeds two files from fixed local paths to FileCheckUtil.check with flags true
 * and false and prints the outcome. Each helper opens the file, prints "passed" if check returns
 * without throwing, prints "failured" on any exception, and closes the stream in finally.
 */
package com.lc.ibps.base.framework.file.utils;

import cn.hutool.core.io.IoUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileCheckTest {

    public static void main(String[] args) throws IOException {
        // 图片通过
        jpg();

        // exe拦截
        exe();
    }

    private static void jpg() {

        String filename = "";
        String fpath = "";
        InputStream is = null;
        try {
            filename = "20211008164106.jpg";
            fpath = "D:\\" + filename;

            is = new FileInputStream(fpath);

            // The return value is ignored; only an exception marks failure.
            FileCheckUtil.check(filename, is, true, false);
            System.out.println("jpg -> passed");
        } catch (Exception e) {
            System.out.println("jpg -> failured");
        } finally {
            IoUtil.close(is);
        }
    }

    private static void exe() {
        String filename = "";
        String fpath = "";
        InputStream is = null;
        try {
            filename = "Uninstall.exe";
            fpath = "D:\\Program Files\\OpenVPN\\" + filename;

            is = new FileInputStream(fpath);

            FileCheckUtil.check(filename, is, true, false);
            System.out.println("exe -> passed");
        } catch (Exception e) {
            System.out.println("exe -> failured");
        } finally {
            IoUtil.close(is);
        }
    }

}
