package com.ralvotia.cube2d.server;

import com.ralvotia.pluginsystem.events.PlayerDeathEvent.DeathCause;

import java.net.InetAddress;

/**
 * 
 * For handling Player deaths and other death related methods
 */
public final class DeathHandler {

	// messages for death types
	private static String[] deathMessages = new String[] {" died.", " was killed by End Boss.", " fell into lava.", " fell into the void.", " was killed by Corruption Boss.", " was killed by %attacker%."};
	// the plugin death cause of each death type
	private static DeathCause[] deathCauses = new DeathCause[] {DeathCause.UNKNOWN, DeathCause.ENTITY_ATTACK, DeathCause.LAVA, DeathCause.VOID, DeathCause.ENTITY_ATTACK, DeathCause.PLAYER_ATTACK};

	/**
	 * Method Handles when a Player dies and sends the Player back to the Spawn
	 * with certain settings cleared/Set
	 */
	public static void handleDeath(Client plr) {
		// Unauthenticated clients are left untouched. The respawn row scans the middle column from
		// row 0 down to the first non-air cell and stands two rows above it. For example, a
		// surface at row 40 gives row 38, and an all-air column leaves row 0.
		if (plr.authenticated) {
			int tx = 0;
			for (int xx = 0; xx < World.worldHeight; xx++) {
				if (Component.world.overworldCells[World.worldWidth/2][xx].coords != Blocks.AIR) {
					tx = xx-2;
					break;
				}
			}
			// The death notice and the position update fail independently, and the state reset
			// below runs either way.
			try {
				Component.send("!~~Death~~!", InetAddress.getByName(plr.ip), plr.port);
			} catch (Exception error) {
			}
			try {
				Component.updatePosition(0.0, tx * Blocks.TILE_SIZE, plr);
			} catch (Exception error) {
			}
			for (int i = 0; i < plr.itemCounts.length; i++) {
				plr.items[i].coords = Blocks.AIR;
				plr.itemCounts[i] = 0;
			}
			plr.strength = 0;
			plr.health = 100;
			plr.positionX = 0;
			plr.positionY = tx * Blocks.TILE_SIZE;
			plr.touchedLava = false;
			plr.inLava = false;
			plr.signInEnd = false;
			// priority indexes both deathCauses and deathMessages, so the two arrays must stay in
			// the same order. An out-of-range value gives UNKNOWN and no broadcast.
			DeathCause cause = plr.priority >= 0 && plr.priority < deathCauses.length ? deathCauses[plr.priority] : DeathCause.UNKNOWN;
			// The attacker id is sent only for entity attacks and the name only for player
			// attacks; otherwise they are 0 and "".
			EventDispatcher.dispatchPlayerDeath(plr.username, cause, cause == DeathCause.ENTITY_ATTACK ? plr.lastAttackerId : 0, cause == DeathCause.PLAYER_ATTACK ? plr.attackerName : "");
			try {
				if (plr.priority >= 0 && plr.priority < deathMessages.length) {
					Component.broadcast("!~~Msg~~! " + plr.username + deathMessages[plr.priority].replaceAll("%attacker%", plr.attackerName));
				}
			} catch (Exception error) {
			}
		}
	}

	/**
	 * When called, it heals the Player (Max of 100 HP)
	 */
	public static void heal(int heal, Client plr) {
		// Heals only below full health and caps the result, so 90 + 20 gives 100.
		if (plr.health < 100) {
			plr.health = Math.min(100, plr.health + heal);
			try {
				Component.send("!~~HealthSet~~! " + plr.health, InetAddress.getByName(plr.ip), plr.port);
			} catch (Exception error) {
			}
		}
	}
	/**
	 * Deals an amount of Damage and cause of it to a specific Player
	 * @param damage Amount of Damage of the attack (ex. if 20, 20% Health taken away)
	 * @param cause Death Cause or 'Priority' of the attack 
	 * @param plr Player being dealt damage
	 */
	public static void hurt(int damage, int cause, Client plr) {
		// Ignored once health is 0, so priority keeps the cause of the hit that reached zero.
		// Overkill is clamped, so 15 - 20 gives 0.
		if (plr.health > 0) {
			plr.health -= damage;
			plr.priority = cause;
			if (plr.health < 0) {
				plr.health = 0;
			}
			try {
				Component.send("!~~HealthSet~~! " + plr.health, InetAddress.getByName(plr.ip), plr.port);
			} catch (Exception error) {
			}
		}
	}
}
