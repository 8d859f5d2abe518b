/*
 * Entity subtype that Entities.getEntity returns when a record's bossType is sheepTile.
 */
package com.ralvotia.pluginsystem.entity;

public class Sheep extends Entity {

	protected Sheep(int entityId) {
		super(entityId);
	}
}
