/*
 * Record for one plugin: name, path, version, instance, open jar, an event listener that stays
 * null until set, string-keyed argument, player-only and admin-only maps, and an enabled flag.
 */
package com.ralvotia.cube2d.server;

import com.ralvotia.pluginsystem.EventsListener;
import com.ralvotia.pluginsystem.PluginJava;

import java.util.Map;
import java.util.jar.JarFile;

final class LoadedPlugin
{
  String name;
  
  String path;
  

  PluginJava instance;
  String version;
  

  EventsListener listener = null;
  JarFile jarFile;
  Map<String, String[]> args;
  Map<String, Boolean> playerOnly;
  Map<String, Boolean> adminOnly;
  boolean enabled;
}
