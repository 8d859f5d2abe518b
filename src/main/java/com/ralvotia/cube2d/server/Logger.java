/*
 * Writes timestamped, level-tagged lines to the console, with ERROR and FATAL ERROR going to
 * standard error and INFO and WARNING to standard output. Before printing, each method compares
 * the day of Component.dispatcher's log date with today and asks the dispatcher to rotate the log
 * when they differ. The dispatcher must therefore exist before any logging, including the info
 * line the constructor writes.
 */
package com.ralvotia.cube2d.server;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Contains Methods for writing Logs
 */
public final class Logger {

	public Logger() {
		logInfo("Initialized logs...");
	}

	public static void logError(String msg) {

		// Formatting both dates as day, month and year drops the time of day, so a log date from
		// earlier today matches and only a different calendar day triggers rotateLog.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
		String diffLogDate = sdf.format(Component.dispatcher.getLogDate());
		String diffDate = sdf.format(new Date());
		if (!diffLogDate.equalsIgnoreCase(diffDate)) {
			Component.dispatcher.rotateLog();
		}

		long currentTime = System.currentTimeMillis();

		// Lines carry the 24-hour time only, e.g. (14:05:09) [ERROR] msg.
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		String crTime = timeFormat.format(new Date(currentTime));

		System.err.println("(" + crTime + ") [ERROR] " + msg);
	}

	public static void logWarning(String msg) {

		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
		String diffLogDate = sdf.format(Component.dispatcher.getLogDate());
		String diffDate = sdf.format(new Date());
		if (!diffLogDate.equalsIgnoreCase(diffDate)) {
			Component.dispatcher.rotateLog();
		}

		long currentTime = System.currentTimeMillis();

		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		String crTime = timeFormat.format(new Date(currentTime));

		System.out.println("(" + crTime + ") [WARNING] " + msg);
	}
	public static void logInfo(String msg) {

		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
		String diffLogDate = sdf.format(Component.dispatcher.getLogDate());
		String diffDate = sdf.format(new Date());
		if (!diffLogDate.equalsIgnoreCase(diffDate)) {
			Component.dispatcher.rotateLog();
		}

		long currentTime = System.currentTimeMillis();

		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		String crTime = timeFormat.format(new Date(currentTime));

		System.out.println("(" + crTime + ") [INFO] " + msg);
	}

	public static void logFatal(String msg) {

		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
		String diffLogDate = sdf.format(Component.dispatcher.getLogDate());
		String diffDate = sdf.format(new Date());
		if (!diffLogDate.equalsIgnoreCase(diffDate)) {
			Component.dispatcher.rotateLog();
		}

		long currentTime = System.currentTimeMillis();

		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		String crTime = timeFormat.format(new Date(currentTime));

		System.err.println("(" + crTime + ") [FATAL ERROR] " + msg);
	}
}
