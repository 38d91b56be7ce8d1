package com.galnero.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Installs itself as the default handler of uncaught exceptions: writes the stack trace to a new
 * file in logDir, then hands the exception to the handler it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private final String logDir;
	private final Thread.UncaughtExceptionHandler previousHandler;

	public CrashHandler(Context context, String logDir) {
		this.logDir = logDir;
		this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		PrintWriter writer = null;
		try {
			File dir = new File(logDir);
			dir.mkdirs();
			String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
			writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
