/*
 * Records uncaught exceptions to disk and sends them later as feedback reports. install wraps
 * whatever default handler already existed. uncaughtException writes the stack trace to a
 * timestamped file under the app's files/crash folder, then passes the throwable on to that
 * earlier handler. uploadExceptionToServer, run at some later point, reads each saved file as
 * UTF-8, hands its text to ActionService.startActionFeedback and deletes the file. The crash
 * folder is the only state the two paths share.
 */
package com.dormetor.buy.today50off;

import android.content.Context;

import com.dormetor.buy.today50off.service.ActionService;
import com.dormetor.buy.today50off.util.AppUtils;
import com.dormetor.buy.today50off.util.FileUtils;
import com.dormetor.buy.today50off.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 保存未捕获异常的堆栈到 crash 目录，之后交给原来的处理器；下次启动时上报
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    private CrashHandler(Context context, Thread.UncaughtExceptionHandler previousHandler) {
        this.context = context;
        this.previousHandler = previousHandler;
    }

    /**
     * Only crashes after this call are recorded. The application context is kept so the handler
     * never holds an activity. A second call would wrap the first CrashHandler inside a new one.
     */
    public static void install(Context context) {
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashHandler(context.getApplicationContext(), Thread.getDefaultUncaughtExceptionHandler()));
    }

    private static File getCrashFolder(Context context) {
        return new File(context.getFilesDir(), "crash");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File folder = getCrashFolder(context);
            // The result of mkdirs is ignored; if the folder is missing, the FileOutputStream
            // below throws and the catch logs it.
            folder.mkdirs();
            StringWriter writer = new StringWriter();
            ex.printStackTrace(new PrintWriter(writer));
            // Each crash gets its own file, named crash-<millis>.log, so crashes do not overwrite
            // each other.
            FileOutputStream out = new FileOutputStream(new File(folder, "crash-" + System.currentTimeMillis() + ".log"));
            out.write(writer.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            AppUtils.showErrorLog("crash", e);
        }
        // The throwable is always passed on, even when writing the log failed above, so the
        // earlier handler's behaviour still runs.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 通过错误上报接口发送保存的异常，已交出的文件删除
     */
    public static void uploadExceptionToServer(Context context) {
        File[] files = FileUtils.getFilesofFolder(getCrashFolder(context).getAbsolutePath());
        // A null array means there is nothing to send.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Each file has its own try, so one unreadable file does not stop the rest from being
            // sent.
            try {
                FileInputStream in = new FileInputStream(file);
                String report = new String(StreamUtils.readInputStream(in), "UTF-8");
                in.close();
                ActionService.startActionFeedback(context, null, report, null, null, null);
                // A file is deleted only once the feedback call returns without throwing; a file
                // that fails stays for the next upload.
                file.delete();
            } catch (Exception e) {
                AppUtils.showErrorLog("crash", e);
            }
        }
    }
}
