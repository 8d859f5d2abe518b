package com.ralvotia.pluginsystem;

import com.ralvotia.cube2d.server.ServerWorld;

/**
 * This class allows for plugins to create custom generation routines.
 * 
 */
public abstract class CustomGenerator {
	/**
	 * Generation routine to be defined by the plugin.
	 * 
	 * @param map The map to change and return.
	 * @param seed The seed to use for generation.
	 * @return The new map.
	 */
	public abstract Block[][] generate(Block[][] map, long seed);
	
	/**
	 * This method allows for conversion between X coordinates.
	 * 
	 * @param x The X coordinate to convert.
	 * @return The converted x coordinate.
	 */
	public int getX(int x){
		// Shifts so the world's horizontal center becomes 0, e.g. with worldWidth 200, column 100
		// maps to 0 and column 0 to -100.
		return x - ServerWorld.worldWidth / 2;
	}
	
	/**
	 * This method allows for conversion between Y coordinates.
	 * 
	 * @param y The Y coordinate to convert.
	 * @return The converted y coordinate.
	 */
	public int getY(int y){
		// Y needs no shift, so this returns the value unchanged.
		return y;
	}
}
