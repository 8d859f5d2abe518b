package com.ralvotia.pluginsystem;

/**
 * Block types that identify the common blocks of the game.
 * 
 *
 */
public enum Block {
	/**
	 * Fallback for blocks that do not match any listed type.
	 */
	UNKNOWN_TYPE, // Unknown block
	AIR, // Air types
	STONE, // Basic building blocks
	GRASS,
	SAND,
	DIRT,
	PLANKS,
	LOG,
	GLASS,
	HARD_ROCK, // Stronger blocks
	WATER, // Liquids
	BARRIER, // Worldborder blocks
	LEAVES, // Decoration blocks
	LAVA, // Liquids
	CACTUS, // Decoration blocks
	DYNAMITE, // Obtainable blocks
	SIGN,
	CHEST,
	SNOWY_GRASS, // Biome-specific blocks
	TORCH, // Lightable blocks
	/**
	 * The ordinal of each constant follows declaration order, so inserting or reordering constants
	 * shifts every later ordinal.
	 */
	PORTAL_MAGIC, // Dimension linking blocks
	CUTTER, // Obtainable blocks
	FURNACE,
	WHITE_WOOL, // Coloured blocks
	BLACK_WOOL,
	BLUE_WOOL,
	GREEN_WOOL,
	RED_WOOL,
	PURPLE_WOOL,
	YELLOW_WOOL,
	LIGHT_WOOL,
	ICE, // More biome-specific blocks
	LADDER, // Player help blocks
	BRICKS, // Basic building blocks
	RED_FLOWER, // Decoration blocks
	YELLOW_FLOWER,
	END_ROCK, // Special blocks
	PORTAL_FRAME, // Dimension linking blocks
	BOSS_EYE, // Boss blocks
	ACTIVE_CORE,
	INACTIVE_CORE,
	CORRUPTION,
	CORRUPTION_CRUST,
	DOOR_TOP, // Block/entity connectors
	DOOR_BOTTOM,
}
