package com.ralvotia.cube2d.server;

import com.ralvotia.pluginsystem.Command;
import com.ralvotia.pluginsystem.PluginJava;

final class RegisteredCommand
{
  String name;
  
  Command command;
  
  PluginJava owner;
  
  String[] aliases;
  
  boolean hidden;
  
  boolean requiresOp;
}
