/*
 * One command entry: its name, handler, owning plugin, argument names, and flags limiting it to
 * players or admins.
 */
package com.ralvotia.cube2d.server;

import com.ralvotia.pluginsystem.Command;
import com.ralvotia.pluginsystem.PluginJava;

final class RegisteredCommand
{
  String name;
  
  Command handler;
  
  PluginJava plugin;
  
  String[] argNames;
  
  boolean playerOnly;
  
  boolean adminOnly;
}
