package com.ralvotia.pluginsystem;

/**
 * Biome types that identify the common blocks of a biome.
 * 
 *
 */
public enum Biome {
	/**
	 * Fallback for biomes that do not match any listed type.
	 */
	UNKNOWN_TYPE, // Unknown blocks
	FOREST, // Grass and wooden blocks
	DESERT, // Sand/Cactus and wooden blocks
	SNOWY_TUNDRA, // Snow/Ice and wooden blocks
	END, // Special biome at the end dimension
	OCEAN, // Water blocks
	GRASSLAND, // Grass and wooden blocks
}
