package com.ralvotia.pluginsystem;

import com.ralvotia.cube2d.server.Component;
import com.ralvotia.cube2d.server.EventDispatcher;
import com.ralvotia.cube2d.server.PlayerManager;

import java.util.ArrayList;

/**
 * A class containing static methods for accessing server information.
 */
public class Server
{
	/**
	 * Private constructor keeps this a static-only facade over the server's shared state.
	 */
	private Server()
	{
		//Cannot construct
	}
	
	/**
	 * Gets the server name.
	 * 
	 * @see #getVersion()
	 * @return string variable containing the server's name
	 */
	public static String getName()
	{
		// These getters read the Component fields at call time, so repeated calls can return
		// different values as the server changes.
		return Component.name;
	}
	
	/**
	 * Gets the server version.
	 * 
	 * @see #getName()
	 * @return string variable containing the server's version
	 */
	public static String getVersion()
	{
		return Component.version;
	}
	
	/**
	 * Gets the port the server is running on.
	 * 
	 * @see #getTPS()
	 * @see #isPaused()
	 * @see #getUptime()
	 * @return int variable containing the server's port
	 */
	public static int getPort()
	{
		return Component.port;
	}
	
	/**
	 * Gets the server's ticks per second (tps).
	 * 
	 * @see #getPort()
	 * @see #isPaused()
	 * @see #getUptime()
	 * @return double variable containing the server's tps
	 */
	public static double getTPS()
	{
		return Component.tps;
	}
	
	/**
	 * Checks if the server is paused.
	 * 
	 * @see #getPort()
	 * @see #getTPS()
	 * @see #getUptime()
	 * @return true or false
	 */
	public static boolean isPaused()
	{
		return Component.paused;
	}
	
	/**
	 * Gets the server's uptime in milliseconds.
	 * 
	 * @see #getPort()
	 * @see #getTPS()
	 * @see #isPaused()
	 * @see System#currentTimeMillis()
	 * @return the server's uptime in milliseconds
	 */
	public static long getUptime()
	{
		// Uptime is wall-clock time since the recorded start, in milliseconds. For example, a
		// start time of 1000 and a current time of 61000 give 60000. A change to the system clock
		// shifts the result.
		return System.currentTimeMillis() - Component.startTime;
	}
	
	/**
	 * Checks if explosives are enabled.
	 * 
	 * @see #getPortalsEnabled()
	 * @see #getRandomSpawningEnabled()
	 * @see #getBuildingAllowed()
	 * @see #getStartItemsGiven()
	 * @see #getPVPEnabled()
	 * @see #getPVEEnabled()
	 * @see #getFluidPhysicsEnabled()
	 * @return true or false
	 */
	public static boolean getExplosivesEnabled()
	{
		return Component.explosivesEnabled;
	}
	
	/**
	 * Checks if portals are enabled.
	 * 
	 * @see #getExplosivesEnabled()
	 * @see #getRandomSpawningEnabled()
	 * @see #getBuildingAllowed()
	 * @see #getStartItemsGiven()
	 * @see #getPVPEnabled()
	 * @see #getPVEEnabled()
	 * @see #getFluidPhysicsEnabled()
	 * @return true or false
	 */
	public static boolean getPortalsEnabled()
	{
		return Component.portalsEnabled;
	}
	
	/**
	 * Checks if random spawning is enabled or not.
	 * 
	 * @see #getExplosivesEnabled()
	 * @see #getPortalsEnabled()
	 * @see #getBuildingAllowed()
	 * @see #getStartItemsGiven()
	 * @see #getPVPEnabled()
	 * @see #getPVEEnabled()
	 * @see #getFluidPhysicsEnabled()
	 * @return true or false
	 */
	public static boolean getRandomSpawningEnabled()
	{
		return Component.randomSpawningEnabled;
	}
	
	/**
	 * Checks if building is allowed or not.
	 * 
	 * @see #getExplosivesEnabled()
	 * @see #getPortalsEnabled()
	 * @see #getRandomSpawningEnabled()
	 * @see #getStartItemsGiven()
	 * @see #getPVPEnabled()
	 * @see #getPVEEnabled()
	 * @see #getFluidPhysicsEnabled()
	 * @return true or false
	 */
	public static boolean getBuildingAllowed()
	{
		return Component.buildingAllowed;
	}
	
	/**
	 * Checks if start items are given or not.
	 * 
	 * @see #getExplosivesEnabled()
	 * @see #getPortalsEnabled()
	 * @see #getRandomSpawningEnabled()
	 * @see #getBuildingAllowed()
	 * @see #getPVPEnabled()
	 * @see #getPVEEnabled()
	 * @see #getFluidPhysicsEnabled()
	 * @return true or false
	 */
	public static boolean getStartItemsGiven()
	{
		return Component.startItemsGiven;
	}
	
	/**
	 * Checks if player versus player is enabled.
	 * 
	 * @see #getExplosivesEnabled()
	 * @see #getPortalsEnabled()
	 * @see #getRandomSpawningEnabled()
	 * @see #getBuildingAllowed()
	 * @see #getStartItemsGiven()
	 * @see #getPVEEnabled()
	 * @see #getFluidPhysicsEnabled()
	 * @return true or false
	 */
	public static boolean getPVPEnabled()
	{
		return Component.pvpEnabled;
	}
	
	/**
	 * Checks if player versus entity is enabled.
	 * 
	 * @see #getExplosivesEnabled()
	 * @see #getPortalsEnabled()
	 * @see #getRandomSpawningEnabled()
	 * @see #getBuildingAllowed()
	 * @see #getStartItemsGiven()
	 * @see #getPVPEnabled()
	 * @see #getFluidPhysicsEnabled()
	 * @return true or false
	 */
	public static boolean getPVEEnabled()
	{
		return Component.pveEnabled;
	}
	
	/**
	 * Checks if fluid physics are enabled.
	 * 
	 * @see #getExplosivesEnabled()
	 * @see #getPortalsEnabled()
	 * @see #getRandomSpawningEnabled()
	 * @see #getBuildingAllowed()
	 * @see #getStartItemsGiven()
	 * @see #getPVPEnabled()
	 * @see #getPVEEnabled()
	 * @return true or false
	 */
	public static boolean getFluidPhysicsEnabled()
	{
		return Component.fluidPhysicsEnabled;
	}
	
	/**
	 * Checks if the whitelist is enabled.
	 * 
	 * @see #getWhitelistedPlayers()
	 * @return true or false
	 */
	public static boolean getWhitelistEnabled()
	{
		return Component.whitelistEnabled;
	}
	
	/**
	 * Broadcasts a message to all players, with every "!" removed.
	 * If the dispatcher does not handle it, it is sent in the format "!~~Msg~~! (Broadcast) message".
	 * 
	 * @param message the message to send to all players
	 * @throws IllegalArgumentException if message = null
	 */
	public static void broadcast(final String message)
	{
		if(message == null)
			throw new IllegalArgumentException("message cannot be null");
		// The "!" characters are removed from both the dispatched text and the chat line, so a
		// message cannot carry the "!" markers the packet format uses. For example, "Hi!" is
		// sent as "Hi". The chat line is sent only when dispatchBroadcast returns false.
		//If the dispatcher did not handle the message
		if(!EventDispatcher.dispatchBroadcast(message.replaceAll("!", "")))
			//Send it to every player
			Component.broadcast("!~~Msg~~! (Broadcast) " + message.replaceAll("!", ""));
	}
	
	/**
	 * Sends a message to all players.
	 * 
	 * @param message the message to send to all players
	 * @throws IllegalArgumentException if message = null
	 */
	public static void sendMessageToAll(final String message)
	{
		if(message == null)
			throw new IllegalArgumentException("message cannot be null");
		// Unlike broadcast, the text is passed to the players unchanged, with no "!" removed.
		PlayerManager.broadcast(message);
	}
	
	/**
	 * Gets the admin players list.
	 * 
	 * @return array list of Player objects
	 */
	public static ArrayList<Player> getAdminPlayers()
	{
		// These list getters return the list PlayerManager hands back directly.
		return PlayerManager.getAdmins();
	}
	
	/**
	 * Gets the banned players list.
	 * 
	 * @return array list of Player objects
	 */
	public static ArrayList<Player> getBannedPlayers()
	{
		return PlayerManager.getBans();
	}
	
	/**
	 * Gets the whitelisted players list.
	 * 
	 * @return array list of Player objects
	 */
	public static ArrayList<Player> getWhitelistedPlayers()
	{
		return PlayerManager.getWhitelist();
	}
	
	/**
	 * Requests a server shutdown.
	 */
	public static void shutdown()
	{
		Component.logger.logInfo("Server shutdown requested by a plugin");
		// This only logs and sets a flag; the method returns as soon as the flag is set and stops
		// nothing itself.
		Component.stopRequested = true;
	}
}
