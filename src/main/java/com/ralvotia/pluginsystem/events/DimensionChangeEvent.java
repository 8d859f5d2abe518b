/*
 * Names the player and carries an endDimension flag. It has no cancel flag, so handlers can only
 * read it, and the player is resolved through Players on each getPlayer call.
 */
package com.ralvotia.pluginsystem.events;

import com.ralvotia.pluginsystem.Player;
import com.ralvotia.pluginsystem.Players;

public class DimensionChangeEvent {
	private final String player;
	private final boolean endDimension;
	
	public DimensionChangeEvent (String player, boolean endDimension) {
		this.player = player;
		this.endDimension = endDimension;
	}
	
	public Player getPlayer() {
		return Players.getPlayer(player);
	}
	
	public boolean getDimension() {
		return endDimension;
	}
}
