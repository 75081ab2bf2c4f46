/*
 * doQuestionLog echoes each message to logcat at once. When the application context is set, it
 * also queues one timestamped line for a single background thread to append to the log file. A
 * file that has reached the size limit is overwritten by the next line instead of growing further.
 */
package com.xh.common.manager;

import android.content.Context;

import com.xh.xhcore.common.base.XhBaseApplication;
import com.xh.xhcore.common.http.strategy.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps a local log of the redo-question flow in the app's files (log/do_question.log), one
 * timestamped line per entry, written off the calling thread.
 */
public class LocalLogManager {

    private static final String TAG = "DoQuestion";
    /**
     * 1024 * 1024 = 1,048,576 bytes (1 MiB). Once the file is at least this long, the next write
     * truncates it.
     */
    private static final long MAX_SIZE = 1024 * 1024;

    private static final LocalLogManager INSTANCE = new LocalLogManager();

    public static LocalLogManager getInstance() {
        return INSTANCE;
    }

    /**
     * A single worker writes the lines one at a time, in the order they were queued, so lines
     * never interleave and file access never overlaps.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();

    private LocalLogManager() {
    }

    public void doQuestionLog(String message) {
        LogUtils.d(TAG, String.valueOf(message));
        Context context = XhBaseApplication.mContext;
        // Before the application context exists, the message reaches logcat only.
        if (context == null) {
            return;
        }
        // The timestamp is taken on the calling thread, so it records when the event happened, not
        // when the line was written. A new SimpleDateFormat is built for each call because that
        // class is not thread-safe.
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date())
                + " " + message + "\n";
        File file = new File(new File(context.getFilesDir(), "log"), "do_question.log");
        writer.execute(() -> append(file, line));
    }

    private static void append(File file, String line) {
        File dir = file.getParentFile();
        // If the log directory is missing and cannot be created, the line is dropped without any
        // error.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return;
        }
        // A log grown past the limit starts over.
        boolean keep = file.length() < MAX_SIZE;
        // keep is the append flag. For example, a 1,048,576-byte file gives keep false, so
        // FileOutputStream truncates the file and it holds only this line.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, keep), StandardCharsets.UTF_8)) {
            out.write(line);
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }
}
