/*
 * Carries one player's block placement at integer x, y, with the endDimension flag and the placed
 * Block. Handlers may change cancelled, which starts false, and canbuild, which starts true. Like
 * the break event, it only stores these flags and applies neither itself.
 */
package com.ralvotia.pluginsystem.events;

import com.ralvotia.pluginsystem.Block;
import com.ralvotia.pluginsystem.Player;
import com.ralvotia.pluginsystem.Players;

public class BlockPlaceEvent {
	private final String playername;
	private final int x;
	private final int y;
	private final boolean endDimension;
	private final Block block;
	private boolean cancelled = false;
	private boolean canbuild = true;
	
	public BlockPlaceEvent(String playername, int x, int y, boolean endDimension, Block block) {
		this.playername = playername;
		this.x = x;
		this.y = y;
		this.endDimension = endDimension;
		this.block = block;
	}
	
	/**
	 * Resolves the stored name through Players on each call; no Player object is kept in the
	 * event.
	 */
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
	
	public Block getPlacedBlock() {
		return block;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
	
	public boolean canBuild() {
		return canbuild;
	}
	
	/**
	 * Independent of setCancelled, so a handler can set either flag without the other.
	 */
	public void setBuild(boolean canbuild) {
		this.canbuild = canbuild;
	}
}
