/*
 * Reports a dynamite explosion tied to a player name at integer x, y with the endDimension flag.
 * Its only mutable state is cancelled, which starts false; handlers set it and the class merely
 * stores it.
 */
package com.ralvotia.pluginsystem.events;

import com.ralvotia.pluginsystem.Player;
import com.ralvotia.pluginsystem.Players;

public class DynamiteExplodeEvent {
	private final String playername;
	private final int x;
	private final int y;
	private final boolean endDimension;
	private boolean cancelled = false;
	
	public DynamiteExplodeEvent(String playername, int x, int y, boolean endDimension) {
		this.playername = playername;
		this.x = x;
		this.y = y;
		this.endDimension = endDimension;
	}
	
	/**
	 * Resolves the stored name through Players on every call.
	 */
	public Player getPlayer() {
		return Players.getPlayer(playername);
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
