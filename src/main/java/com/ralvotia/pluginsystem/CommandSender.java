package com.ralvotia.pluginsystem;

import com.ralvotia.cube2d.server.Component;

/**
 * This class allows for plugins to communicate with a command sender.
 * 
 */
public class CommandSender {
	/**
	 * Lists the name of this command sender.
	 * 
	 * @return The name of this command sender.
	 */
	public String getName(){
		// The base sender always reports as the console; Player overrides this with its own name.
		return "Console";
	}
	
	/**
	 * Sends a message to this command sender.
	 * 
	 * @param message The string to be sent.
	 */
	public void sendMessage(String message){
		if(message == null){
			throw new IllegalArgumentException("message cannot be null");
		}
		
		// Console messages go to the server log at info level instead of to a player.
		Component.logger.logInfo(message);
	}
}
