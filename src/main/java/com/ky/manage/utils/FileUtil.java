/*
 * Makes sure a directory, including any missing parents, and a file inside it exist, then returns
 * the file's absolute path; an existing file is left as it is.
 */
package com.ky.manage.utils;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 创建目录（含父目录）及其下的文件，返回文件绝对路径；文件已存在时保留原内容
     *
     * @param dirPath  目录路径
     * @param fileName 文件名
     */
    public static String createMkdirsFile(String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        // If creating the file fails, the error is only printed and the path is still returned, so
        // the caller finds out when it opens the file.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file.getAbsolutePath();
    }
}
