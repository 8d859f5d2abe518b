/*
 * State of one plugin task: id, scheduler, owner, delay, period, elapsed count, and started and
 * cancelled flags.
 */
package com.ralvotia.cube2d.server;

import com.ralvotia.pluginsystem.PluginJava;
import com.ralvotia.pluginsystem.TaskScheduler;

final class ScheduledTask
{
  int id;
  
  TaskScheduler scheduler;
  
  PluginJava owner;
  
  int delay;
  
  int period;
  
  int elapsed;
  
  boolean started;
  
  boolean cancelled;
}
