/*
 * Describes damage to a named player, with the amount, a DamageCause and two optional attackers:
 * an entity ID and a player name. Each getter looks up its target in Entities or Players at call
 * time. Handlers may set cancelled, which starts false.
 */
package com.ralvotia.pluginsystem.events;

import com.ralvotia.pluginsystem.Player;
import com.ralvotia.pluginsystem.Players;
import com.ralvotia.pluginsystem.entity.Entities;
import com.ralvotia.pluginsystem.entity.Entity;

public class PlayerDamageEvent {
	private final String playername;
	private final int damage;
	public static enum DamageCause {
		ENTITY_ATTACK,
		PLAYER_ATTACK,
		VOID,
		LAVA,
	}
	private final DamageCause cause;
	private final int entityAttacker;
	private final String playerAttacker;
	private boolean cancelled = false;
	
	public PlayerDamageEvent(String playername, int damage, DamageCause cause, int entityAttacker, String playerAttacker)  {
		this.playername = playername;
		this.damage = damage;
		this.cause = cause;
		this.entityAttacker = entityAttacker;
		this.playerAttacker = playerAttacker;
	}
	
	public Player getPlayer() {
		return Players.getPlayer(playername);
	}
	
	public int getDamageAmount() {
		return damage;
	}
	
	public DamageCause getDamageCause() {
		return cause; 
	}
	
	/**
	 * An entityAttacker of 0 means no attacking entity and returns null, so ID 0 is never resolved
	 * through Entities here.
	 */
	public Entity getAttackerEntity() {
		if (entityAttacker != 0) {
			return Entities.getEntity(entityAttacker);
		}
		else {
			return null;
		}
	}
	
	/**
	 * An empty name returns null. playerAttacker must not be null, or isEmpty throws
	 * NullPointerException.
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
