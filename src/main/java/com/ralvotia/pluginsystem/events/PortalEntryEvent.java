/*
 * Reports a player entering a portal at integer x, y with the endDimension flag, and lets handlers
 * set cancelled, which starts false. The player name is resolved through Players on each getPlayer
 * call.
 */
package com.ralvotia.pluginsystem.events;

import com.ralvotia.pluginsystem.Player;
import com.ralvotia.pluginsystem.Players;

public class PortalEntryEvent {
	private final String player;
	private final int x;
	private final int y;
	private final boolean endDimension;
	private boolean cancelled = false;
		
	public PortalEntryEvent(String player, int x, int y, boolean endDimension) {
		this.player = player;
		this.x = x;
		this.y = y;
		this.endDimension = endDimension;
	}
		
	public Player getPlayer() {
		return Players.getPlayer(player);
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
		
	public boolean getDimension() {
		return endDimension;
	}
		
	public boolean isCancelled() {
		return cancelled;
	}
		
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
