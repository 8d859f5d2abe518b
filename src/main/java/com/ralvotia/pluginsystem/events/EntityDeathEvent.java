/*
 * Records an entity's death by integer ID, with a DeathCause and the killer player's name. It has
 * no cancel flag, so handlers can only observe it.
 */
package com.ralvotia.pluginsystem.events;

import com.ralvotia.pluginsystem.Player;
import com.ralvotia.pluginsystem.Players;
import com.ralvotia.pluginsystem.entity.Entities;
import com.ralvotia.pluginsystem.entity.Entity;

public class EntityDeathEvent {
	private final int entityID;
	/**
	 * Adds UNKNOWN on top of the three causes that EntityDamageEvent offers.
	 */
	public static enum DeathCause {
		PLAYER_ATTACK,
		VOID,
		LAVA,
		UNKNOWN
	}
	private final DeathCause cause;
	private final String playerKiller;
	
	public EntityDeathEvent(int entityID, DeathCause cause, String playerKiller)  {
		this.entityID = entityID;
		this.cause = cause;
		this.playerKiller = playerKiller;
	}
	
	public Entity getEntity() {
		return Entities.getEntity(entityID);
	}
	
	public DeathCause getDeathCause() {
		return cause; 
	}
	
	/**
	 * An empty killer name gives null; the name must not be null, or isEmpty throws.
	 */
	public Player getKillerPlayer() {
		if (!playerKiller.isEmpty()) {
			return Players.getPlayer(playerKiller);
		}
		else {
			return null;
		}
	}
}
