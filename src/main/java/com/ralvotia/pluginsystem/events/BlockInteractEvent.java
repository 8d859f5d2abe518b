/*
 * Describes a player interacting with a Block at integer x, y under the endDimension flag, and
 * gives handlers a cancelled flag that starts false. Unlike the break and place events it has no
 * canbuild flag, and its block getter is named getBlock.
 */
package com.ralvotia.pluginsystem.events;

import com.ralvotia.pluginsystem.Block;
import com.ralvotia.pluginsystem.Player;
import com.ralvotia.pluginsystem.Players;

public class BlockInteractEvent {
	private final String playername;
	private final int x;
	private final int y;
	private final boolean endDimension;
	private final Block block;
	private boolean cancelled = false;
	
	public BlockInteractEvent(String playername, int x, int y, boolean endDimension, Block block) {
		this.playername = playername;
		this.x = x;
		this.y = y;
		this.endDimension = endDimension;
		this.block = block;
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
	
	/**
	 * Returns the raw endDimension boolean, not a dimension object.
	 */
	public boolean getDimension() {
		return endDimension;
	}
	
	public Block getBlock() {
		return block;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
