/*
 * Entity subtype that Entities.getEntity returns when a record's bossType is slimeTile.
 */
package com.ralvotia.pluginsystem.entity;

public class Slime extends Entity {

	protected Slime(int entityId) {
		super(entityId);
	}

}
