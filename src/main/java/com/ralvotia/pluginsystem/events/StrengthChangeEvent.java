/*
 * Carries a player name and the new strength value, and lets handlers set cancelled, which starts
 * false. The previous strength is not kept in this event.
 */
package com.ralvotia.pluginsystem.events;

import com.ralvotia.pluginsystem.Player;
import com.ralvotia.pluginsystem.Players;

public class StrengthChangeEvent {
	private final String playername;
	private final int strength;
	private boolean cancelled = false;
	
	public StrengthChangeEvent(String playername, int strength) {
		this.playername = playername;
		this.strength = strength;
	}
	
	public Player getPlayer() {
		return Players.getPlayer(playername);
	}
	
	public int getNewStrength() {
		return strength;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
