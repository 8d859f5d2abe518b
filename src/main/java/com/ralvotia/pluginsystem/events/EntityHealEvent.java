/*
 * Carries an entity ID and a heal amount, and lets handlers set cancelled, which starts false.
 * getEntity resolves the ID through Entities on each call rather than holding an Entity.
 */
package com.ralvotia.pluginsystem.events;

import com.ralvotia.pluginsystem.entity.Entities;
import com.ralvotia.pluginsystem.entity.Entity;

public class EntityHealEvent {
	private final int entityID;
	private final int healAmount;
	private boolean cancelled = false;
	
	public EntityHealEvent(int entityID, int healAmount) {
		this.entityID = entityID;
		this.healAmount = healAmount;
	}
	
	public Entity getEntity() {
		return Entities.getEntity(entityID);
	}
	
	public int getHealAmount() {
		return healAmount;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
