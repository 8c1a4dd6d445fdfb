/*
 * Logs each message both to Android's Log and to a rotating file in the app's private storage. The
 * synchronized public entry points format their arguments with formatArgs and build a tag from the
 * class, thread and method with buildTag. They then hand off to a per-level method that calls Log
 * and passes the line to writeLine; every level method except startLog first checks logLevel.
 * writeLine timestamps the line, adds it to the shared logQueue under lock, and submits a drain
 * task to the single low-priority executor only when the queue was empty. That task opens the
 * current file on first use and cycles among three files as each fills, saving the file number in
 * SharedPreferences.
 */
package ble.ieee;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.evdabex.aliveecg.AliveECGApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class DebugLog {

	/**
	 * START and S mark a start line, END and E an end line, SE both; MESSAGE, TRACE and M add no
	 * prefix.
	 */
	public enum LogKind {S, E, SE, M, LogKindNum, START, END, MESSAGE, TRACE}

	/** The level of a line logged through printLog, logMessage or logWithArgs. */
	public enum Level {TRACE, DEBUG, INFO, WARN, ERROR}

	/**
	 * Null until the first drain task resolves it from the app context, and reassigned afterwards
	 * only on rotation, so the preferences are read once.
	 */
	private static File logFile;
	/**
	 * Index of the current file, loaded from the "FileNumber" preference (default 0) before first
	 * use, which replaces the initial 1; rotation stores only the values 0 to 2.
	 */
	private static int fileNumber = 1;
	private static SharedPreferences prefs;
	/**
	 * Lines waiting to be written. Every access is inside synchronized (lock), because writeLine
	 * offers lines from caller threads while the drain task polls them on the executor thread.
	 */
	private static LinkedList<String> logQueue = new LinkedList<String>();
	private static final Object lock = new Object();
	/**
	 * With a single worker thread, drain tasks run one after another, so only one task at a time
	 * changes logFile, fileNumber and prefs.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread newThread = new Thread(runnable); newThread.setPriority(Thread.MIN_PRIORITY); return newThread;
		}
	});
	/**
	 * The application's context, taken when the writer opens its first file; while the app has
	 * none, the writer task clears the queue, so queued lines are dropped.
	 */
	private static Context context = null;
	/**
	 * Compared with android.util.Log priorities: a level method writes only when logLevel is at or
	 * below its own priority, so at INFO the info, warn and error lines all pass.
	 */
	private static int logLevel = Log.INFO;


    /**
     * The caller supplies the method name here; the Auto variants take it from the stack instead.
     */
    public static synchronized void infoTagged(final String clsName, final String tdesc, final String funName,
                                               final LogKind flag, final Object... args) {
        infoLog(clsName, tdesc, funName, formatArgs(flag, args));
    }

	/**
	 * Start lines go through startLog, which does not check logLevel.
	 */
	public static synchronized void startAuto(final String clsName, final String tdesc,
			final LogKind flag, final Object... args) {
		startLog(clsName, tdesc, callerMethodName(), formatArgs(flag, args));
	}
	public static synchronized void startTagged(final String clsName, final String tdesc, final String fname,
												final LogKind flag, final Object... args) {
		startLog(clsName, tdesc, fname, formatArgs(flag, args));
	}


	public static synchronized void warnAuto(final String clsName, final String tdesc,
			final LogKind flag, final Object... args) {
		warnLog(clsName, tdesc, callerMethodName(), null, formatArgs(flag, args));
	}
	public static synchronized void warnThrowable(final String clsName, final String tdesc, final String funName,
			final LogKind flag, final Throwable cause, final Object... args) {
		warnLog(clsName, tdesc, funName, cause, formatArgs(flag, args));
	}
	public static synchronized void warnTagged(final String clsName, final String tdesc, final String funName,
			final LogKind flag, final Object... args) {
		warnLog(clsName, tdesc, funName, null, formatArgs(flag, args));
	}

	/**
	 * A single non-null argument is used alone, with an Object[] expanded by arrayToString.
	 * Otherwise the arguments are joined with no separator and byte[] values become "0x" plus hex,
	 * so ("id=", 5) gives "id=5" and a lone null gives "null". A null args array gives empty data.
	 */
	private static String formatArgs(final LogKind flag, final Object... args) {
		String data = "";
		if(args != null){
			if(args.length == 1 && args[0] != null) {
				if (args[0] instanceof Object[]) {
					data = arrayToString((Object[]) args[0]);
				} else {
					data = args[0].toString();
				}
			} else {
				final StringBuffer sb = new StringBuffer();
				for (Object s : args) {
					if (s instanceof Object[]) {
						s = arrayToString((Object[]) s);
					} else if(s instanceof byte[]) {
						s = "0x" + ByteUtils.bytesToHex((byte[]) s);
					}
					sb.append(s);
				}
				data = sb.toString();
			}
		}

		// The flag adds a prefix that wraps any data: S with "x" gives "Start(x)", and E with no
		// data gives "End". M, MESSAGE, TRACE and LogKindNum leave flagStr as the empty literal,
		// so the data stays as it is.
		String flagStr = "";
		switch (flag) {
		case S:
		case START:
			flagStr = "Start";
			break;
		case E:
		case END:
			flagStr = "End";
			break;
		case SE:
			flagStr = "Start/End";
			break;
		default:
			break;
		}
		if (flagStr != "") {
			if (!data.equals("")) {
				data = flagStr + "(" + data + ")";
			} else {
				data = flagStr;
			}
		}
		return data;
	}

	/**
	 * Uses the thread id when the thread name is empty, and keeps only the part after the last
	 * dot: class "Scan", thread "a.b.Worker", tdesc "conn" and method "run" give "Scan [Worker]
	 * conn#run".
	 */
	private static String buildTag(final String clsName, final String tdesc, final String funName) {
		final String thName = Thread.currentThread().getName();
		final String shrinkName = ((TextUtils.isEmpty(thName)) ? Long.toString(Thread.currentThread().getId()) : thName);
		final String tpName = shrinkName.substring(shrinkName.lastIndexOf(".") + 1);
		return new StringBuffer().append(clsName).append(" [").append(tpName).append("] ")
				.append(tdesc).append("#").append(funName).toString();
	}

	/**
	 * Elements are separated by ", ": {1, 2} gives "[1, 2]".
	 */
	private static String arrayToString(final Object[] data)
	{
		// Nested Object[] elements are expanded recursively, so {1, {2, 3}} gives "[1, [2, 3]]";
		// an empty array gives "[]".
		final StringBuffer sb = new StringBuffer();

		sb.append("[");
		for (final Object d : data) {
			if (d instanceof Object[]){
				sb.append(arrayToString((Object[]) d));
			} else {
				sb.append(d);
			}
			sb.append(", ");
		}
		// Removes the ", " left after the last element.
		if (data.length > 0) { sb.setLength(sb.length() - 2); } sb.append("]"); return sb.toString();
	}


	/**
	 * Logcat receives the full throwable, while writeLine puts only its message in the file.
	 */
	private static void warnLog(final String clsName, final String tdesc, final String funName, final Throwable t, final String data) {
		if (logLevel <= Log.WARN) {
			final String logtag = buildTag(clsName, tdesc, funName);
			Log.w(logtag, data, t);
			writeLine("W/" + logtag, data, t);
		}
	}

	/**
	 * Static synchronized, so lines from concurrent callers are formatted and queued one at a
	 * time, in the order the callers take the class lock.
	 */
	private static synchronized void writeLine(final String logLevelClass, final String data, final Throwable t) {
		final StringBuffer logLine = new StringBuffer();
		final Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from zero, hence the +1. The prefix reads as two-digit month-day,
		// then hour:minute:second and three-digit milliseconds, followed by the level/tag and the
		// data.
		logLine.append(String.format(Locale.US, "%1$02d", now.get(Calendar.MONTH) + 1));
		logLine.append("-"); logLine.append(String.format(Locale.US, "%1$02d", now.get(Calendar.DATE)));
		logLine.append(" "); logLine.append(String.format(Locale.US, "%1$02d", now.get(Calendar.HOUR_OF_DAY)));
		logLine.append(":"); logLine.append(String.format(Locale.US, "%1$02d", now.get(Calendar.MINUTE)));
		logLine.append(":"); logLine.append(String.format(Locale.US, "%1$02d", now.get(Calendar.SECOND)));
		logLine.append("."); logLine.append(String.format(Locale.US, "%1$03d", now.get(Calendar.MILLISECOND)));
		logLine.append(": "); logLine.append(logLevelClass); logLine.append(": ");
		if (data != null) { logLine.append(data); }
		logLine.append("\n");
		// Only the throwable's message is added to the file, on its own line; its stack trace is
		// not written there.
		if (t != null) {
			logLine.append(t.getMessage() + "\n");
		}
		boolean shouldWrite = false;
		synchronized (lock) {
			logQueue.offer(logLine.toString());
			// A size below 2 means the queue was empty before this line, and only then is a drain
			// task submitted; lines that arrive while a task runs are picked up by that task's
			// loop.
			shouldWrite = logQueue.size() < 2;
		}

		// only the first queued line schedules a writer; it drains the whole queue
		if (shouldWrite) {
			executor.submit(new Runnable() {
				@Override
				public void run() {
					FileOutputStream os = null;
					OutputStreamWriter osw = null;
					PrintWriter pw = null;
					String currentLine = null;
					try {
						// On the first drain only, resolves the context and reads the saved file
						// number, so logging resumes in the file used before.
						if (logFile == null) {
							context = AliveECGApp.getAppContext();
							if (context == null) {
								synchronized (lock) {
									logQueue.clear();
								}
								return;
							}
							// Preferences file "prefer" holds the "FileNumber" key that the
							// rotation below commits.
							prefs = context.getSharedPreferences("prefer", Context.MODE_PRIVATE);
							fileNumber = prefs.getInt("FileNumber", 0);
							logFile = nextLogFileName(context);
						}
						// The stream is opened in append mode only for an existing writable
						// regular file or a newly created one. Otherwise os stays null, and the
						// loop below still empties the queue without writing.
						if (logFile != null && (logFile.exists() ? (logFile.isFile() && logFile.canWrite()) : logFile.createNewFile()))
							os = new FileOutputStream(logFile, true);
						while (true) {
							synchronized (lock) {
								currentLine = logQueue.poll();
							}
							// The loop ends when poll finds the queue empty.
							if (currentLine == null) {
								break;
							}
							// rotate among three log files once the current one would exceed the size limit
							if (logFile != null && sizeExceeded(logFile, currentLine) == true) {
								// Once the pending line would bring the file to 1 MiB or more,
								// fileNumber steps 0, 1, 2, 0 and is committed, so a restarted
								// process continues the cycle.
								fileNumber = (fileNumber + 1) % 3;
								SharedPreferences.Editor editor = prefs.edit();
								editor.putInt("FileNumber", fileNumber);
								editor.commit();
								logFile = nextLogFileName(context);
                                // The next file in the cycle is deleted so that it starts empty
                                // rather than appending to its old content.
                                if (logFile != null && !logFile.delete()) {
                                    Log.e("[UTIL]", "DebugLog#outputLog: delete is failed");
                                }
								logFile = nextLogFileName(context);
								// The writer and stream of the full file are closed before the
								// next one opens, and pw is reset so a new writer wraps the new
								// stream.
								if (pw != null) { pw.close(); pw = null; }
								if (os != null) { os.close(); }
								if (logFile != null && (logFile.exists() ? (logFile.isFile() && logFile.canWrite()) : logFile.createNewFile())) {
									os = new FileOutputStream(logFile, true);
								} else { os = null; }
							}
							// The PrintWriter is created on the first line written to each stream
							// and encodes lines as UTF-8.
							if (os != null) {
								if (pw == null) {
									osw = new OutputStreamWriter(os, "UTF-8");
									pw = new PrintWriter(osw);
								}
								pw.append(currentLine);
							}
						}
					} catch (Exception e) {
						// Any exception ends this drain, and any lines still queued stay in
						// logQueue.
						e.printStackTrace();
					}
					finally {
						// Closing pw also closes osw and os beneath it; the later closes handle
						// the case where a stream was opened but pw was never created.
						if (pw != null) { pw.close(); }
						if (osw != null) {
							try { osw.close(); }
							catch (IOException e) { e.printStackTrace(); }
						}
						if (os != null) {
							try { os.close(); }
							catch (IOException e) { e.printStackTrace(); }
						}
					}
				}
			});
		}
	}

	/**
	 * Builds ocl/ogsc_ble_debug_N.log under the app's files directory from the current fileNumber,
	 * so fileNumber 2 gives ogsc_ble_debug_2.log. A null context gives null.
	 */
	private static File nextLogFileName(final Context context){

		File result = null;
		final String fileName = String.format(Locale.US, "ogsc_ble_debug_%d.log",fileNumber);
		if (context != null) {
			File logdir = context.getFilesDir();
			// If the ocl subdirectory cannot be made, the file goes directly in the files
			// directory.
			final String logDirName = logdir.getPath() + File.separator + "ocl";
			final File subdir = new File(logDirName);
			// fall back to the files directory when the sub directory cannot be created
			if (!subdir.exists() && !subdir.mkdir()) {
				Log.w("[DebugLog]", "create dir error: " + logDirName);
			} else {
				logdir = subdir;
			}
			result = new File(logdir, fileName);
		}
		return result;
	}

	private static void errorLog(final String clsName, final String tdesc, final String funName,
			final Throwable t, final String data) {
		if (logLevel <= Log.ERROR) {
			final String logtag = buildTag(clsName, tdesc, funName);
			Log.e(logtag, data, t);
			writeLine("E/" + logtag, data, t);
		}
	}

	/**
	 * Adds the file's current length to the line's UTF-8 byte count: a 1,048,000-byte file and a
	 * 600-byte line total 1,048,600, which reaches the 1,048,576-byte limit, so the result is
	 * true.
	 */
	private static boolean sizeExceeded(final File logfile, String log) {
		long total = (logfile != null) ? logfile.length() : 0;
		try { final byte[] sbytes = log.getBytes("UTF-8");
			total += sbytes.length;
		} catch (final UnsupportedEncodingException e) {}
		final long logMaxSize = 1024 * 1024;
		return logMaxSize <= total;
	}

	/**
	 * Unlike the other level methods, it writes whatever logLevel is set to, logging to Logcat at
	 * info priority and writing the file line with an "S/" prefix.
	 */
	private static void startLog(final String clsName, final String tdesc, final String funName, final String data)
	{
		final String logtag = buildTag(clsName, tdesc, funName);
		Log.i(logtag, data, null);
		writeLine("S/" + logtag, data, null);
	}

	public static synchronized void infoAuto(final String clsName, final String tdesc, final LogKind flag,
			final Object... args) {
		infoLog(clsName, tdesc, callerMethodName(), formatArgs(flag, args));
	}

	private static void infoLog(final String clsName, final String tdesc, final String funName, final String data) {
		if (logLevel <= Log.INFO) {
			final String logtag = buildTag(clsName, tdesc, funName);
			Log.i(logtag, data, null);
			writeLine("I/" + logtag, data, null);
		}
	}

	public static synchronized void errorAuto(final String clsName, final String tdesc, final LogKind flag, final Object... args) {
		errorLog(clsName, tdesc, callerMethodName(), null, formatArgs(flag, args));
	}
	public static synchronized void errorThrowable(final String clsName, final String tdesc, final String funName,
			final LogKind flag, final Throwable cause, final Object... args) {
		errorLog(clsName, tdesc, funName, cause, formatArgs(flag, args));
	}
	public static synchronized void errorTagged(final String clsName, final String tdesc, final String funName,
			final LogKind flag, final Object... args) {
		errorLog(clsName, tdesc, funName, null, formatArgs(flag, args));
	}
	/** WARN goes to the warning log, ERROR to the error log, the other levels to the info log. */
	public static synchronized void printLog(final String clsName, final String tdesc, final Level level,
			final Object... args) {
		logAtLevel(clsName, tdesc, callerMethodName(), level, args);
	}

	public static synchronized void logMessage(final String clsName, final String tdesc, final String funName,
			final Level level, final Object... args) {
		logAtLevel(clsName, tdesc, funName, level, args);
	}

	/**
	 * Takes the argument array directly, and logAtLevel formats it the same way as the varargs of
	 * printLog.
	 */
	public static synchronized void logWithArgs(final String clsName, final String tdesc, final Level level,
			final Object[] args) {
		logAtLevel(clsName, tdesc, callerMethodName(), level, args);
	}

	/**
	 * Uses LogKind.M so no Start/End prefix is added; TRACE, DEBUG and INFO all go to infoLog.
	 */
	private static void logAtLevel(final String clsName, final String tdesc, final String funName,
			final Level level, final Object[] args) {
		final String data = formatArgs(LogKind.M, args);
		if (level == Level.ERROR) {
			errorLog(clsName, tdesc, funName, null, data);
		} else if (level == Level.WARN) {
			warnLog(clsName, tdesc, funName, null, data);
		} else {
			infoLog(clsName, tdesc, funName, data);
		}
	}

	// name of the method that called the public logging entry point
	private static String callerMethodName() {
		// Reads the stack at a fixed depth, so the reported name depends on how many calls lie
		// between the logged method and here. Adding or removing a wrapping call changes which
		// method is named, and a stack shorter than six frames throws
		// ArrayIndexOutOfBoundsException.
		return Thread.currentThread().getStackTrace()[5].getMethodName();
	}


}
