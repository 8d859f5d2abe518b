/*
 * Reports an entity's movement as two doubles, movedX and movedY, plus a cancelled flag that
 * starts false. The entity is kept only as an ID and is looked up through Entities on each
 * getEntity call.
 */
package com.ralvotia.pluginsystem.events;

import com.ralvotia.pluginsystem.entity.Entities;
import com.ralvotia.pluginsystem.entity.Entity;

public class EntityMoveEvent {
	private final int entityID;
	private final double movedX, movedY;
	private boolean cancelled = false;
	
	public EntityMoveEvent(int entityID, double movedX, double movedY) {
		this.entityID = entityID;
		this.movedX = movedX;
		this.movedY = movedY;
	}
	
	public Entity getEntity() {
		return Entities.getEntity(entityID);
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
