/*
 * Wraps android.util.Log with static per-level switches and also writes chosen messages to text
 * files. Only error output is on by default. logDaily and logToTagFile put entries on a queue
 * owned by a lazily built singleton, whose constructor starts one background thread. That thread
 * takes entries in arrival order and appends each one as a timestamped line under
 * LoochaSettings.appDir/logs, either to one dated file or to a file named after the tag.
 */
package com.teltano.loochadroid.utils;

import android.util.Log;

import com.teltano.loochadroid.LoochaSettings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

public class AppLogger {

	private static AppLogger instance;

	private static boolean errorEnabled = true;
	private static boolean debugEnabled = false;
	private static boolean warnEnabled = false;
	private static boolean infoEnabled = false;
	private static boolean verboseEnabled = false;
    private static Object lock = new Object();

    private LinkedBlockingQueue<LogEntry> logQueue;

    /**
     * Each flag is ORed with the argument, so passing true turns debug, warn, info and verbose on,
     * while passing false leaves them as they were; errorEnabled is never touched.
     */
    public static void enableLogging(boolean enabled) {
        debugEnabled = debugEnabled || enabled;
        warnEnabled = warnEnabled || enabled;
        infoEnabled = infoEnabled || enabled;
        verboseEnabled = verboseEnabled || enabled;
    }

	public static void debug(String tag, Object... messages) {
		if (debugEnabled) {
			Log.d(tag, joinArgs(messages));
		}
	}

	public static void info(String tag, Object... messages) {
		if (infoEnabled) {
			Log.i(tag, joinArgs(messages));
		}
	}

	public static void warn(String tag, Object... messages) {
		if (warnEnabled) {
			Log.w(tag, joinArgs(messages));
		}
	}

	public static void error(String tag, Object... messages) {
		if (errorEnabled) {
			Log.e(tag, joinArgs(messages));
		}
	}

	public static void verbose(String tag, Object... messages) {
		if (verboseEnabled) {
			Log.v(tag, joinArgs(messages));
		}
	}

    /**
     * Runs when verbose logging is on or LoochaSettings.isAdmin() is true. The logcat copy still
     * needs infoEnabled. The file copy goes to the shared dated file with the tag inside the line.
     */
    public static void logDaily(String tag, Object... messages) {
        if (verboseEnabled || LoochaSettings.isAdmin()) {
            String msg = joinArgs(messages);
            info(tag, msg);
            getInstance().enqueue(false, tag, msg);
        }
    }

    /**
     * Uses the same gate as logDaily, but the entry goes to log_<tag>.txt and the tag is left out
     * of the line itself.
     */
    public static void logToTagFile(String tag, Object... messages) {
        if (verboseEnabled || LoochaSettings.isAdmin()) {
            String msg = joinArgs(messages);
            info(tag, msg);
            getInstance().enqueue(true, tag, msg);
        }
    }

    /**
     * Concatenates with no separator, so ("id=", 5) gives "id=5". A null array gives "", and a
     * null element is appended as "null".
     */
    public static String joinArgs(Object... messages) {
        StringBuilder msg = new StringBuilder();
        if (messages != null) {
            for (Object message : messages){
                msg.append(message);
            }
        }
        return msg.toString();
    }

    /**
     * Builds the instance under the static lock, so the writer thread is started once, on the
     * first call.
     */
    public static AppLogger getInstance(){
        synchronized (lock) {
            if (instance == null) {
                instance = new AppLogger();
            }
            return instance;
        }
    }
    private AppLogger(){
        logQueue = new LinkedBlockingQueue<LogEntry>();
        LogWriterThread logWriterThread = new LogWriterThread();
        logWriterThread.start();
    }
    public void enqueue(boolean useTagFile, String tag, String message) {
        logQueue.add(new LogEntry(useTagFile, tag, message));
    }


    public static class LogEntry {
        public boolean useTagFile = false;
        public long timeMillis;
        public String tag;
        public String message;
        public LogEntry(boolean useTagFile, String tag, String message) {
            this.useTagFile = useTagFile;
            // Time is captured when the entry is queued, so lines carry the call time even if the
            // writer thread lags behind.
            this.timeMillis = System.currentTimeMillis();
            this.tag = tag;
            this.message = message;
        }
    }
    class LogWriterThread extends Thread {
        /**
         * Used only on the writer thread, so this formatter is never shared between threads.
         */
        private SimpleDateFormat timeFormat = new SimpleDateFormat(
                "MM-dd HH:mm:ss.SSS");
        private File logFile;

        public LogWriterThread() {
            try {
                // The name log_yy-MM-dd.txt is fixed when the thread is built, so daily entries
                // keep going to that file after midnight. If creation throws, logFile stays null.
                logFile = FileUtils.createFileIfMissing(LoochaSettings.appDir
                        + "/logs/" + "log_"
                        + new SimpleDateFormat("yy-MM-dd")
                        .format(new Date(System.currentTimeMillis()))
                        + ".txt");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // Loops forever. take() blocks until an entry arrives, and an exception for one entry
            // is printed before the loop moves on to the next.
            while (true) {
                LogEntry logEntry;
                try {
                    logEntry = logQueue.take();
                    StringBuilder message = new StringBuilder();
                    message.append(timeFormat.format(new Date(logEntry.timeMillis))).append(" ");
                    if (!logEntry.useTagFile) {
                        message.append(logEntry.tag).append(" ");
                    }
                    message.append(logEntry.message).append("\n");
                    if (logEntry.useTagFile) {
                        // Resolves the per-tag file on every entry, so a new tag gets its own file
                        // on first use.
                        File file = FileUtils.createFileIfMissing(LoochaSettings.appDir + "/logs/" + "log_"
                                + logEntry.tag
                                + ".txt");
                        appendToFile(file, message.toString());
                    } else {
                        writeLine(message.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void writeLine(String line){
            appendToFile(logFile, line);
        }

        /**
         * Opens in append mode, then writes, flushes and closes for every line, so nothing stays
         * buffered between entries. getBytes() uses the platform default charset.
         */
        private void appendToFile(File logFile, String line) {
            BufferedOutputStream bo = null;
            try {
                bo = new BufferedOutputStream(new FileOutputStream(logFile, true));
                bo.write(line.getBytes());
                bo.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(bo != null){
                    try {
                        bo.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
