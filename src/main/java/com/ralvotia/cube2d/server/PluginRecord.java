package com.ralvotia.cube2d.server;

import com.ralvotia.pluginsystem.CustomGenerator;
import com.ralvotia.pluginsystem.PluginJava;

/**
 * A collection of the CustomGenerator and PluginJava object for a specific plugin
 */
final class PluginRecord {

	/**
	 * Holds one plugin's name together with its generator and plugin object.
	 */
	String name;
	CustomGenerator generator;
	PluginJava plugin;
}
