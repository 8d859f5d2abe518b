package com.ralvotia.pluginsystem;

import com.ralvotia.cube2d.server.Component;

/**
 * This class allows for plugins to make outputs to a log.
 * 
 */
public class Logger {
	/**
	 * The owning plugin, used only to look up the name prefixed to each message.
	 */
	private PluginJava pluginClass = null;
	
	protected Logger(PluginJava pluginClass){
		this.pluginClass = pluginClass;
	}
	
	/**
	 * Prints a message into the log.
	 * 
	 * @param message The string to print.
	 */
	public void log(String message){
		if(message == null){
			throw new IllegalArgumentException("message cannot be null");
		}
		
		// Messages are prefixed with the plugin name in parentheses, e.g. "(MyPlugin) started".
		Component.logger.logInfo("(" + Component.pluginManager.getPluginName(this.pluginClass) + ") " + message);
	}
	
	/**
	 * Prints a warning message into the log.
	 * 
	 * @param message The string to print.
	 */
	public void logWarn(String message){
		if(message == null){
			throw new IllegalArgumentException("message cannot be null");
		}
		
		Component.logger.logWarning("(" + Component.pluginManager.getPluginName(this.pluginClass) + ") " + message);
	}
	
	/**
	 * Prints a warning message into the log, including the stack trace.
	 * 
	 * @param message The string to print.
	 * @param e The throwable to print.
	 */
	public void logWarn(String message, Throwable e){
		if(message == null){
			throw new IllegalArgumentException("message cannot be null");
		}
		
		if(e == null){
			throw new IllegalArgumentException("exception cannot be null");
		}
		
		Component.logger.logWarning("(" + Component.pluginManager.getPluginName(this.pluginClass) + ") " + message);
		// The stack trace goes to standard output rather than through the server logger, so it
		// carries no plugin prefix.
		e.printStackTrace(System.out);
	}
	
	/**
	 * Prints an error message into the log.
	 * 
	 * @param message The string to print.
	 */
	public void logError(String message){
		if(message == null){
			throw new IllegalArgumentException("message cannot be null");
		}
		
		Component.logger.logError("(" + Component.pluginManager.getPluginName(this.pluginClass) + ") " + message);
	}
	
	/**
	 * Prints an error message into the log, including the stack trace.
	 * 
	 * @param message The string to print.
	 * @param e The throwable to print.
	 */
	public void logError(String message, Throwable e){
		if(message == null){
			throw new IllegalArgumentException("message cannot be null");
		}
		
		if(e == null){
			throw new IllegalArgumentException("exception cannot be null");
		}
		
		Component.logger.logError("(" + Component.pluginManager.getPluginName(this.pluginClass) + ") " + message);
		// This trace prints to standard error, unlike the warning variant, which prints to
		// standard output.
		e.printStackTrace();
	}
}
