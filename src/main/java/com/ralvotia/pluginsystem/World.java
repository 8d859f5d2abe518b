package com.ralvotia.pluginsystem;

import com.ralvotia.cube2d.server.Blocks;
import com.ralvotia.cube2d.server.Component;
import com.ralvotia.cube2d.server.PlayerManager;
import com.ralvotia.cube2d.server.ServerWorld;

import java.util.Random;

/**
 * A class containing static methods for accessing the world's information.
 */
public class World
{
	/**
	 * Private constructor keeps this a static-only facade over the world state.
	 */
	private World()
	{
		//Cannot construct
	}
	
	/**
	 * Gets the maximum height of the world.
	 * 
	 * @see #getMinimumHeight()
	 * @return the maximum height of the world
	 */
	public static int getMaximumHeight()
	{
		return ServerWorld.worldHeight;
	}
	
	/**
	 * Gets the minimum height of the world.
	 * 
	 * @see #getMaximumHeight()
	 * @return the minimum height of the world
	 */
	public static int getMinimumHeight()
	{
		// Height 0 is always the bottom. Plugin y counts upward, while the stored rows count
		// downward from the top.
		return 0;
	}
	
	/**
	 * Checks if a block can be set in the given horizontal position.
	 * 
	 * @param x the x position of the place to check
	 * @return true iff a block can be set in this place
	 */
	public static boolean inBuildableArea(final int x)
	{
		//Check if it can be set based on its x coordinate
		if(x + ServerWorld.worldWidth/2 < 0 || x + ServerWorld.worldWidth/2 >= ServerWorld.worldWidth)
			return false;
		return true;
	}
	
	/**
	 * Sets a block into the world and sends the change to every player.
	 * 
	 * @see Blocks
	 * @param x the block's horizontal coordinates
	 * @param y the block's vertical coordinates, 0 being at the bottom
	 * @param background if the block is to be set to the background
	 * @param block the new block to set the place to
	 * @throws IllegalArgumentException if block = null or the position is out of bounds or not buildable
	 */
	public static void setBlock(final int x, final int y, final boolean background, final Block block)
	{
		if(block == null)
			throw new IllegalArgumentException("block cannot be null");
		// Plugin x is centred: the column is x + worldWidth/2. With worldWidth 100, x runs from
		// -50 to 49, and x = -50 is column 0. The row is worldHeight-1-y, so with height 128, y =
		// 0 is row 127. The bounds check below therefore accepts y from 0 to worldHeight-1.
		//Check the bounds
		if(ServerWorld.worldHeight-1-y < 0 || ServerWorld.worldHeight-1-y >= ServerWorld.worldHeight)
			throw new IllegalArgumentException("Position is outside world bounds");
		
		//Check if it can be set based on its x coordinate
		if(x + ServerWorld.worldWidth/2 < 0 || x + ServerWorld.worldWidth/2 >= ServerWorld.worldWidth)
			throw new IllegalArgumentException("Cannot set block in the non-buildable area");
		
		//Get the block's data
		final int[] data = PlayerManager.getBlockData(block);
		//Set the new block
		if(!background)
			Component.world.overworldCells[x + ServerWorld.worldWidth/2][ServerWorld.worldHeight-1-y].coords = data;
		else
			Component.world.endCells[x + ServerWorld.worldWidth/2][ServerWorld.worldHeight-1-y].coords = data;
		
		// The cell is already changed at this point, in endCells when background is set. If
		// describing or sending the block fails, the world keeps the new block but nothing is
		// sent.
		try
		{
			//Send the change to every player
			Component.broadcast("!~~Block~~! " + x + ", " + (ServerWorld.worldHeight-1-y) +
					", " + background + ": " + Blocks.describeBlock(data));
		}
		catch(final Exception e)
		{
			//Failing to send the change is ignored
		}
	}
	
	/**
	 * Gets a copy of the requested block.
	 * 
	 * @param x the block's horizontal coordinates
	 * @param y the block's vertical coordinates, 0 being at the bottom
	 * @param background if the block is on the background
	 * @return the requested block
	 * @throws IllegalArgumentException if the position is outside the world bounds
	 */
	public static Block getBlock(final int x, final int y, final boolean background)
	{
		//Check the bounds
		if(ServerWorld.worldHeight-1-y < 0 || ServerWorld.worldHeight-1-y >= ServerWorld.worldHeight)
			throw new IllegalArgumentException("Position is outside world bounds");
		
		//Get the requested block
		int[] data;
		// Columns outside the buildable area hold no stored cells, so a fixed profile by row from
		// the top is returned. Row 96 is barrier, the last row is bedrock, other rows below 96 are
		// stone, rows 59 to 95 are dirt, and higher rows are air. Background columns there are
		// always air.
		if(!background) //the overworld
			//If it is in the non-buildable area
			if(x + ServerWorld.worldWidth/2 < 0 || x + ServerWorld.worldWidth/2 >= ServerWorld.worldWidth)
				if(ServerWorld.worldHeight-1-y > 95)
					if(ServerWorld.worldHeight-1-y == 96)
						data = Blocks.BARRIER;
					else if(ServerWorld.worldHeight-1-y == ServerWorld.worldHeight-1) //the bottom row
						data = Blocks.BEDROCK;
					else
						data = Blocks.STONE;
				else if(ServerWorld.worldHeight-1-y >= 59)
						data = Blocks.DIRT;
				else
					data = Blocks.AIR;
			else //the buildable area
				data = Component.world.overworldCells[x + ServerWorld.worldWidth/2][ServerWorld.worldHeight-1-y].coords;
		else //the end
			//If it is in the non-buildable area
			if(x + ServerWorld.worldWidth/2 < 0 || x + ServerWorld.worldWidth/2 >= ServerWorld.worldWidth)
				data = Blocks.AIR;
			else //the buildable area
				data = Component.world.endCells[x + ServerWorld.worldWidth/2][ServerWorld.worldHeight-1-y].coords;
		
		// Every branch above sets data before this conversion.
		return PlayerManager.getBlockFromData(data);
	}
	
	/**
	 * Sets a sign's text.
	 * 
	 * @param x the sign's horizontal coordinates
	 * @param y the sign's vertical coordinates
	 * @param background if the block is on the background
	 * @param message the sign's new text
	 * @throws IllegalArgumentException if message = null
	 */
	public static void setSign(final int x, final int y, final boolean background, final String message)
	{
		if(message == null)
			throw new IllegalArgumentException("message cannot be null");
		// Coordinates are passed on as given, with no bounds check in this method.
		PlayerManager.setSignText(x, y, background, message);
	}
	
	/**
	 * Gets a sign's text.
	 * 
	 * @param x the sign's horizontal coordinates
	 * @param y the sign's vertical coordinates
	 * @param background if the block is on the background
	 * @return the sign's text
	 */
	public static String getSign(final int x, final int y, final boolean background)
	{
		return PlayerManager.getSignText(x, y, background);
	}
	
	/**
	 * Sets the biome at a place.
	 * 
	 * @param x the place's horizontal coordinates
	 * @param background if the place exists on the background
	 * @param biome the new biome
	 * @throws IllegalArgumentException if biome = null, biome is UNKNOWN_TYPE or the place is not buildable
	 */
	public static void setBiome(final int x, final boolean background, final Biome biome)
	{
		if(biome == null)
			throw new IllegalArgumentException("biome cannot be null");
		int biomeNumber;
		//If it is in the non-buildable area
		if(x + ServerWorld.worldWidth/2 < 0 || x + ServerWorld.worldWidth/2 >= ServerWorld.worldWidth)
		{
			// Unlike getBiome, which returns a default outside the buildable area, setBiome
			// rejects those columns.
			throw new IllegalArgumentException("Cannot set biome in the non-buildable area");
		}
		
		//Map the biome to its stored number
		if(biome == Biome.FOREST)
			biomeNumber = 0;
		else if(biome == Biome.DESERT)
			biomeNumber = 1;
		else if(biome == Biome.SNOWY_TUNDRA)
			biomeNumber = 2;
		else if(biome == Biome.END)
			biomeNumber = 3;
		else if(biome == Biome.OCEAN)
			biomeNumber = 4;
		else if(biome == Biome.GRASSLAND)
			biomeNumber = 5;
		else
			throw new IllegalArgumentException("Biome type cannot be set to UNKNOWN_TYPE");
		
		// The numbers 0 to 5 must match the mapping in getBiome. Changing one side alone makes
		// stored biomes read back as the wrong type or UNKNOWN_TYPE.
		if(!background)
			Component.world.overworldBiomes[x + ServerWorld.worldWidth/2] = biomeNumber;
		else
			Component.world.endBiomes[x + ServerWorld.worldWidth/2] = biomeNumber;
	}
	
	/**
	 * Gets the biome at a place.
	 * 
	 * @param x the place's horizontal coordinates
	 * @param background if the place exists on the background
	 * @return the biome at (x, background)
	 */
	public static Biome getBiome(final int x, final boolean background)
	{
		int biomeNumber;
		// Outside the buildable area the arrays are not read. The foreground reports ocean (4) and
		// the background reports end (3).
		if(!background)
		{
			//If it is in the non-buildable area
			if(x + ServerWorld.worldWidth/2 < 0 || x + ServerWorld.worldWidth/2 >= ServerWorld.worldWidth)
			{
				//Ocean biome
				biomeNumber = 4;
			}
			else //the buildable area
				biomeNumber = Component.world.overworldBiomes[x + ServerWorld.worldWidth/2];
		}
		else
		{
			//If it is in the non-buildable area
			if(x + ServerWorld.worldWidth/2 < 0 || x + ServerWorld.worldWidth/2 >= ServerWorld.worldWidth)
			{
				//End biome
				biomeNumber = 3;
			}
			else //the buildable area
				biomeNumber = Component.world.endBiomes[x + ServerWorld.worldWidth/2];
		}
		
		//Get the biome's number's biome
		if(biomeNumber == 0)
			return Biome.FOREST;
		else if(biomeNumber == 1)
			return Biome.DESERT;
		else if(biomeNumber == 2)
			return Biome.SNOWY_TUNDRA;
		else if(biomeNumber == 3)
			return Biome.END;
		else if(biomeNumber == 4)
			return Biome.OCEAN;
		else if(biomeNumber == 5)
			return Biome.GRASSLAND;
		else
			return Biome.UNKNOWN_TYPE;
	}
	
	/**
	 * Sets whether or not the world is raining.
	 * 
	 * @see #isRaining()
	 * @param rain true to turn on rain, or false to stop it.
	 */
	public static void setRaining(final boolean rain)
	{
		//Set the world's state
		if(rain)
		{
			// Resetting the timer starts a fresh spell. Rain lasts 10000 to 24999, because
			// nextInt's bound is exclusive, and a dry spell lasts 80000 to 179999, in the same
			// units as rainTimer.
			Component.weatherTimer = 0;
			Component.weatherChange = 10000 + new Random().nextInt(15000);
			Component.raining = true;
		}
		else
		{
			Component.weatherTimer = 0;
			Component.weatherChange = 80000 + new Random().nextInt(100000);
			Component.raining = false;
		}
	}
	
	/**
	 * Checks if the world is raining.
	 * 
	 * @see #setRaining(boolean)
	 * @return true iff it is raining
	 */
	public static boolean isRaining()
	{
		return Component.raining;
	}
	
	/**
	 * Sets the world's time.
	 * 
	 * @see #getTime()
	 * @param newTime the new time
	 */
	public static void setTime(final double newTime)
	{
		Component.time = newTime;
	}
	
	/**
	 * Gets the world's time.
	 * 
	 * @see #setTime(double)
	 * @return the time
	 */
	public static double getTime()
	{
		return Component.time;
	}
	
	/**
	 * Gets the world's seed.
	 * 
	 * @return the seed
	 */
	public static long getSeed()
	{
		return ServerWorld.seed;
	}
	
	/**
	 * Gets whether the end boss has been defeated or not.
	 * 
	 * @see #setEndBossDefeated(boolean)
	 * @return true iff the end boss is defeated
	 */
	public static boolean getEndBossDefeated()
	{
		return ServerWorld.bossDefeated;
	}
	
	/**
	 * Sets whether the end boss has been defeated or not.
	 * 
	 * @see #getEndBossDefeated()
	 * @param defeated true if the end boss is defeated
	 */
	public static void setEndBossDefeated(final boolean defeated)
	{
		ServerWorld.bossDefeated = defeated;
	}
	
	/**
	 * Sets whether the end exit portal is active or not.
	 * 
	 * @param opened true to activate the exit portal, or false to send the closed arena's blocks
	 */
	public static void setExitPortalActive(final boolean opened)
	{
		// True asks the world to send the arena blocks. False sends the closed arena's blocks,
		// which also writes them into the stored cells.
		if(opened)
			Component.world.sendArenaBlocks();
		else
		{
			// The closed arena covers background columns 0 to 6 around the centre at row 50, with
			// rows 0 to 49 above it cleared. Lines for columns 0 and 6 and for the rows above are
			// sent only when the stored cell differs from Blocks.AIR.
			final var world = Component.world;
			//Close the arena
			if(world.endCells[0 + ServerWorld.worldWidth/2][50].coords != Blocks.AIR)
				Component.broadcast("!~~Block~~! " + 0 + ", " + 50 + ", " + true + ": " + Blocks.describeBlock(Blocks.AIR));
			Component.broadcast("!~~Block~~! " + 1 + ", " + 50 + ", " + true + ": " + Blocks.describeBlock(Blocks.BEDROCK));
			Component.broadcast("!~~Block~~! " + 2 + ", " + 50 + ", " + true + ": " + Blocks.describeBlock(Blocks.AIR));
			Component.broadcast("!~~Block~~! " + 3 + ", " + 50 + ", " + true + ": " + Blocks.describeBlock(Blocks.AIR));
			Component.broadcast("!~~Block~~! " + 4 + ", " + 50 + ", " + true + ": " + Blocks.describeBlock(Blocks.AIR));
			Component.broadcast("!~~Block~~! " + 5 + ", " + 50 + ", " + true + ": " + Blocks.describeBlock(Blocks.BEDROCK));
			if(world.endCells[6 + ServerWorld.worldWidth/2][50].coords != Blocks.AIR)
				Component.broadcast("!~~Block~~! " + 6 + ", " + 50 + ", " + true + ": " + Blocks.describeBlock(Blocks.AIR));

			//Clear every non-air block above the arena
			for(int i = 0; i < 50; i++)
			{
				if(world.endCells[0 + ServerWorld.worldWidth/2][50-i-1].coords != Blocks.AIR)
					Component.broadcast("!~~Block~~! " + 0 + ", " + (50-i-1) + ", " + true + ": " + Blocks.describeBlock(Blocks.AIR));
				if(world.endCells[1 + ServerWorld.worldWidth/2][50-i-1].coords != Blocks.AIR)
					Component.broadcast("!~~Block~~! " + 1 + ", " + (50-i-1) + ", " + true + ": " + Blocks.describeBlock(Blocks.AIR));
				if(world.endCells[2 + ServerWorld.worldWidth/2][50-i-1].coords != Blocks.AIR)
					Component.broadcast("!~~Block~~! " + 2 + ", " + (50-i-1) + ", " + true + ": " + Blocks.describeBlock(Blocks.AIR));
				if(world.endCells[3 + ServerWorld.worldWidth/2][50-i-1].coords != Blocks.AIR)
					Component.broadcast("!~~Block~~! " + 3 + ", " + (50-i-1) + ", " + true + ": " + Blocks.describeBlock(Blocks.AIR));
				if(world.endCells[4 + ServerWorld.worldWidth/2][50-i-1].coords != Blocks.AIR)
					Component.broadcast("!~~Block~~! " + 4 + ", " + (50-i-1) + ", " + true + ": " + Blocks.describeBlock(Blocks.AIR));
				if(world.endCells[5 + ServerWorld.worldWidth/2][50-i-1].coords != Blocks.AIR)
					Component.broadcast("!~~Block~~! " + 5 + ", " + (50-i-1) + ", " + true + ": " + Blocks.describeBlock(Blocks.AIR));
				if(world.endCells[6 + ServerWorld.worldWidth/2][50-i-1].coords != Blocks.AIR)
					Component.broadcast("!~~Block~~! " + 6 + ", " + (50-i-1) + ", " + true + ": " + Blocks.describeBlock(Blocks.AIR));
			}
			// Row 51, just below the arena floor, gets bedrock in columns 2 to 4.
			Component.broadcast("!~~Block~~! " + 2 + ", " + (50+1) + ", " + true + ": " + Blocks.describeBlock(Blocks.BEDROCK));
			Component.broadcast("!~~Block~~! " + 3 + ", " + (50+1) + ", " + true + ": " + Blocks.describeBlock(Blocks.BEDROCK));
			Component.broadcast("!~~Block~~! " + 4 + ", " + (50+1) + ", " + true + ": " + Blocks.describeBlock(Blocks.BEDROCK));
		}
	}
	
	/**
	 * Saves the world.
	 */
	public static void save()
	{
		// Saving is done entirely through PlayerManager's inventory save.
		PlayerManager.saveInventories();
	}
}
