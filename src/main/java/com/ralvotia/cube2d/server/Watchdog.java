/*
 * Its constructor starts a background thread that wakes every five seconds while Component.running
 * is true and measures how long ago Component.lastTickTime was. A gap over one second logs a
 * warning. A negative gap is logged and treated as zero. With watchdogEnabled, a gap over 60
 * seconds is reported as a crash carrying the main thread's stack.
 */
package com.ralvotia.cube2d.server;

public final class Watchdog implements Runnable {

	public Watchdog() {
		new Thread(this).start();
	}

	@Override
	public final void run() {

		while (Component.running) {

			double millis = System.currentTimeMillis();

			double tookTime = millis - Component.lastTickTime;

			if (tookTime > 1000) {
				Component.logger.logWarning("Server is overloaded or did your time change! Running "+tookTime+"ms behind.");
			}
			
			if (tookTime < 0) {
				Component.logger.logWarning("Time went Backwards");
				tookTime = 0;
			}

			if (tookTime > 60000 && Component.watchdogEnabled) {// If tick takes 60 seconds still calculating
				Component.logger.logFatal("(Cube2D Watchdog) Server Tick taken 60 seconds, expected 0.05! Logging as a Crash");
				Exception ex = new IllegalArgumentException("Server was running too slow");
				try {
					ex.setStackTrace(Component.mainThread.getStackTrace());
				} catch (Exception error) {
					ex.setStackTrace(new StackTraceElement[]{});
				}
				Component.reportError(ex);
			}

			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
		}
	}
}
