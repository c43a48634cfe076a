/*
 * Lazily created singleton whose init makes sure a log file exists at a fixed path under external
 * storage, creating parent directories first; getLogFilePath exposes that path within the package.
 */
package com.ky.manage.utils.log;

import android.os.Environment;

import java.io.File;

/**
 *  @desc : 日志帮助类
 */
public class LogHelperManager {

    private static final String MAIN_DIR = Environment.getExternalStorageDirectory() + "/lxkj/log";
    private static final String LOG_FILE = MAIN_DIR + "/education_trace_log.txt";
    private static volatile LogHelperManager INSTANCE;

    private LogHelperManager() {
    }

    public static LogHelperManager getInstance() {
        if (INSTANCE == null) {
            synchronized (LogHelperManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LogHelperManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 初始化时会默认生成空的日志文件
     */
    public void init() {

        createLogFile();
    }

    private boolean createLogFile() {

        File file = new File(LOG_FILE);
        boolean resultFlag = false;

        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // createNewFile returns false when the file already exists, so an existing log is
            // kept, not truncated; any exception is only printed.
            resultFlag = file.createNewFile();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultFlag;
    }

    /**
     * Package-private, so only classes in this log package can read the path.
     */
    String getLogFilePath() {

        return LOG_FILE;
    }

}
