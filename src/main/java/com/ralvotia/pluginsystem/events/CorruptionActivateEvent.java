/*
 * Records where a player triggered corruption, as integer x, y and the endDimension flag, with no
 * Block attached. Handlers can set cancelled, which starts false; the class only stores it.
 */
package com.ralvotia.pluginsystem.events;

import com.ralvotia.pluginsystem.Player;
import com.ralvotia.pluginsystem.Players;

public class CorruptionActivateEvent {
	private final String playername;
	private final int x;
	private final int y;
	private final boolean endDimension;
	private boolean cancelled = false;
	
	public CorruptionActivateEvent(String playername, int x, int y, boolean endDimension) {
		this.playername = playername;
		this.x = x;
		this.y = y;
		this.endDimension = endDimension;
	}
	
	public Player getPlayer() {
		return Players.getPlayer(playername);
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	/**
	 * Returns the raw endDimension boolean, not a dimension object.
	 */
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
