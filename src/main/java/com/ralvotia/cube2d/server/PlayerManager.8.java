package com.ralvotia.cube2d.server;

import com.ralvotia.pluginsystem.Block;
import com.ralvotia.pluginsystem.Player;
import com.ralvotia.pluginsystem.Players;
import com.ralvotia.pluginsystem.entity.Entities;
import com.ralvotia.pluginsystem.entity.Entity;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

// Helpers that look up and change connected players, their health, strength, position and
// inventory, the entities in the world and the text stored on signs.
public class PlayerManager {

	int id = -1;
	String name = "";
	String text = "";
	int amount = 0;
	String extra = "";

	/**
	 * Finds the player a hostile mob or boss is targeting, or null when it has no target; throws
	 * when no live mob has this id or when the mob is passive.
	 */
	public static Player getPlayerByEntityId(int id) {
		for (int i = 0; i < Component.mobs.size(); i++) {
			MobEntity e = Component.mobs.get(i);
			if (id == e.entityId) {
				if (e.bossType == Blocks.HOSTILE_MOB || e.bossType == Blocks.HOSTILE_BOSS) {
					if (!e.targetName.isEmpty()) {
						return Players.getPlayer(e.targetName);
					} else {
						return null;
					}
				} else {
					throw new IllegalStateException("Cannot get target from entity as this type is passive");
				}
			}
		}
		throw new IllegalStateException("Cannot get target from entity as they are not alive");
	}

	/**
	 * Lists the entities in one dimension only; onEnd picks the underworld when true.
	 */
	public static ArrayList<Entity> getEntities(boolean onEnd) {
		ArrayList<Entity> all = new ArrayList<Entity>();
		for (int i = 0; i < Component.mobs.size(); i++) {
			MobEntity e = Component.mobs.get(i);
			if (e.inUnderworld == onEnd) {
				all.add(Entities.getEntity(e.entityId));
			}
		}
		return all;
	}

	public static void setSignText(int x, int y, boolean onEnd, String text) {
		if (y < 0 || y >= ServerWorld.worldHeight) {
			throw new IllegalArgumentException("Position is outside world bounds");
		}
		// x is centred on the world: a world width of 200 accepts x from -100 to 99, which map to
		// columns 0 to 199.
		if (x + ServerWorld.worldWidth / 2 < 0 || x + ServerWorld.worldWidth / 2 >= ServerWorld.worldWidth) {
			throw new IllegalArgumentException("Cannot set sign text in the non-buildable area");
		}
		int[] data;
		if (!onEnd) {
			// Cell rows run from the top, so y counts up from the bottom: with a world height of
			// 256, y = 0 is row 255 and y = 255 is row 0.
			data = Component.world.overworldCells[x + ServerWorld.worldWidth / 2][ServerWorld.worldHeight - y - 1].block;
		} else {
			data = Component.world.endCells[x + ServerWorld.worldWidth / 2][ServerWorld.worldHeight - y - 1].block;
		}
		// Block kinds are shared int[] constants, so this and the other block checks compare
		// identity, not contents; a copy of Blocks.SIGN with the same values would not count as a
		// sign.
		if (data == Blocks.SIGN) {
			// Sign entries are stored as "column, row - 39, dimension: text"
			try {
				for (int i = 0; i < ServerWorld.signs.size(); i++) {
					// The prefix ends with ":" so that a row or column number that only begins
					// with these digits, such as 12 against 120, is not taken for this sign.
					if (ServerWorld.signs
							.get(i).startsWith(x + ServerWorld.worldWidth / 2 + ", "
									+ (ServerWorld.worldHeight - 1 - y - 39) + ", " + onEnd + ":")) {
						// Every entry for this cell is removed, but removing shifts later entries
						// down by one, so the entry right after a removed one is not checked in
						// this pass.
						ServerWorld.signs.remove(i);
					}
				}
			} catch (Exception e) {
				Component.logger.logWarning("Cannot remove sign data from cache");
			}
			// Empty text only clears the sign; no entry with an empty text is ever stored.
			if (!text.isEmpty()) {
				ServerWorld.signs.add(x + ServerWorld.worldWidth / 2 + ", "
						+ (ServerWorld.worldHeight - 1 - y - 39) + ", " + onEnd + ": " + text);
			}
		} else {
			throw new IllegalArgumentException("Cannot set sign text for a non-sign block");
		}
	}

	public static String getSignText(int x, int y, boolean onEnd) {
		if (y < 0 || y >= ServerWorld.worldHeight) {
			throw new IllegalArgumentException("Position is outside world bounds");
		}
		if (x + ServerWorld.worldWidth / 2 < 0 || x + ServerWorld.worldWidth / 2 >= ServerWorld.worldWidth) {
			throw new IllegalArgumentException("Cannot get sign text in the non-buildable area");
		}
		int[] data;
		if (!onEnd) {
			data = Component.world.overworldCells[x + ServerWorld.worldWidth / 2][ServerWorld.worldHeight - y - 1].block;
		} else {
			data = Component.world.endCells[x + ServerWorld.worldWidth / 2][ServerWorld.worldHeight - y - 1].block;
		}
		if (data == Blocks.SIGN) {
			for (int i = 0; i < ServerWorld.signs.size(); i++) {
				try {
					String str = ServerWorld.signs.get(i);
					// Text that itself holds ": " is cut at the first such place after the
					// position, so only the part before it comes back.
					String[] metaSplit = str.split(": ");
					String[] pos = metaSplit[0].split(", ");
					if (x + ServerWorld.worldWidth / 2 == Integer.parseInt(pos[0])
							&& ServerWorld.worldHeight - y - 1 == Integer.parseInt(pos[1]) + 39
							&& onEnd == Boolean.parseBoolean(pos[2])) {
						return metaSplit[1];
					}
				} catch (Exception e) {
				}
			}
			// A sign with no stored entry reads as empty text.
			return "";
		} else {
			throw new IllegalArgumentException("Cannot get sign text for a non-sign block");
		}
	}

	/**
	 * Saves the world, every online player and the server data; each player's time since the last
	 * save is added to the total play time and the start time is moved up, so the next save does
	 * not count it again.
	 */
	public static void saveInventories() {
		Component.world.saveWorld(false);
		try {
			for (int i = 0; i < Component.clients.size(); i++) {
				long curTime = System.currentTimeMillis();
				double timeInMinutes = (curTime - Component.clients.get(i).connectTime) / 60000.0;
				Component.savePlayer(Component.clients.get(i).username, false);
				Component.playTimeMinutes += timeInMinutes;
				Component.clients.get(i).connectTime = curTime;
			}
		} catch (Exception e) {
			Component.logger.logError("Failed to correctly save inventories: " + e.toString());
		}
		Component.saveServerData();
	}

	/**
	 * Maps a plugin block to the server's shared block constant; UNKNOWN_TYPE has no constant and
	 * is refused.
	 */
	public static int[] getBlockData(Block block) {
		if (block == Block.AIR) {
			return Blocks.AIR;
		}
		if (block == Block.STONE) {
			return Blocks.STONE;
		}
		if (block == Block.GRASS) {
			return Blocks.GRASS;
		}
		if (block == Block.SAND) {
			return Blocks.SAND;
		}
		if (block == Block.DIRT) {
			return Blocks.DIRT;
		}
		if (block == Block.PLANKS) {
			return Blocks.PLANKS;
		}
		if (block == Block.LOG) {
			return Blocks.LOG;
		}
		if (block == Block.GLASS) {
			return Blocks.GLASS;
		}
		if (block == Block.HARD_ROCK) {
			return Blocks.HARD_ROCK;
		}
		if (block == Block.WATER) {
			return Blocks.WATER;
		}
		if (block == Block.BARRIER) {
			return Blocks.BARRIER;
		}
		if (block == Block.LEAVES) {
			return Blocks.LEAVES;
		}
		if (block == Block.LAVA) {
			return Blocks.LAVA;
		}
		if (block == Block.CACTUS) {
			return Blocks.CACTUS;
		}
		if (block == Block.DYNAMITE) {
			return Blocks.DYNAMITE;
		}
		if (block == Block.SIGN) {
			return Blocks.SIGN;
		}
		if (block == Block.CHEST) {
			return Blocks.CHEST;
		}
		if (block == Block.SNOWY_GRASS) {
			return Blocks.SNOWY_GRASS;
		}
		if (block == Block.TORCH) {
			return Blocks.TORCH;
		}
		if (block == Block.PORTAL_MAGIC) {
			return Blocks.PORTAL_MAGIC;
		}
		if (block == Block.CUTTER) {
			return Blocks.CUTTER;
		}
		if (block == Block.FURNACE) {
			return Blocks.FURNACE;
		}
		if (block == Block.WHITE_WOOL) {
			return Blocks.WHITE_WOOL;
		}
		if (block == Block.BLACK_WOOL) {
			return Blocks.BLACK_WOOL;
		}
		if (block == Block.BLUE_WOOL) {
			return Blocks.BLUE_WOOL;
		}
		if (block == Block.GREEN_WOOL) {
			return Blocks.GREEN_WOOL;
		}
		if (block == Block.RED_WOOL) {
			return Blocks.RED_WOOL;
		}
		if (block == Block.PURPLE_WOOL) {
			return Blocks.PURPLE_WOOL;
		}
		if (block == Block.YELLOW_WOOL) {
			return Blocks.YELLOW_WOOL;
		}
		if (block == Block.LIGHT_WOOL) {
			return Blocks.LIGHT_WOOL;
		}
		if (block == Block.ICE) {
			return Blocks.ICE;
		}
		if (block == Block.LADDER) {
			return Blocks.LADDER;
		}
		if (block == Block.BRICKS) {
			return Blocks.BRICKS;
		}
		if (block == Block.RED_FLOWER) {
			return Blocks.RED_FLOWER;
		}
		if (block == Block.YELLOW_FLOWER) {
			return Blocks.YELLOW_FLOWER;
		}
		if (block == Block.END_ROCK) {
			return Blocks.END_ROCK;
		}
		if (block == Block.PORTAL_FRAME) {
			return Blocks.PORTAL_FRAME;
		}
		if (block == Block.BOSS_EYE) {
			return Blocks.BOSS_EYE;
		}
		if (block == Block.ACTIVE_CORE) {
			return Blocks.ACTIVE_CORE;
		}
		if (block == Block.INACTIVE_CORE) {
			return Blocks.INACTIVE_CORE;
		}
		if (block == Block.CORRUPTION) {
			return Blocks.CORRUPTION;
		}
		if (block == Block.CORRUPTION_CRUST) {
			return Blocks.CORRUPTION_CRUST;
		}
		if (block == Block.DOOR_TOP) {
			return Blocks.DOOR_TOP;
		}
		if (block == Block.DOOR_BOTTOM) {
			return Blocks.DOOR_BOTTOM;
		}
		throw new IllegalArgumentException("Block type cannot be set to UNKNOWN_TYPE");
	}

	/**
	 * The reverse of getBlockData; data that matches no known constant by identity gives
	 * UNKNOWN_TYPE instead of throwing.
	 */
	public static Block getBlockFromData(int[] data) {
		if (data == Blocks.AIR) {
			return Block.AIR;
		}
		if (data == Blocks.STONE) {
			return Block.STONE;
		}
		if (data == Blocks.GRASS) {
			return Block.GRASS;
		}
		if (data == Blocks.SAND) {
			return Block.SAND;
		}
		if (data == Blocks.DIRT) {
			return Block.DIRT;
		}
		if (data == Blocks.PLANKS) {
			return Block.PLANKS;
		}
		if (data == Blocks.LOG) {
			return Block.LOG;
		}
		if (data == Blocks.GLASS) {
			return Block.GLASS;
		}
		if (data == Blocks.HARD_ROCK) {
			return Block.HARD_ROCK;
		}
		if (data == Blocks.WATER) {
			return Block.WATER;
		}
		if (data == Blocks.BARRIER) {
			return Block.BARRIER;
		}
		if (data == Blocks.LEAVES) {
			return Block.LEAVES;
		}
		if (data == Blocks.LAVA) {
			return Block.LAVA;
		}
		if (data == Blocks.CACTUS) {
			return Block.CACTUS;
		}
		if (data == Blocks.DYNAMITE) {
			return Block.DYNAMITE;
		}
		if (data == Blocks.SIGN) {
			return Block.SIGN;
		}
		if (data == Blocks.CHEST) {
			return Block.CHEST;
		}
		if (data == Blocks.SNOWY_GRASS) {
			return Block.SNOWY_GRASS;
		}
		if (data == Blocks.TORCH) {
			return Block.TORCH;
		}
		if (data == Blocks.PORTAL_MAGIC) {
			return Block.PORTAL_MAGIC;
		}
		if (data == Blocks.CUTTER) {
			return Block.CUTTER;
		}
		if (data == Blocks.FURNACE) {
			return Block.FURNACE;
		}
		if (data == Blocks.WHITE_WOOL) {
			return Block.WHITE_WOOL;
		}
		if (data == Blocks.BLACK_WOOL) {
			return Block.BLACK_WOOL;
		}
		if (data == Blocks.BLUE_WOOL) {
			return Block.BLUE_WOOL;
		}
		if (data == Blocks.GREEN_WOOL) {
			return Block.GREEN_WOOL;
		}
		if (data == Blocks.RED_WOOL) {
			return Block.RED_WOOL;
		}
		if (data == Blocks.PURPLE_WOOL) {
			return Block.PURPLE_WOOL;
		}
		if (data == Blocks.YELLOW_WOOL) {
			return Block.YELLOW_WOOL;
		}
		if (data == Blocks.LIGHT_WOOL) {
			return Block.LIGHT_WOOL;
		}
		if (data == Blocks.ICE) {
			return Block.ICE;
		}
		if (data == Blocks.LADDER) {
			return Block.LADDER;
		}
		if (data == Blocks.BRICKS) {
			return Block.BRICKS;
		}
		if (data == Blocks.RED_FLOWER) {
			return Block.RED_FLOWER;
		}
		if (data == Blocks.YELLOW_FLOWER) {
			return Block.YELLOW_FLOWER;
		}
		if (data == Blocks.END_ROCK) {
			return Block.END_ROCK;
		}
		if (data == Blocks.PORTAL_FRAME) {
			return Block.PORTAL_FRAME;
		}
		if (data == Blocks.BOSS_EYE) {
			return Block.BOSS_EYE;
		}
		if (data == Blocks.ACTIVE_CORE) {
			return Block.ACTIVE_CORE;
		}
		if (data == Blocks.INACTIVE_CORE) {
			return Block.INACTIVE_CORE;
		}
		if (data == Blocks.CORRUPTION) {
			return Block.CORRUPTION;
		}
		if (data == Blocks.CORRUPTION_CRUST) {
			return Block.CORRUPTION_CRUST;
		}
		if (data == Blocks.DOOR_TOP) {
			return Block.DOOR_TOP;
		}
		if (data == Blocks.DOOR_BOTTOM) {
			return Block.DOOR_BOTTOM;
		}
		return Block.UNKNOWN_TYPE;
	}

	/**
	 * Player names are matched without regard to case here and in all the lookups below.
	 */
	public static boolean isOnline(String player) {
		for (int i = 0; i < Component.clients.size(); i++) {
			if (player.equalsIgnoreCase(Component.clients.get(i).username)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks online players first and then the saved player files.
	 */
	public static boolean playerExists(String player) {
		for (int i = 0; i < Component.clients.size(); i++) {
			if (player.equalsIgnoreCase(Component.clients.get(i).username)) {
				return true;
			}
		}
		if (Component.findPlayer(new File("./Players"), player) == null) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean isAuthenticated(String player) {
		for (int i = 0; i < Component.clients.size(); i++) {
			Client c = Component.clients.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				return c.targetable;
			}
		}
		throw new IllegalStateException("Cannot get authentication status from player as they are not online");
	}

	public static String getPlayerName(String player) {
		for (int i = 0; i < Component.clients.size(); i++) {
			Client c = Component.clients.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				return c.username;
			}
		}
		// Gives the spelling of the name as stored, taken from the online client or else from the
		// saved files.
		return Component.findPlayerName(new File("./Players"), player);
	}

	public static InetAddress getPlayerAddress(String player) {
		for (int i = 0; i < Component.clients.size(); i++) {
			Client c = Component.clients.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				try {
					return InetAddress.getByName(c.ip);
				} catch (UnknownHostException err) {
					throw new IllegalStateException("Cannot get player address IP due to unexpected error", err);
				}
			}
		}
		throw new IllegalStateException("Cannot get connected IP from player as they are not online");
	}

	public static int getPlayerPort(String player) {
		for (int i = 0; i < Component.clients.size(); i++) {
			Client c = Component.clients.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				return c.port;
			}
		}
		throw new IllegalStateException("Cannot get connected port from player as they are not online");
	}

	public static double getPlayerX(String player) {
		for (int i = 0; i < Component.clients.size(); i++) {
			Client c = Component.clients.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				// Positions are kept at 20 units per block: positionX 400 reads as block 10.
				return c.positionX / 20.0;
			}
		}
		throw new IllegalStateException("Cannot get position X from player as they are not online");
	}

	public static double getPlayerY(String player) {
		for (int i = 0; i < Component.clients.size(); i++) {
			Client c = Component.clients.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				// Y is flipped to count up from the bottom: with a world height of 256, positionY
				// 200 reads as 256 - 10 = 246.
				return ServerWorld.worldHeight - (c.positionY / 20.0);
			}
		}
		throw new IllegalStateException("Cannot get position Y from player as they are not online");
	}

	public static boolean getPlayerDimension(String player) {
		for (int i = 0; i < Component.clients.size(); i++) {
			Client c = Component.clients.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				return c.inUnderworld;
			}
		}
		throw new IllegalStateException("Cannot get dimension from player as they are not online");
	}

	/**
	 * The target position goes into velocityX and velocityY, and spectating is set, so it is the
	 * client that applies the move.
	 */
	public static void setPlayerPosition(String player, double x, double y, boolean onGround) {
		boolean found = false;
		for (int i = 0; i < Component.clients.size(); i++) {
			Client c = Component.clients.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				found = true;
				c.spectating = true;
				c.velocityX = x;
				c.velocityY = y;
				c.onGround = onGround;
				break;
			}
		}
		if (!found) {
			throw new IllegalStateException("Cannot set position for player as they are not online");
		}
	}

	public static int getPlayerHealth(String player) {
		for (int i = 0; i < Component.clients.size(); i++) {
			Client c = Component.clients.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				return c.maxHealth;
			}
		}
		throw new IllegalStateException("Cannot get health from player as they are not online");
	}

	public static void setPlayerHealth(String player, int health) {
		boolean found = false;
		for (int i = 0; i < Component.clients.size(); i++) {
			Client c = Component.clients.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				found = true;
				// Health is held to 0 to 100; at 0 the client's target and priority are cleared.
				if (health > 100) {
					health = 100;
				}
				if (health < 0) {
					health = 0;
				}
				c.maxHealth = health;
				if (c.maxHealth == 0) {
					c.targetId = -1;
					c.priority = Priority.none;
				}
				try {
					// A failed send is ignored; the new value is already stored on the server.
					Component.sendPacket("!~~HealthSet~~! " + c.maxHealth, InetAddress.getByName(c.ip), c.port);
				} catch (Exception e) {
				}
				break;
			}
		}
		if (!found) {
			throw new IllegalStateException("Cannot set health for player as they are not online");
		}
	}

	public static int getPlayerStrength(String player) {
		for (int i = 0; i < Component.clients.size(); i++) {
			Client c = Component.clients.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				return c.strength;
			}
		}
		throw new IllegalStateException("Cannot get strength from player as they are not online");
	}

	public static void setPlayerStrength(String player, int strength) {
		boolean found = false;
		for (int i = 0; i < Component.clients.size(); i++) {
			Client c = Component.clients.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				found = true;
				// Strength is held to 0 to 500 before it is stored and sent.
				if (strength > 500) {
					strength = 500;
				}
				if (strength < 0) {
					strength = 0;
				}
				c.strength = strength;
				try {
					Component.sendPacket("!~~Strength~~! " + c.strength, InetAddress.getByName(c.ip), c.port);
				} catch (Exception e) {
				}
				break;
			}
		}
		if (!found) {
			throw new IllegalStateException("Cannot set strength for player as they are not online");
		}
	}

	/**
	 * Returns true when the block was added to a stack of the same kind or put in an empty slot,
	 * and false when the inventory has no room; the inventory is sent to the client either way.
	 */
	public static boolean givePlayerBlock(String player, Block block, int quantity) {
		for (int i = 0; i < Component.clients.size(); i++) {
			Client c = Component.clients.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				try {
					int[] data = getBlockData(block);
					boolean found = false;
					boolean added = false;
					for (int j = 0; j < c.items.length; j++) {
						// A matching stack is topped up with no limit on its count, so a large
						// quantity can overflow the int count.
						if (c.items[j].block == data) {
							added = true;
							found = true;
							c.itemCounts[j] += quantity;
							break;
						}
					}
					for (int j = 0; j < c.items.length; j++) {
						// AIR never fills an empty slot, but AIR in the inventory counts as a
						// match in the loop above, so giving AIR adds to the count of the first
						// empty slot.
						if (c.items[j].block == Blocks.AIR && data != Blocks.AIR && !found) {
							added = true;
							c.items[j].block = data;
							c.itemCounts[j] = quantity;
							break;
						}
					}
					// The inventory packet is all the counts in slot order, then "|", then the
					// block names in the same order.
					String send = "!~~Inventory~~! " + c.itemCounts[0];
					for (int j = 1; j < c.itemCounts.length; j++) {
						send += ", " + c.itemCounts[j];
					}
					send += "|" + Blocks.nameOf(c.items[0].block);
					for (int j = 1; j < c.items.length; j++) {
						send += ", " + Blocks.nameOf(c.items[j].block);
					}
					Component.sendPacket(send, InetAddress.getByName(c.ip), c.port);
					return added;
				} catch (UnknownHostException err) {
					throw new IllegalStateException("Cannot give block to player due to unexpected error", err);
				}
			}
		}
		throw new IllegalStateException("Cannot give block to player as they are not online");
	}

	public static void setPlayerBlockInSlot(String player, int slot, Block block, int quantity) {
		boolean found = false;
		for (int i = 0; i < Component.clients.size(); i++) {
			Client c = Component.clients.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				found = true;
				try {
					// There are 8 slots, 0 to 7; the check is made only after the player is found,
					// so an unknown player still gives the not-online error.
					if (slot < 0 || slot >= 8) {
						throw new IllegalArgumentException("Cannot set block in slot for player as the slot is out of bounds");
					}
					c.items[slot].block = getBlockData(block);
					// The count is stored as given, with no check that it is positive.
					c.itemCounts[slot] = quantity;
					String send = "!~~Inventory~~! " + c.itemCounts[0];
					for (int j = 1; j < c.itemCounts.length; j++) {
						send += ", " + c.itemCounts[j];
					}
					send += "|" + Blocks.nameOf(c.items[0].block);
					for (int j = 1; j < c.items.length; j++) {
						send += ", " + Blocks.nameOf(c.items[j].block);
					}
					Component.sendPacket(send, InetAddress.getByName(c.ip), c.port);
				} catch (UnknownHostException err) {
					throw new IllegalStateException("Cannot set block in slot for player due to unexpected error", err);
				}
			}
		}
		if (!found) {
			throw new IllegalStateException("Cannot set block in slot for player as they are not online");
		}
	}

	public static Block getPlayerBlockInSlot(String player, int slot) {
		for (int i = 0; i < Component.clients.size(); i++) {
			Client c = Component.clients.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				if (slot < 0 || slot >= 8) {
					throw new IllegalArgumentException("Cannot get block in slot from player as the slot is out of bounds");
				}
				return getBlockFromData(c.items[slot].block);
			}
		}
		throw new IllegalStateException("Cannot get block in slot from player as they are not online");
	}

}
