/*
 * Describes an entity teleport with the entity ID, a TeleportCause, the doubles teleportX and
 * teleportY, and a boolean dimension flag. Handlers may set cancelled, which starts false. The
 * entity is resolved through Entities on each getEntity call.
 */
package com.ralvotia.pluginsystem.events;

import com.ralvotia.pluginsystem.entity.Entities;
import com.ralvotia.pluginsystem.entity.Entity;

public class EntityTeleportEvent {
	private final int entityID;
	/**
	 * Has two causes, VOID and PLUGIN. PlayerTeleportEvent declares its own enum with COMMAND in
	 * place of VOID, so values from the two enums are not interchangeable.
	 */
	public static enum TeleportCause {
		VOID,
		PLUGIN,
	}
	private final TeleportCause cause;
	private final double teleportX, teleportY;
	private final boolean teleportDimension;
	private boolean cancelled = false;
	
	public EntityTeleportEvent(int entityID, TeleportCause cause, double teleportX, double teleportY, boolean teleportDimension) {
		this.entityID = entityID;
		this.cause = cause;
		this.teleportX = teleportX;
		this.teleportY = teleportY;
		this.teleportDimension = teleportDimension;
	}
	
	public Entity getEntity() {
		return Entities.getEntity(entityID);
	}
	
	public TeleportCause getTeleportCause() {
		return cause;
	}
	
	public double getTeleportX() {
		return teleportX;
	}
	
	public double getTeleportY() {
		return teleportY;
	}
	
	/**
	 * Returns the boolean dimension flag passed to the constructor, in the same form as
	 * getDimension on the other events.
	 */
	public boolean getTeleportDimension() {
		return teleportDimension;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
