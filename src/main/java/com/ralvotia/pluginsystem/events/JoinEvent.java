/*
 * Holds only a player name, resolves it through Players when getPlayer is called, and cannot be
 * cancelled.
 */
package com.ralvotia.pluginsystem.events;

import com.ralvotia.pluginsystem.Player;
import com.ralvotia.pluginsystem.Players;

public class JoinEvent {
	private final String playername;
	
	public JoinEvent(String playername) {
		this.playername = playername;
	}
	
	public Player getPlayer() {
		return Players.getPlayer(playername);
	}
}
