package com.ralvotia.pluginsystem;

/**
 * This interface allows for plugins to create commands.
 * 
 */
public interface Command {
	
	/**
	 * Called when a command is executed.
	 * 
	 * @param sender The sender of the command.
	 * @param command The command that was received.
	 * @param args The arguments that were sent.
	 * @return True if this command was valid, false otherwise.
	 */
	public boolean onCommand(CommandSender sender, String command, String[] args);
	
}
