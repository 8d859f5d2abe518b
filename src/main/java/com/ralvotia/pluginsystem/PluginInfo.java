package com.ralvotia.pluginsystem;

import com.ralvotia.cube2d.server.Component;
import com.ralvotia.cube2d.server.EventDispatcher;

import java.io.File;

/**
 * A class containing static methods for accessing information that is plugin specific.
 * Plugin specific meaning, for example, commands can only be registered by plugins,
 * and even the plugin's folder can only be retrieved knowing the plugin.
 * 
 * To get started, get a plugin using the static {@link #getPlugin(String)} method,
 * and then use it with any other method of this class.
 */
public class PluginInfo
{
	/**
	 * Private constructor keeps this a static-only facade; each method either forwards to the
	 * shared plugin manager or builds a new per-plugin object.
	 */
	private PluginInfo()
	{
		//Cannot construct
	}
	
	/**
	 * Checks if the given plugin is enabled.
	 * 
	 * @param plugin the {@link PluginJava} to check
	 * @return true or false
	 * @throws IllegalArgumentException if plugin = null
	 */
	public static boolean isEnabled(final PluginJava plugin)
	{
		// Null is rejected here, before the plugin manager is reached, so callers always get an
		// IllegalArgumentException for a null plugin.
		if(plugin == null)
			throw new IllegalArgumentException("plugin cannot be null");
		return Component.pluginManager.isPluginEnabled(plugin);
	}
	
	/**
	 * Gets the plugin's name.
	 * 
	 * @param plugin the {@link PluginJava} to get the name of
	 * @return the plugin's name
	 * @throws IllegalArgumentException if plugin = null
	 */
	public static String getName(final PluginJava plugin)
	{
		if(plugin == null)
			throw new IllegalArgumentException("plugin cannot be null");
		return Component.pluginManager.getPluginName(plugin);
	}
	
	/**
	 * Gets the plugin's version.
	 * 
	 * @param plugin the {@link PluginJava} to get the version from
	 * @return the plugin's version
	 * @throws IllegalArgumentException if plugin = null
	 */
	public static String getVersion(final PluginJava plugin)
	{
		if(plugin == null)
			throw new IllegalArgumentException("plugin cannot be null");
		return Component.pluginManager.getPluginVersion(plugin);
	}
	
	/**
	 * Gets the plugin with the requested name.
	 * 
	 * @param name the name of the plugin.
	 * @return the {@link PluginJava} requested
	 * @throws IllegalArgumentException if name = null
	 */
	public static PluginJava getPlugin(final String name)
	{
		// Lookup is by name only; what comes back for a name that matches no plugin is up to the
		// plugin manager, so callers should be ready for that case.
		if(name == null)
			throw new IllegalArgumentException("name cannot be null");
		return Component.pluginManager.getPlugin(name);
	}
	
	/**
	 * Gets a list of every loaded plugin
	 * 
	 * @return a {@link PluginJava} array of every loaded plugin
	 */
	public static PluginJava[] getPlugins()
	{
		// Returns the array the plugin manager hands back, with no copy made here.
		return Component.pluginManager.getPlugins();
	}
	
	/**
	 * Registers an {@link EventsListener} for the given {@link PluginJava}.
	 * 
	 * @param listener the {@link EventsListener} to register
	 * @param plugin the {@link PluginJava} to register it for
	 * @throws IllegalArgumentException if listener = null
	 * @throws IllegalArgumentException if plugin = null
	 */
	public static void registerListener(final EventsListener listener, final PluginJava plugin)
	{
		// Arguments are checked in order, listener then plugin, so when both are null the listener
		// message is the one reported.
		if(listener == null)
			throw new IllegalArgumentException("listener cannot be null");
		if(plugin == null)
			throw new IllegalArgumentException("plugin cannot be null");
		// Listeners are registered with the event dispatcher, not the plugin manager, and are tied
		// to the owning plugin.
		EventDispatcher.registerListener(listener, plugin);
	}
	
	/**
	 * Registers a new command.
	 * 
	 * @param name the command name without the prefix
	 * @param command the {@link Command} to run
	 * @param plugin the plugin that is registering it
	 * @throws IllegalArgumentException if name = null
	 * @throws IllegalArgumentException if command = null
	 * @throws IllegalArgumentException if plugin = null
	 */
	public static void registerCommand(final String name, final Command command, final PluginJava plugin)
	{
		// Arguments are checked in declaration order and the first null one decides the message.
		// The name is passed on as given, without the command prefix.
		if(name == null)
			throw new IllegalArgumentException("command cannot be null");
		if(command == null)
			throw new IllegalArgumentException("commandclass cannot be null");
		if(plugin == null)
			throw new IllegalArgumentException("plugin cannot be null");
		Component.pluginManager.registerCommand(name, command, plugin);
	}
	
	/**
	 * Registers a new custom generator.
	 * 
	 * @param name the custom generator's name
	 * @param generator the {@link CustomGenerator} to run
	 * @param plugin the plugin that is registering it
	 * @throws IllegalArgumentException if name = null
	 * @throws IllegalArgumentException if generator = null
	 * @throws IllegalArgumentException if plugin = null
	 */
	public static void registerCustomGenerator(final String name, final CustomGenerator generator, final PluginJava plugin)
	{
		// Checked in order name, generator, plugin; only nulls are rejected here, and the name is
		// passed on as given.
		if(name == null)
			throw new IllegalArgumentException("generatorName cannot be null");
		if(generator == null)
			throw new IllegalArgumentException("generator cannot be null");
		if(plugin == null)
			throw new IllegalArgumentException("plugin cannot be null");
		Component.pluginManager.registerCustomGenerator(name, generator, plugin);
	}
	
	/**
	 * Gets the plugin's folder.
	 * 
	 * @param plugin the {@link PluginJava} to get the folder of
	 * @return the plugin's folder
	 * @throws IllegalArgumentException if plugin = null
	 */
	public static File getPluginFolder(final PluginJava plugin)
	{
		if(plugin == null)
			throw new IllegalArgumentException("plugin cannot be null");
		return Component.pluginManager.getPluginFile(plugin);
	}
	
	/**
	 * Gets a configuration belonging to the plugin.
	 * 
	 * @param fileName the configuration's name
	 * @param plugin the plugin to which this configuration belongs
	 * @return a new {@link Configuration}
	 * @throws IllegalArgumentException if fileName = null
	 * @throws IllegalArgumentException if plugin = null
	 */
	public static Configuration getConfiguration(final String fileName, final PluginJava plugin)
	{
		// Every call builds a new Configuration, so two calls with the same file name return two
		// separate objects.
		if(fileName == null)
			throw new IllegalArgumentException("name cannot be null");
		if(plugin == null)
			throw new IllegalArgumentException("plugin cannot be null");
		return new Configuration(fileName, plugin);
	}
	
	/**
	 * Creates a new logger for the plugin.
	 * 
	 * @see Logger
	 * @param plugin the plugin to create the logger for
	 * @return a new {@link Logger} instance
	 * @throws IllegalArgumentException if plugin = null
	 */
	public static Logger getLogger(final PluginJava plugin)
	{
		// A new Logger is built on every call rather than one being kept per plugin.
		if(plugin == null)
			throw new IllegalArgumentException("plugin cannot be null");
		return new Logger(plugin);
	}
}
