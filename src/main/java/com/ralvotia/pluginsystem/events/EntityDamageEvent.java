/*
 * Describes damage to an entity identified by an integer ID, with the amount, a DamageCause and
 * the name of an attacking player, if any. Getters resolve the entity and the player through
 * Entities and Players on each call. Handlers may set cancelled, which starts false.
 */
package com.ralvotia.pluginsystem.events;

import com.ralvotia.pluginsystem.Player;
import com.ralvotia.pluginsystem.Players;
import com.ralvotia.pluginsystem.entity.Entities;
import com.ralvotia.pluginsystem.entity.Entity;

public class EntityDamageEvent {
	private final int entityID;
	private final int damage;
	/**
	 * Has three causes; unlike PlayerDamageEvent there is no entity-attack cause here.
	 */
	public static enum DamageCause {
		PLAYER_ATTACK,
		VOID,
		LAVA,
	}
	private final DamageCause cause;
	private final String playerAttacker;
	private boolean cancelled = false;
	
	public EntityDamageEvent(int entityID, int damage, DamageCause cause, String playerAttacker)  {
		this.entityID = entityID;
		this.damage = damage;
		this.cause = cause;
		this.playerAttacker = playerAttacker;
	}
	
	public Entity getEntity() {
		return Entities.getEntity(entityID);
	}
	
	public int getDamageAmount() {
		return damage;
	}
	
	public DamageCause getDamageCause() {
		return cause; 
	}
	
	/**
	 * An empty name returns null without a lookup, so callers pass "" when no player attacked. A
	 * null name would make isEmpty throw NullPointerException.
	 */
	public Player getAttackerPlayer() {
		if (!playerAttacker.isEmpty()) {
			return Players.getPlayer(playerAttacker);
		}
		else {
			return null;
		}
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
