package com.ralvotia.pluginsystem.entity;

import com.ralvotia.cube2d.server.Blocks;
import com.ralvotia.cube2d.server.Component;
import com.ralvotia.cube2d.server.PlayerManager;
import com.ralvotia.cube2d.server.ServerWorld;

import java.util.ArrayList;
import java.util.Random;

public class Entities {
	/**
	 * Static helpers only; the private constructor blocks instantiation.
	 */
	private Entities() {
	}
	/**
	 * The end flag picks the dimension: true for the end, false for the overworld.
	 */
	public static ArrayList<Entity> getAliveEntities(boolean end) {
		return PlayerManager.getEntities(end);
	}
	/**
	 * Get the amount of entities that are alive and in a certain dimension
	 * @param end Whether to get this information from end or from overworld. True for the end, false for the overworld
	 * @return The entity count in the dimension
	 * */
	public static int getEntityCount(boolean end) {
		return PlayerManager.getEntities(end).size();
	}
	/**
	 * Get the limit of entities that can exist in both the end and the overworld
	 * @return The limit of entities
	 * */
	public static int getEntityLimit() {
		// Fixed at 4 and shared by both dimensions; the exception messages in spawnEntity report
		// this value.
		return 4;
	}
	/**
	 * Check whether the entity limit is reached of a dimension
	 * @param end Whether to check from end or from overworld. True for the end, false for the overworld
	 * @return Whether the entity limit is reached or not
	 * */
	public static boolean isEntityLimitReached(boolean end) {
		// Counts through Component.world rather than getEntities, so the two sources must agree for
		// this check to match getEntityCount.
		if (com.ralvotia.cube2d.server.Component.world.countEntities(end)>=getEntityLimit()) {
			return true;
		}
		return false;
	}
	/**
	 * An ID with no live match, or whose tile matches none of the six types, still yields a plain
	 * Entity rather than null or an exception.
	 */
	public static Entity getEntity(int entityId) {
		EntityTypes isA = null;
		for (int i = 0;i<com.ralvotia.cube2d.server.Component.entities.size();i++) {
			if (entityId == com.ralvotia.cube2d.server.Component.entities.get(i).entityId) {
				// Maps the tile stored on the live record to a type; this chain and the branches
				// below must list the same tiles as spawnEntity.
				isA = com.ralvotia.cube2d.server.Component.entities.get(i).bossType == com.ralvotia.cube2d.server.Blocks.slimeTile?EntityTypes.SLIME:com.ralvotia.cube2d.server.Component.entities.get(i).bossType == com.ralvotia.cube2d.server.Blocks.cowTile?EntityTypes.COW:com.ralvotia.cube2d.server.Component.entities.get(i).bossType == com.ralvotia.cube2d.server.Blocks.endBossTile?EntityTypes.END_BOSS:com.ralvotia.cube2d.server.Component.entities.get(i).bossType == com.ralvotia.cube2d.server.Blocks.sheepTile?EntityTypes.SHEEP:com.ralvotia.cube2d.server.Component.entities.get(i).bossType == com.ralvotia.cube2d.server.Blocks.pigTile?EntityTypes.PIG:com.ralvotia.cube2d.server.Component.entities.get(i).bossType ==com.ralvotia.cube2d.server.Blocks.corruptionTile?EntityTypes.CORRUPTION_BOSS:null;
				// Stops at the first match, so if IDs repeat, the earliest record in the list
				// decides the type.
				break;
			}
		}
		if (isA == EntityTypes.SLIME) {
			return new Slime(entityId);
		}else if (isA == EntityTypes.COW) {
			return new Cow(entityId);
		}else if (isA == EntityTypes.END_BOSS) {
			return new EndBoss(entityId);
		}else if (isA == EntityTypes.SHEEP) {
			return new Sheep(entityId);
		}else if (isA == EntityTypes.PIG) {
			return new Pig(entityId);
		}else if (isA == EntityTypes.CORRUPTION_BOSS) {
			return new CorruptionBoss(entityId);
		}else {
			return new Entity(entityId);
		}
	}
	/**
	 * Spawn a entity in the world
	 * @param x The x of the entity to spawn
	 * @param y The y of the entity to spawn
	 * @param dimension True for end, false for overworld
	 * @param entity An entity type that can be found in the entity types enum
	 * @return The spawned entity
	 * @throws IllegalStateException When the entity limit of the server is reached/when entity type is "UNKNOWN"
	 * @throws IllegalArgumentException When entity is not valid(null)
	 * */
	public static Entity spawnEntity(double x,double y,boolean dimension,EntityTypes entity) {
		if (entity == null) 
			throw new IllegalArgumentException("entity cannot be null");
		// IDs are random ints with no uniqueness check, so two entities can share an ID and
		// lookups return the first match.
		int newId = new Random().nextInt();
		// UNKNOWN matches no branch and falls through to the final throw.
		if (entity == EntityTypes.SLIME) {
			// Plugin coordinates are in tiles, centred on x, with y counted up from the bottom;
			// they become pixels at 20 per tile. Example: x=1, y=worldHeight-2 gives pixel x
			// 20+worldWidth/2*20 and pixel y 40.
			if(!Component.world.spawnEntity((int) (x*20)+ServerWorld.worldWidth/2*20, (int) (-(y-ServerWorld.worldHeight)*20), Blocks.tileSize, Blocks.tileSize, Blocks.slimeTile, newId,dimension)) {
				throw new IllegalStateException("Cannot spawn "+entity.toString()+" as the entity limit of "+getEntityLimit()+" is reached");
			}else {
				// The returned wrapper is typed from the record just added under newId.
				return getEntity(newId);
			}
		}else if (entity == EntityTypes.COW) {
			// Cows, end bosses, sheep and pigs are two tiles square; slimes are one tile.
			if(!Component.world.spawnEntity((int) (x*20)+ServerWorld.worldWidth/2*20, (int) (-(y-ServerWorld.worldHeight)*20), Blocks.tileSize*2, Blocks.tileSize*2, Blocks.cowTile, newId,dimension)) {
				throw new IllegalStateException("Cannot spawn "+entity.toString()+" as the entity limit of "+getEntityLimit()+" is reached");
			}else {
				return getEntity(newId);
			}
		}else if (entity == EntityTypes.END_BOSS) {
			if(!Component.world.spawnEntity((int) (x*20)+ServerWorld.worldWidth/2*20, (int) (-(y-ServerWorld.worldHeight)*20), Blocks.tileSize*2, Blocks.tileSize*2, Blocks.endBossTile, newId,dimension)) {
				throw new IllegalStateException("Cannot spawn "+entity.toString()+" as the entity limit of "+getEntityLimit()+" is reached");
			}else {
				return getEntity(newId);
			}
		}else if (entity == EntityTypes.SHEEP) {
			if(!Component.world.spawnEntity((int) (x*20)+ServerWorld.worldWidth/2*20, (int) (-(y-ServerWorld.worldHeight)*20), Blocks.tileSize*2, Blocks.tileSize*2, Blocks.sheepTile, newId,dimension)) {
				throw new IllegalStateException("Cannot spawn "+entity.toString()+" as the entity limit of "+getEntityLimit()+" is reached");
			}else {
				return getEntity(newId);
			}
		}else if (entity == EntityTypes.PIG) {
			if(!Component.world.spawnEntity((int) (x*20)+ServerWorld.worldWidth/2*20, (int) (-(y-ServerWorld.worldHeight)*20), Blocks.tileSize*2, Blocks.tileSize*2, Blocks.pigTile, newId,dimension)) {
				throw new IllegalStateException("Cannot spawn "+entity.toString()+" as the entity limit of "+getEntityLimit()+" is reached");
			}else {
				return getEntity(newId);
			}
		}else if (entity == EntityTypes.CORRUPTION_BOSS) {
			// Corruption boss is one tile wide and two tiles tall.
			if(!Component.world.spawnEntity((int) (x*20)+ServerWorld.worldWidth/2*20, (int) (-(y-ServerWorld.worldHeight)*20), Blocks.tileSize, Blocks.tileSize*2, Blocks.corruptionTile, newId,dimension)) {
				throw new IllegalStateException("Cannot spawn "+entity.toString()+" as the entity limit of "+getEntityLimit()+" is reached");
			}else {
				return getEntity(newId);
			}
		}
		// Reached only for UNKNOWN, because null was rejected above.
		throw new IllegalStateException("Cannot spawn mob with type UNKNOWN");
	}
}
