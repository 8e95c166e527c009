/*
 * Turns a Throwable into its printed stack trace, logs that text to logcat line by line, and then
 * writes it to a timestamped text file in the app's crash directory. handleException is the entry
 * point. It filters the throwable, sets the reporting flag, builds the trace and passes it to
 * saveReport. saveReport clears the flag in its finally block however the write ends. getInstance
 * lazily creates one shared instance under the class lock.
 */
package com.syvano.crash;

import android.text.TextUtils;
import android.util.Log;

import com.syvano.storage.DirectoryHelper;
import com.syvano.app.AppContext;
import com.syvano.timeformat.FullDateFormat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class CrashHandler {
    /**
     * Resolved once, when the class is initialized, so AppContext must already hold a context the
     * first time this class is touched. The trailing separator lets createLogFile append a bare
     * file name.
     */
    private static final String crashDir = DirectoryHelper.getDirectory(AppContext.getContext(), "crash").getAbsolutePath() + File.separator;

    public static CrashHandler instance;

    public List<String> pendingLogs = new ArrayList<>();

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    private CrashHandler() {
    }

    /**
     * Set by handleException and cleared only in saveReport's finally block; while it is true,
     * further throwables are dropped rather than queued.
     */
    boolean reporting = false;

    private void saveReport(final String report) {
        try{
            logReport(report);
            // Save crash report to file.
            String filePath = createLogFile();
            Log.e("", "### crash report : " + filePath);
            Log.e("", "### crash info : " + report);
            // The writer is closed even when write throws.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(filePath))) {
                writer.write(report);
                writer.flush();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            reporting = false;
        }
    }

    static String createLogFile() {
        File crashDirobj = new File(crashDir);
        if (!crashDirobj.exists()) {
            crashDirobj.mkdirs();
        }
        // The name comes from the current time, so two reports that format to the same string
        // share one path, and FileWriter truncates the earlier file.
        String crashLogName = "crash-log-" + FullDateFormat.getFullDateFormat().format(new Date()) + ".txt";
        return crashDir + crashLogName;
    }

    private void logReport(String report) {
        Log.e("", "### crash report : " + report);
        // Per-line logging happens only when the report contains a newline; a single-line report
        // is logged once, by the line above.
        if (!TextUtils.isEmpty(report) && report.contains("\n")) {
            String[] arr = report.split("\n");
            if (arr != null && arr.length > 1) {
                for (String log : arr) {
                    Log.e("", "### crash info : " + log);
                }
            }
        }
    }

    public void handleException(Throwable throwable) {
        if (reporting) return;

        // Throwables without a message, or with the "mipush" message, are not reported.
        if (TextUtils.isEmpty(throwable.getMessage()) || "mipush".equals(throwable.getMessage()))
            return;

        reporting = true;
        StringWriter result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        // Printing to a PrintWriter includes the full cause chain, so the saved report covers
        // nested exceptions too.
        throwable.printStackTrace(printWriter);
        printWriter.close();
        saveReport(result.toString());
    }
}
