/*
 * Carries a player name and a heal amount, and lets handlers set cancelled, which starts false.
 * The player is looked up through Players on each getPlayer call rather than stored.
 */
package com.ralvotia.pluginsystem.events;

import com.ralvotia.pluginsystem.Player;
import com.ralvotia.pluginsystem.Players;

public class PlayerHealEvent {
	private final String playername;
	private final int healAmount;
	private boolean cancelled = false;
	
	public PlayerHealEvent(String playername, int healAmount) {
		this.playername = playername;
		this.healAmount = healAmount;
	}
	
	public Player getPlayer() {
		return Players.getPlayer(playername);
	}
	
	public int getHealAmount() {
		return healAmount;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
