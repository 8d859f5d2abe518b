package com.ralvotia.cube2d.server;

import com.ralvotia.pluginsystem.EventsListener;
import com.ralvotia.pluginsystem.PluginJava;

import java.util.Map;
import java.util.jar.JarFile;

final class LoadedPlugin
{
  String name;
  
  String path;
  

  PluginJava plugin;
  

  EventsListener listener = null;
  JarFile jarFile;
  Map<String, String[]> commandArgs;
  Map<String, Boolean> permissions;
  Map<String, Boolean> permissionDefaults;
  boolean loaded;
}
