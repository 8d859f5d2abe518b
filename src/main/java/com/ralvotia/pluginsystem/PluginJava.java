package com.ralvotia.pluginsystem;

/**
 * The plugin interface that all plugins must implement to work.
 */
public interface PluginJava
{
	/**
	 * Called when the plugin is started.
	 * 
	 * @see TaskScheduler#runLater(PluginJava, int)
	 * @see TaskScheduler#runTimer(PluginJava, int, int)
	 */
	void onStart();
	
	/**
	 * Called when the plugin is stopped.
	 */
	void onStop();
}
