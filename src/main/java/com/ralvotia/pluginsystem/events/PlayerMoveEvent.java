/*
 * Reports a player's movement as the doubles movedX and movedY, plus a cancelled flag that starts
 * false. The player is kept as a name and resolved through Players on each getPlayer call.
 */
package com.ralvotia.pluginsystem.events;

import com.ralvotia.pluginsystem.Player;
import com.ralvotia.pluginsystem.Players;

public class PlayerMoveEvent {
	private final String playername;
	private final double movedX, movedY;
	private boolean cancelled = false;
	
	public PlayerMoveEvent(String playername, double movedX, double movedY) {
		this.playername = playername;
		this.movedX = movedX;
		this.movedY = movedY;
	}
	
	public Player getPlayer() {
		return Players.getPlayer(playername);
	}
	
	public double getMovedX() {
		return movedX;
	}
	
	public double getMovedY() {
		return movedY;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
