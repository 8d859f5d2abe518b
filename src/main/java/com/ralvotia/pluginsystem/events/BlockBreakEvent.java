/*
 * Carries one player's block break at integer x, y, with the endDimension flag and the broken
 * Block, to event handlers. Handlers may change two flags: cancelled, which starts false, and
 * canbuild, which starts true. The class itself acts on neither flag; it only stores them for
 * whoever reads them back.
 */
package com.ralvotia.pluginsystem.events;

import com.ralvotia.pluginsystem.Block;
import com.ralvotia.pluginsystem.Player;
import com.ralvotia.pluginsystem.Players;

public class BlockBreakEvent {
	private final String playername;
	private final int x;
	private final int y;
	private final boolean endDimension;
	private final Block block;
	private boolean cancelled = false;
	private boolean canbuild = true;
	
	public BlockBreakEvent(String playername, int x, int y, boolean endDimension, Block block) {
		this.playername = playername;
		this.x = x;
		this.y = y;
		this.endDimension = endDimension;
		this.block = block;
	}
	
	/**
	 * Looks the player up by the stored name on every call rather than holding a Player reference,
	 * so the result reflects Players at call time.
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
	
	public Block getBrokenBlock() {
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
	 * Stores the value handlers want canBuild to report; it leaves cancelled untouched, so the two
	 * flags are independent.
	 */
	public void setBuild(boolean canbuild) {
		this.canbuild = canbuild;
	}
}
