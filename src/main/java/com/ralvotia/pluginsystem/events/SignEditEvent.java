/*
 * Carries a player's sign edit at integer x, y under the endDimension flag, with the sign text as
 * one String. Handlers may set cancelled, which starts false. The player is resolved through
 * Players on each call.
 */
package com.ralvotia.pluginsystem.events;

import com.ralvotia.pluginsystem.Player;
import com.ralvotia.pluginsystem.Players;

public class SignEditEvent {
	private final String playername;
	private final int x;
	private final int y;
	private final boolean endDimension;
	private final String text;
	private boolean cancelled = false;
	
	public SignEditEvent(String playername, int x, int y, boolean endDimension, String text) {
		this.playername = playername;
		this.x = x;
		this.y = y;
		this.endDimension = endDimension;
		this.text = text;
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
	
	public boolean getDimension() {
		return endDimension;
	}
	
	/**
	 * Returns the text exactly as given to the constructor, as one String.
	 */
	public String getSignText() {
		return text;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
