/*
 * Entity subtype that Entities.getEntity returns when a record's bossType is pigTile.
 */
package com.ralvotia.pluginsystem.entity;

public class Pig extends Entity {

	protected Pig(int entityId) {
		super(entityId);
	}
}
