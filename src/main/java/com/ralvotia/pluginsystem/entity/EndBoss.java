package com.ralvotia.pluginsystem.entity;

import com.ralvotia.cube2d.server.PlayerManager;
import com.ralvotia.pluginsystem.Player;

public class EndBoss extends Entity {

	/**
	 * Protected, so plugins get instances only through Entities.getEntity or Entities.spawnEntity.
	 */
	protected EndBoss(int entityId) {
		super(entityId);
	}
	/**
	 * Get the player that the boss is currently targeting
	 * 
	 * @return The target of the boss
	 * */
	public Player getTarget() {
		// The lookup uses this boss's own entity ID, so the result depends on how the player
		// manager maps entity IDs to players.
		return PlayerManager.getPlayerByEntityId(this.entityID);
	}
}
