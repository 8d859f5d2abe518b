package com.ralvotia.pluginsystem;

import com.ralvotia.cube2d.server.Component;

import java.util.ArrayList;

/**
 * Used to get tasks that are running, to cancel tasks by plugin or task ID, and to get whether a task ID is running and who owns it.
 */
public class Tasks
{
	/**
	 * Private constructor keeps this a static-only facade over the plugin manager's task records.
	 */
	private Tasks()
	{
		//Cannot construct
	}
	
	/**
	 * Gets all the tasks that are running.
	 * 
	 * @return an ArrayList of TaskScheduler objects
	 */
	public static ArrayList<TaskScheduler> getRunningTasks()
	{
		return Component.pluginManager.getRunningTasks();
	}
	
	/**
	 * Cancels all the tasks for the given plugin.
	 * 
	 * @see #getByID(int)
	 * @see #cancelTask(int)
	 * @param plugin the plugin owning the tasks to cancel
	 * @throws IllegalArgumentException if plugin = null
	 */
	public static void cancelTasks(final PluginJava plugin)
	{
		if(plugin == null)
			throw new IllegalArgumentException("plugin cannot be null");
		// Cancels every task owned by the plugin, not just a single task.
		Component.pluginManager.cancelPluginTasks(plugin);
	}
	
	/**
	 * Gets Task Scheduler by taskID.
	 * 
	 * @see #cancelTasks(PluginJava)
	 * @see #cancelTask(int)
	 * @param taskID the ID of the task to get
	 * @return the requested Task Scheduler
	 */
	public static TaskScheduler getByID(final int taskID)
	{
		// Lookup is by ID; what is returned for an ID with no task is up to the plugin manager.
		return Component.pluginManager.getTaskById(taskID);
	}
	
	/**
	 * Cancels the given task.
	 * 
	 * @see #cancelTasks(PluginJava)
	 * @see #getByID(int)
	 * @param taskID the ID of the task to cancel
	 */
	public static void cancelTask(final int taskID)
	{
		// Takes a raw ID, so there is no null check. An ID with no task is handled by the plugin
		// manager.
		Component.pluginManager.cancelTaskById(taskID);
	}
	
	
	/**
	 * Checks if the given task is running.
	 * 
	 * @see #getOwner(int)
	 * @see TaskScheduler#isRunning()
	 * @param taskID the task's ID
	 * @return true iff the task is running
	 */
	public static boolean isRunning(final int taskID)
	{
		return Component.pluginManager.isTaskIdRunning(taskID);
	}
	
	/**
	 * Gets the owner of the given task.
	 * 
	 * @see #isRunning(int)
	 * @see TaskScheduler#getOwner()
	 * @param taskID the task's ID
	 * @return the plugin that owns the requested task
	 */
	public static PluginJava getOwner(final int taskID)
	{
		return Component.pluginManager.getTaskOwnerById(taskID);
	}
}
