/*
 * Carries a player name and the isRegister flag exactly as passed, with no cancel flag. The player
 * is resolved through Players on each getPlayer call.
 */
package com.ralvotia.pluginsystem.events;

import com.ralvotia.pluginsystem.Player;
import com.ralvotia.pluginsystem.Players;

public class LoginEvent {
	private final String playername;
	private final boolean isRegister;
	
	public LoginEvent(String playername, boolean isRegister) {
		this.playername = playername;
		this.isRegister = isRegister;
	}
	
	public Player getPlayer() {
		return Players.getPlayer(playername);
	}
	
	public boolean isRegister() {
		return isRegister;
	}
}
