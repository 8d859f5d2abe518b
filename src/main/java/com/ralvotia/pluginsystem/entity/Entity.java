package com.ralvotia.pluginsystem.entity;

import com.ralvotia.cube2d.server.ServerWorld;

/**
 * A handle holding only an ID; every getter searches Component.entities for a live record, so data is
 * always current and a removed entity throws.
 */
public class Entity {
	protected int entityID;
	protected Entity(int entityID){
		this.entityID = entityID;
	}
	/**
	 * Get the type of entity present
	 * @return The type of entity based on the "EntityTypes" enum, <b>not the entity type name</b>
	 * */
	public EntityTypes getEntityType() {
		for (EntityTypes e:EntityTypes.values()) {
			// Uses exact class equality, so a plain Entity maps to UNKNOWN and a subclass must
			// have its own enum entry.
			if (e.getEntityClass() == getClass()) {
				return e;
			}
		}
		return null; // Should not happen
	}
	/**
	 * Check whether the entity is alive or not
	 * @return Whether the entity is alive or not
	 * */
	public boolean isAlive() {
		int id = entityID;
		for (int i = 0;i<com.ralvotia.cube2d.server.Component.entities.size();i++) {
			if (id == com.ralvotia.cube2d.server.Component.entities.get(i).entityId) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Get the entity ID of the entity. The entity must be alive
	 * @return The entity ID of the entity
	 * @throws IllegalStateException If the entity is not alive
	 * */
	public int getID() {
		int id = entityID;
		for (int i = 0;i<com.ralvotia.cube2d.server.Component.entities.size();i++) {
			if (id == com.ralvotia.cube2d.server.Component.entities.get(i).entityId) {
				return com.ralvotia.cube2d.server.Component.entities.get(i).entityId;
			}
		}
		throw new IllegalStateException("Cannot get entity ID from entity as they are not alive");
	}
	/**
	 * Get the X coordinate of the entity. The entity must be alive
	 * @return The X coordinate of the entity
	 * @throws IllegalStateException If the entity is not alive
	 * */
	public double getX() {
		int id = entityID;
		for (int i = 0;i<com.ralvotia.cube2d.server.Component.entities.size();i++) {
			if (id == com.ralvotia.cube2d.server.Component.entities.get(i).entityId) {
				// Inverse of the spawn conversion: pixels divided by 20, then shifted by half the
				// world width. Example: pixel x 20+worldWidth/2*20 returns 1.0.
				return com.ralvotia.cube2d.server.Component.entities.get(i).x/20.0-ServerWorld.worldWidth/2;
			}
		}
		throw new IllegalStateException("Cannot get position X from entity as they are not alive");
	}
	/**
	 * Get the Y coordinate of the entity. The entity must be alive
	 * @return The Y coordinate of the entity
	 * @throws IllegalStateException If the entity is not alive
	 * */
	public double getY() {
		int id = entityID;
		for (int i = 0;i<com.ralvotia.cube2d.server.Component.entities.size();i++) {
			if (id == com.ralvotia.cube2d.server.Component.entities.get(i).entityId) {
				// Flips the pixel y axis so larger values are higher up. Example: pixel y 40
				// returns worldHeight-2.
				return ServerWorld.worldHeight-com.ralvotia.cube2d.server.Component.entities.get(i).y/20.0;
			}
		}
		throw new IllegalStateException("Cannot get position Y from entity as they are not alive");
	}
	/**
	 * Get the width of the entity. The entity must be alive
	 * @return The width of the entity
	 * @throws IllegalStateException If the entity is not alive
	 * */
	public double getWidth() {
		int id = entityID;
		for (int i = 0;i<com.ralvotia.cube2d.server.Component.entities.size();i++) {
			if (id == com.ralvotia.cube2d.server.Component.entities.get(i).entityId) {
				// Size in tiles, 20 pixels each; a cow spawned at tileSize*2 reports its pixel
				// width divided by 20.
				return com.ralvotia.cube2d.server.Component.entities.get(i).width/20.0;
			}
		}
		// The message names position X even though this reads the width.
		throw new IllegalStateException("Cannot get position X from entity as they are not alive");
	}
	/**
	 * Get the height of the entity. The entity must be alive
	 * @return The height of the entity
	 * @throws IllegalStateException If the entity is not alive
	 * */
	public double getHeight() {
		int id = entityID;
		for (int i = 0;i<com.ralvotia.cube2d.server.Component.entities.size();i++) {
			if (id == com.ralvotia.cube2d.server.Component.entities.get(i).entityId) {
				return com.ralvotia.cube2d.server.Component.entities.get(i).height/20.0;
			}
		}
		// The message names position Y even though this reads the height.
		throw new IllegalStateException("Cannot get position Y from entity as they are not alive");
	}
	/**
	 * Get the dimension of the entity. The entity must be alive
	 * @return True for the end, false for the overworld
	 * @throws IllegalStateException If the entity is not alive
	 * */
	public boolean isInEnd() {
		int id = entityID;
		for (int i = 0;i<com.ralvotia.cube2d.server.Component.entities.size();i++) {
			if (id == com.ralvotia.cube2d.server.Component.entities.get(i).entityId) {
				// The stored field is named inUnderworld, but a true value here means the end.
				return com.ralvotia.cube2d.server.Component.entities.get(i).inUnderworld;
			}
		}
		throw new IllegalStateException("Cannot get dimension from entity as they are not alive");
	}
	/**
	 * Set the position of the entity. The entity <b>must</b> be alive
	 * @param x The x to set
	 * @param y The y to set
	 * @param end True for the end, false for the overworld
	 * @throws IllegalStateException If the entity is not alive
	 * */
	public void setPos(double x, double y, boolean end) {
		// Only queues the move; the record keeps its old position until something acts on
		// teleportPending, so getX and getY right after this still show the old place.
		boolean success = false;
		int id = this.entityID;
		double posx = x;
		double posy = y;
		boolean dimension = end;
		for (int i = 0;i<com.ralvotia.cube2d.server.Component.entities.size();i++) {
			if (id == com.ralvotia.cube2d.server.Component.entities.get(i).entityId) {
				success = true;
				com.ralvotia.cube2d.server.Component.entities.get(i).teleportPending = true;
				// Stored as given in plugin coordinates, with no conversion to pixels, unlike
				// spawnEntity.
				com.ralvotia.cube2d.server.Component.entities.get(i).teleportX = posx;
				com.ralvotia.cube2d.server.Component.entities.get(i).teleportY = posy;
				com.ralvotia.cube2d.server.Component.entities.get(i).teleportUnderworld = dimension;
				break;
			}
		}
		if (!success) {
			throw new IllegalStateException("Cannot set position for entity as they are not alive");
		}
	}
	/**
	 * Get the maximum health of the entity. The entity must be alive
	 * @return The maximum health of the entity
	 * @throws IllegalStateException If the entity is not alive
	 * */
	public int getMaximumHealth() {
		int id = entityID;
		for (int i = 0;i<com.ralvotia.cube2d.server.Component.entities.size();i++) {
			if (id == com.ralvotia.cube2d.server.Component.entities.get(i).entityId) {
				return com.ralvotia.cube2d.server.Component.entities.get(i).maxHealth;
			}
		}
		throw new IllegalStateException("Cannot get maximum health from entity as they are not alive");
	}
	/**
	 * Get the health of the entity. The entity must be alive
	 * @return The health of the entity
	 * @throws IllegalStateException If the entity is not alive
	 * */
	public int getHealth() {
		int id = entityID;
		for (int i = 0;i<com.ralvotia.cube2d.server.Component.entities.size();i++) {
			if (id == com.ralvotia.cube2d.server.Component.entities.get(i).entityId) {
				return com.ralvotia.cube2d.server.Component.entities.get(i).health;
			}
		}
		throw new IllegalStateException("Cannot get health from entity as they are not alive");
	}
	/**
	 * Set the health of the entity. The entity must be alive
	 * @param health The value to set to
	 * @throws IllegalStateException If the entity is not alive
	 * */
	public void setHealth(int health) {
		boolean success = false;
		int id = entityID;
		int h = health;
		for (int i = 0;i<com.ralvotia.cube2d.server.Component.entities.size();i++) {
			if (id == com.ralvotia.cube2d.server.Component.entities.get(i).entityId) {
				success = true;
				// Clamps to the range 0..maxHealth. Example: with maxHealth 10, -5 becomes 0 and
				// 15 becomes 10.
				com.ralvotia.cube2d.server.Component.entities.get(i).health = h<0?0:h>com.ralvotia.cube2d.server.Component.entities.get(i).maxHealth?com.ralvotia.cube2d.server.Component.entities.get(i).maxHealth:h;
				// Reaching zero sets the death cause to -1; any other value keeps the existing
				// cause.
				com.ralvotia.cube2d.server.Component.entities.get(i).deathCause = com.ralvotia.cube2d.server.Component.entities.get(i).health == 0?-1:com.ralvotia.cube2d.server.Component.entities.get(i).deathCause;
				break;
			}
		}
		if (!success) {
			throw new IllegalStateException("Cannot set health for entity as they are not alive");
		}
	}
	/**
	 * Remove the entity from the server. The entity <b>must</b> be alive
	 * @throws IllegalStateException If the entity is not alive
	 * */
	public void remove() {
		boolean success = false;
		int id = entityID;
		for (int i = 0;i<com.ralvotia.cube2d.server.Component.entities.size();i++) {
			if (id == com.ralvotia.cube2d.server.Component.entities.get(i).entityId) {
				success = true;
				// Only marks the record dead; it stays in Component.entities, so isAlive may still report
				// true until the record is taken out.
				com.ralvotia.cube2d.server.Component.entities.get(i).dead = true;
				break;
			}
		}
		if (!success) {
			throw new IllegalStateException("Cannot remove entity as they are not alive");
		}
	}
}
