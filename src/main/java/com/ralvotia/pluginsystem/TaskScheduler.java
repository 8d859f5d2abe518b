package com.ralvotia.pluginsystem;

import com.ralvotia.cube2d.server.Component;

/**
 * Represents a task that can be scheduled to run later or periodically.
 */
public abstract class TaskScheduler implements Runnable
{
	/**
	 * Checks if this task is currently scheduled.
	 * 
	 * @see #getID()
	 * @see #getOwner()
	 * @return true iff this task is scheduled
	 */
	public boolean isRunning()
	{
		// A task's state is held by the plugin manager, not by this object; every method here
		// looks this instance up there.
		return Component.pluginManager.isTaskRunning(this);
	}
	/**
	 * Returns the ID of this task.
	 * 
	 * @see #isRunning()
	 * @see #getOwner()
	 * @return the ID of this task
	 */
	public int getID()
	{
		return Component.pluginManager.getTaskId(this);
	}
	
	/**
	 * Returns the plugin that owns this task.
	 * 
	 * @see #isRunning()
	 * @see #getID()
	 * @return the plugin that owns this task
	 */
	public PluginJava getOwner()
	{
		return Component.pluginManager.getTaskOwner(this);
	}
	
	/**
	 * Cancels this task.
	 */
	public void cancel()
	{
		Component.pluginManager.cancelTask(this);
	}
	
	/**
	 * Schedules this task to run in the specified number of ticks.
	 * 
	 * @param delay the time in ticks to wait until running the task
	 * @param plugin the plugin scheduling the task
	 * @throws IllegalArgumentException if plugin = null
	 */
	public void runLater(final PluginJava plugin, final int delay)
	{
		if(plugin == null)
			throw new IllegalArgumentException("plugin cannot be null");
		// Only the plugin is checked; the delay in ticks is passed on as given, with no range
		// check.
		Component.pluginManager.startTask(this, plugin, delay);
	}
	
	/**
	 * Schedules this task to repeat at the specified interval until canceled.
	 * 
	 * @param delay the time in ticks to wait until running the task
	 * @param period the time in ticks to wait between each execution
	 * @param plugin the plugin scheduling the task
	 * @throws IllegalArgumentException if plugin = null
	 */
	public void runTimer(final PluginJava plugin, final int delay, final int period)
	{
		if(plugin == null)
			throw new IllegalArgumentException("plugin cannot be null");
		// Only the plugin is checked; delay and period in ticks are passed on as given, and the
		// task repeats until it is canceled.
		Component.pluginManager.startRepeatingTask(this, plugin, delay, period);
	}
}
