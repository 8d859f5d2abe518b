/*
 * Reports a fluid Block flowing at integer x, y under the endDimension flag. Unlike the block
 * events it carries no player name. Handlers may set cancelled, which starts false, and the class
 * only stores it.
 */
package com.ralvotia.pluginsystem.events;

import com.ralvotia.pluginsystem.Block;

public class FluidFlowEvent {
	private final int x;
	private final int y;
	private final boolean endDimension;
	private final Block fluid;
	private boolean cancelled = false;
	
	public FluidFlowEvent(int x, int y, boolean endDimension, Block fluid) {
		this.x = x;
		this.y = y;
		this.endDimension = endDimension;
		this.fluid = fluid;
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
	
	public Block getFluid() {
		return fluid;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
