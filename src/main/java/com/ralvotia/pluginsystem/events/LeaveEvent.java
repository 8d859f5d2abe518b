/*
 * Records a player leaving, whether it was a kick, and a kick reason string. All three are stored
 * as passed, with no check linking kickreason to kicked; the event has no cancel flag.
 */
package com.ralvotia.pluginsystem.events;

import com.ralvotia.pluginsystem.Player;
import com.ralvotia.pluginsystem.Players;

public class LeaveEvent {
	private final String playername;
	private final boolean kicked;
	private final String kickreason;
	
	public LeaveEvent(String playername, boolean kicked, String kickreason) {
		this.playername = playername;
		this.kicked = kicked;
		this.kickreason = kickreason;
	}
	
	public Player getPlayer() {
		return Players.getPlayer(playername);
	}
	
	public boolean isKick() {
		return kicked;
	}
	
	public String getKickReason() {
		return kickreason;
	}
}
