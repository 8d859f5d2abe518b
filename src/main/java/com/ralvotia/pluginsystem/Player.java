package com.ralvotia.pluginsystem;

import com.ralvotia.cube2d.server.PlayerManager;

import java.net.InetAddress;

/**
 * This class allows for plugins to access the players of the server.
 * 
 */
public class Player extends CommandSender {
	/**
	 * Stored as given; every query looks the player up by this name each time, so nothing is
	 * cached here.
	 */
	private String username;
	
	/**
	 * Construction does not check that the player exists; use hasPlayed or isOnline for that.
	 */
	protected Player(String username){
		this.username = username;
	}
	
	/**
	 * Lists whether this player is online.
	 * 
	 * @return True if the player is online.
	 */
	public boolean isOnline(){
		return PlayerManager.isOnline(this.username);
	}
	
	/**
	 * Lists whether this player has played before.
	 * 
	 * @return True if player has played before.
	 */
	public boolean hasPlayed(){
		return PlayerManager.playerExists(this.username);
	}
	
	/**
	 * Lists whether this player is authenticated.
	 * 
	 * @return True if player is authenticated.
	 */
	public boolean isAuthenticated(){
		return PlayerManager.isAuthenticated(this.username);
	}
	
	/**
	 * Lists the name of this command sender.
	 * 
	 * @return The name of this command sender.
	 */
	@Override
	public String getName(){
		// Returns the name as recorded by PlayerManager, which may differ from the string this
		// object was built with.
		return PlayerManager.getPlayerName(this.username);
	}
	
	/**
	 * Lists the IP address that connected this player.
	 * 
	 * @return The IP address that connected this player.
	 */
	public InetAddress getConnectedIP(){
		return PlayerManager.getPlayerAddress(this.username);
	}
	
	/**
	 * Lists the port that connected this player.
	 * 
	 * @return The port that connected this player.
	 */
	public int getConnectedPort(){
		return PlayerManager.getPlayerPort(this.username);
	}
	
	/**
	 * Gets the player's x coordinate.
	 * 
	 * @return The player's x coordinate.
	 */
	public double getX(){
		return PlayerManager.getPlayerX(this.username);
	}
	
	/**
	 * Gets the player's y coordinate.
	 * 
	 * @return The player's Y coordinate.
	 */
	public double getY(){
		return PlayerManager.getPlayerY(this.username);
	}
	
	/**
	 * Allows checking whether the player is in the end dimension.
	 * 
	 * @return True if player is in the end.
	 */
	public boolean isInEnd(){
		// Despite the getter name, the dimension is returned as a boolean, true meaning the end.
		return PlayerManager.getPlayerDimension(this.username);
	}
	
	/**
	 * Allows the position of this player to be teleported on the server.
	 * 
	 * @param x The x coordinate to move to.
	 * @param y The y coordinate to move to.
	 * @param reset True if the movement should be reset.
	 */
	public void setPos(double x, double y, boolean reset){
		PlayerManager.setPlayerPosition(this.username, x, y, reset);
	}
	
	/**
	 * Gets the health of this player.
	 * 
	 * @return The health of this player.
	 */
	public int getHealth(){
		return PlayerManager.getPlayerHealth(this.username);
	}
	
	/**
	 * Sets the health of this player.
	 * 
	 * @param health The health of this player.
	 */
	public void setHealth(int health){
		PlayerManager.setPlayerHealth(this.username, health);
	}
	
	/**
	 * Gets the strength of this player.
	 * 
	 * @return The strength of this player.
	 */
	public int getStrength(){
		return PlayerManager.getPlayerStrength(this.username);
	}
	
	/**
	 * Sets the strength of this player.
	 * 
	 * @param strength The strength of this player.
	 */
	public void setStrength(int strength){
		PlayerManager.setPlayerStrength(this.username, strength);
	}
	
	/**
	 * Gives a certain amount of a block to this player.
	 * 
	 * @param block The block to give.
	 * @param amount The amount to give.
	 * @return True if the block was given, false otherwise.
	 */
	public boolean giveBlock(Block block, int amount){
		if(block == null){
			throw new IllegalArgumentException("block cannot be null");
		}
		
		// The amount is passed through unchecked; the result reports whether the give succeeded.
		return PlayerManager.givePlayerBlock(this.username, block, amount);
	}
	
	/**
	 * Allows you to set the slot block for this player.
	 * 
	 * @param slot The slot to change.
	 * @param block The block to set.
	 * @param amount The amount to set.
	 */
	public void setSlotBlock(int slot, Block block, int amount){
		if(block == null){
			throw new IllegalArgumentException("block cannot be null");
		}
		
		// Slot and amount are passed through unchecked; only the block is tested for null here.
		PlayerManager.setPlayerBlockInSlot(this.username, slot, block, amount);
	}
	
	/**
	 * Allows you to get the slot block for this player.
	 * 
	 * @param slot The slot to check.
	 * @return The block the slot contains.
	 */
	public Block getSlotBlock(int slot){
		return PlayerManager.getPlayerBlockInSlot(this.username, slot);
	}
	
	/**
	 * Allows you to get the slot amount for this player.
	 * 
	 * @param slot The slot to check.
	 * @return The amount the slot contains.
	 */
	public int getSlotAmount(int slot){
		return PlayerManager.getSlotAmount(this.username, slot);
	}
	
	/**
	 * Sends a message to this command sender.
	 * 
	 * @param message The string to be sent.
	 */
	@Override
	public void sendMessage(String message){
		if(message == null){
			throw new IllegalArgumentException("message cannot be null");
		}
		
		// Unlike the console sender, this delivers to the player rather than to the server log.
		PlayerManager.sendMessage(this.username, message);
	}
	
	/**
	 * Lists whether this player is an admin.
	 * 
	 * @return True if the player is an admin.
	 */
	public boolean isAdmin(){
		return PlayerManager.isAdmin(this.username);
	}
	
	/**
	 * Allows an admin to be promoted / demoted.
	 * 
	 * @param admin True if the player is an admin.
	 */
	public void setAdmin(boolean admin){
		PlayerManager.setAdmin(this.username, admin);
	}
	
	/**
	 * Lists whether this player is banned.
	 * 
	 * @return True if the player is banned.
	 */
	public boolean isBanned(){
		return PlayerManager.isBanned(this.username);
	}
	
	/**
	 * Allows a player to be banned / unbanned.
	 * 
	 * @param banned True if the player is banned.
	 */
	public void setBanned(boolean banned){
		PlayerManager.setBanned(this.username, banned);
	}
	
	/**
	 * Lists whether this player is whitelisted.
	 * 
	 * @return True if the player is whitelisted.
	 */
	public boolean isWhitelisted(){
		return PlayerManager.isWhitelisted(this.username);
	}
	
	/**
	 * Allows a player to be whitelisted / blacklisted.
	 * 
	 * @param whitelisted True if the player is whitelisted.
	 */
	public void setWhitelisted(boolean whitelisted){
		PlayerManager.setWhitelisted(this.username, whitelisted);
	}
	
	/**
	 * Allows a player to be kicked.
	 */
	public void kick(){
		// Kicks with an empty reason string.
		PlayerManager.kick(this.username, "");
	}
	
	/**
	 * Allows a player to be kicked with a reason.
	 * 
	 * @param reason The reason to be kicked.
	 */
	public void kick(String reason){
		if(reason == null){
			throw new IllegalArgumentException("reason cannot be null");
		}
		
		PlayerManager.kick(this.username, reason);
	}
	
	/**
	 * A player can be transferred to another server using this.
	 * 
	 * @param address The new server to transfer to.
	 * @param port The port to transfer to.
	 */
	public void transfer(String address, int port){
		if(address == null){
			throw new IllegalArgumentException("address cannot be null");
		}
		
		PlayerManager.transfer(this.username, address, port);
	}
	
	/**
	 * Allows you to save this player's data.
	 */
	public void save(){
		// Persists only this player's data; server analytics are saved separately.
		PlayerManager.savePlayer(this.username);
	}
}
