/*
 * Links each type constant to its Entity subclass, which Entity.getEntityType matches against a
 * handle's runtime class.
 */
package com.ralvotia.pluginsystem.entity;

public enum EntityTypes {
	/**
	 * UNKNOWN maps to plain Entity, and Entities.spawnEntity throws IllegalStateException for it.
	 */
	UNKNOWN(Entity.class),SLIME(Slime.class),COW(Cow.class),END_BOSS(EndBoss.class),SHEEP(Sheep.class),PIG(Pig.class),CORRUPTION_BOSS(CorruptionBoss.class);
	private Class<? extends Entity> entityClass;
	private EntityTypes(Class<? extends Entity> entityClass) {
		this.entityClass = entityClass;
	}
	public final Class<? extends Entity> getEntityClass() {
		return this.entityClass;
	}
}
