/*
 * Records a player's death with a DeathCause and two optional killers, an entity ID and a player
 * name. There is no cancel flag, so handlers only read it.
 */
package com.ralvotia.pluginsystem.events;

import com.ralvotia.pluginsystem.Player;
import com.ralvotia.pluginsystem.Players;
import com.ralvotia.pluginsystem.entity.Entities;
import com.ralvotia.pluginsystem.entity.Entity;

public class PlayerDeathEvent {
	private final String playername;
	public static enum DeathCause {
		ENTITY_ATTACK,
		PLAYER_ATTACK,
		VOID,
		LAVA,
		UNKNOWN
	}
	private final DeathCause cause;
	private final int entityKiller;
	private final String playerKiller;
	
	public PlayerDeathEvent(String playername, DeathCause cause, int entityKiller, String playerKiller)  {
		this.playername = playername;
		this.cause = cause;
		this.entityKiller = entityKiller;
		this.playerKiller = playerKiller;
	}
	
	public Player getPlayer() {
		return Players.getPlayer(playername);
	}
	
	public DeathCause getDeathCause() {
		return cause; 
	}
	
	/**
	 * An ID of 0 stands for no killing entity and returns null without a lookup.
	 */
	public Entity getKillerEntity() {
		if (entityKiller != 0) {
			return Entities.getEntity(entityKiller);
		}
		else {
			return null;
		}
	}
	
	/**
	 * An empty name means no killing player and returns null; a null name would throw from
	 * isEmpty.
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
