/*
 * Entity subtype that Entities.getEntity returns when a record's bossType is cowTile.
 */
package com.ralvotia.pluginsystem.entity;

public class Cow extends Entity {

	protected Cow(int entityId) {
		super(entityId);
	}
}
