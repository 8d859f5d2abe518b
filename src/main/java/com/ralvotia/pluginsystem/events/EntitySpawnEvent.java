/*
 * Identifies the spawned entity by ID only and resolves it through Entities when getEntity is
 * called. It offers no cancel flag.
 */
package com.ralvotia.pluginsystem.events;

import com.ralvotia.pluginsystem.entity.Entities;
import com.ralvotia.pluginsystem.entity.Entity;

public class EntitySpawnEvent {
	private final int entityID;
	
	public EntitySpawnEvent(int entityID) {
		this.entityID = entityID;
	}
	
	public Entity getEntity() {
		return Entities.getEntity(entityID);
	}
}
