/*
 * Describes a player teleport with the player name, a TeleportCause, the doubles teleportX and
 * teleportY, and a boolean dimension flag. Handlers may set cancelled, which starts false. The
 * player is resolved through Players on each call.
 */
package com.ralvotia.pluginsystem.events;

import com.ralvotia.pluginsystem.Player;
import com.ralvotia.pluginsystem.Players;

public class PlayerTeleportEvent {
	private final String playername;
	/**
	 * Has two causes, COMMAND and PLUGIN. It is a separate enum from
	 * EntityTeleportEvent.TeleportCause, which has VOID instead of COMMAND.
	 */
	public static enum TeleportCause {
		COMMAND,
		PLUGIN,
	}
	private final TeleportCause cause;
	private final double teleportX, teleportY;
	private final boolean teleportDimension;
	private boolean cancelled = false;
	
	public PlayerTeleportEvent(String playername, TeleportCause cause, double teleportX, double teleportY, boolean teleportDimension) {
		this.playername = playername;
		this.cause = cause;
		this.teleportX = teleportX;
		this.teleportY = teleportY;
		this.teleportDimension = teleportDimension;
	}
	
	public Player getPlayer() {
		return Players.getPlayer(playername);
	}
	
	public TeleportCause getTeleportCause() {
		return cause;
	}
	
	public double getTeleportX() {
		return teleportX;
	}
	
	public double getTeleportY() {
		return teleportY;
	}
	
	/**
	 * Returns the boolean dimension flag passed to the constructor, not a dimension object.
	 */
	public boolean getTeleportDimension() {
		return teleportDimension;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
