/*
 * Buffers timestamped log lines in a bounded in-memory queue and writes them to a dated text file
 * under external storage from a background job on the fixed core pool. getInstance lazily builds
 * the single instance, whose constructor opens the append stream and then submits the writer job;
 * callers only need logInfo, which turns its arguments into bytes and enqueues them. The writer
 * job polls the queue while holding the instance's monitor, and writes, flushes and syncs each
 * entry. Errors while writing or closing are passed back through logInfo, so they land in the same
 * queue and file.
 */
package com.ky.manage.utils.log;

import android.os.Environment;
import android.os.Process;

import com.ky.manage.utils.FileUtil;
import com.ky.manage.utils.TimeUtil;
import com.ky.manage.utils.threadpool.ThreadPoolUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 描述：记录埋点日志的工具类
 */

public class StaticLogUtil {

    private final static String TAG = StaticLogUtil.class.getSimpleName();

    public static final int QUEUE_LOG_CAPACITY = 2048;
    private static final String QUEUE_FULL_INFO = "埋点日志队列满！\n";
    private String mLogPath;
    /**
     * Holds at most 2048 entries; logInfo never blocks on it and instead clears it when an offer
     * fails.
     */
    private ArrayBlockingQueue<byte[]> mLogInfoQueue = new ArrayBlockingQueue<>(QUEUE_LOG_CAPACITY);
    /**
     * Null means closed: closeFileOutputStream sets it to null, and writeLogInfo2File calls
     * initFileOutputStream before every write, which reopens it.
     */
    private volatile FileOutputStream mLogFileOutputStream;

    private static volatile StaticLogUtil instance = null;

    /**
     * The stream is opened before the writer job is submitted, so the first polled entry normally
     * finds it ready.
     */
    private StaticLogUtil() {
        initFileOutputStream();
        startSaveLogThread();
    }

    public void startSaveLogThread() {
        logInfo("startSaveLogThread" ,"启动保存埋点日志线程");

        // Delay 0 skips setDelay in executeCoreJob, and the null callback keeps the pool's current
        // callback.
        ThreadPoolUtils.getInstance().executeCoreJob("static_info_thread", 0, () -> {
            while (true) {
                synchronized (StaticLogUtil.this) {
                    try {
                        // An empty queue or an empty entry means a 5 ms sleep and another pass;
                        // the monitor on this instance stays held for the whole pass, sleep
                        // included.
                        if (mLogInfoQueue != null && mLogInfoQueue.size() > 0) {
                            byte[] takeLogInfo = mLogInfoQueue.poll();
                            if (takeLogInfo != null && takeLogInfo.length > 0) {
                                writeLogInfo2File(takeLogInfo);
                            } else {
                                try {
                                    Thread.sleep(5);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        logInfo("startSaveLogThread", "e = " + e.toString());
                        // On an InterruptedException a replacement writer job is submitted and
                        // this loop exits, falling through to close the stream; the new job
                        // reopens it on its first write.
                        if (e instanceof InterruptedException) {
                            startSaveLogThread();
                            break;
                        }
                    }
                }
            }
            closeFileOutputStream();
        }, null);
    }

    /**
     * Double-checked locking on the volatile field; the first call constructs the instance, which
     * also creates ThreadPoolUtils and starts the writer job.
     */
    public static StaticLogUtil getInstance() {
        if (null == instance) {
            synchronized (StaticLogUtil.class) {
                if (null == instance) {
                    instance = new StaticLogUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing while a stream is open. Because the file name comes from
     * TimeUtil.getStatisticDate at the time of opening, a reopen can pick a new file if that date
     * string has changed. If opening fails, the field stays null and writeLogInfo2File drops that
     * entry.
     */
    private void initFileOutputStream() {
        if (mLogFileOutputStream == null) {
            mLogPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zyStatisticInfo/";

            String logFilename = "zy_statistic_" + TimeUtil.getStatisticDate(System
                    .currentTimeMillis()) + ".txt";

            String filePath = FileUtil.createMkdirsFile(mLogPath, logFilename);

            try {
                // The second argument opens in append mode, so existing lines in the day's file
                // are kept.
                mLogFileOutputStream = new FileOutputStream(filePath, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds "<date> Pid <pid>_<tag>" and then "_" plus each extra string, ending in a newline.
     * For example, logInfo("a", "x", "y") in pid 123 gives "<date> Pid 123_a_x_y\n". With no extra
     * strings, only the tag follows the pid.
     */
    public void logInfo(String tag, String... strLogs) {

        StringBuffer sb = new StringBuffer();
        sb.setLength(0);

        sb.append(TimeUtil.getAllDate(System.currentTimeMillis()));
        sb.append(" ");
        sb.append("Pid ");
        sb.append(Process.myPid());
        sb.append("_");
        sb.append(tag);
        for (String strLog : strLogs) {
            sb.append("_");
            sb.append(strLog);
        }
        sb.append("\n");

        // getBytes uses the platform default charset.
        byte[] takeLogInfo = sb.toString().getBytes();
        // When the queue is full, all pending entries are discarded and replaced by the queue-full
        // marker followed by this entry.
        if (!mLogInfoQueue.offer(takeLogInfo)) {
            mLogInfoQueue.clear();
            mLogInfoQueue.offer(QUEUE_FULL_INFO.getBytes());
            mLogInfoQueue.offer(takeLogInfo);
        }
    }

    /**
     * Each entry is flushed and then synced through the file descriptor, so it reaches storage
     * before the next poll. On any exception, the error is queued as a new line and the stream is
     * closed so that the next write reopens it.
     */
    private void writeLogInfo2File(byte[] strLog) {
        try {
            initFileOutputStream();

            if (mLogFileOutputStream != null) {
                mLogFileOutputStream.write(strLog);
                mLogFileOutputStream.flush();
                mLogFileOutputStream.getFD().sync();
            }
        } catch (Exception e) {
            logInfo("writeLogInfo2File", "e = " + e.toString());
            closeFileOutputStream();
        }

    }

    /**
     * The field is nulled even if close throws, and the close error is queued through logInfo.
     */
    public void closeFileOutputStream() {
        if (mLogFileOutputStream != null) {
            try {
                mLogFileOutputStream.close();
            } catch (Exception e) {
                logInfo("closeFileOutputStream", "e = " + e.toString());
            }
            mLogFileOutputStream = null;
        }
    }

}
