package com.ralvotia.pluginsystem;

import com.ralvotia.cube2d.server.Component;
import com.ralvotia.cube2d.server.PlayerManager;

import java.util.ArrayList;

/**
 * This class allows for plugins to access the players of the server.
 * 
 */
public class Players {
	/**
	 * Private constructor: every member is static, so this class is never instantiated.
	 */
	private Players(){
		
	}
	
	/**
	 * Gets a list of all the players.
	 * 
	 * @return A list of all the players.
	 */
	public static ArrayList<Player> getAllPlayers(){
		// Includes offline players as well as online ones.
		return PlayerManager.getOfflinePlayers();
	}
	
	/**
	 * Gets a list of all the online players.
	 * 
	 * @return A list of all the online players.
	 */
	public static ArrayList<Player> getOnlinePlayers(){
		return PlayerManager.getOnlinePlayers();
	}
	
	/**
	 * Lists the count of unique players.
	 * 
	 * @return The count of unique players.
	 */
	public static int getUniqueCount(){
		return PlayerManager.countSavedPlayers();
	}
	
	/**
	 * Lists the amount of players connected to this server.
	 * 
	 * @return The amount of players connected to this server.
	 */
	public static int getPlayerCount(){
		// Fetches the whole online list just to count it.
		return PlayerManager.getOnlinePlayers().size();
	}
	
	/**
	 * Gets the maximum players this server can hold.
	 * 
	 * @return The maximum amount of players this server can hold.
	 */
	public static int getMaximumPlayerCount(){
		return Component.maxPlayers;
	}
	
	/**
	 * Gets a player object based on the name provided.
	 * 
	 * @param username The name of the player to search for.
	 * @return The player object retrieved.
	 */
	public static Player getPlayer(String username){
		if(username == null){
			throw new IllegalArgumentException("username cannot be null");
		}
		
		// Always returns a new handle, even for a name that has never joined, so a null result
		// never signals an unknown player.
		return new Player(username);
	}
}
