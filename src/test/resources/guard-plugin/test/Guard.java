package test;

import com.ralvotia.pluginsystem.Block;
import com.ralvotia.pluginsystem.CustomGenerator;
import com.ralvotia.pluginsystem.EventsListener;
import com.ralvotia.pluginsystem.PluginInfo;
import com.ralvotia.pluginsystem.PluginJava;
import com.ralvotia.pluginsystem.Server;
import com.ralvotia.pluginsystem.TaskScheduler;
import com.ralvotia.pluginsystem.World;
import com.ralvotia.pluginsystem.entity.Entities;
import com.ralvotia.pluginsystem.entity.Entity;
import com.ralvotia.pluginsystem.entity.EntityTypes;
import com.ralvotia.pluginsystem.events.BlockInteractEvent;
import com.ralvotia.pluginsystem.events.BlockPlaceEvent;
import com.ralvotia.pluginsystem.events.ChatEvent;
import com.ralvotia.pluginsystem.events.DynamiteExplodeEvent;
import com.ralvotia.pluginsystem.events.PreJoinEvent;

/**
 * Refuses eve, holds back chat with "secret", forbids building with glass, reports the blocks used
 * and the explosions and stops the explosions,
 * says "Later" a second after the start, and makes a flat world of stone below height 40.
 * On the chat line "slime" it puts lava at x 10 one cell below the surface with air above it, a
 * slime half over that air and half on the stone at x 11, and reports the slime's health five
 * ticks later, too soon for the slime to walk off the stone.
 */
public class Guard implements PluginJava, EventsListener
{
	public void onStart()
	{
		PluginInfo.registerListener(this, this);
		PluginInfo.registerCustomGenerator("flat", new CustomGenerator()
		{
			public Block[][] generate(Block[][] map, long seed)
			{
				// Fills rows 0 to 39 of every column and leaves higher cells as passed in. The
				// seed is not used, and each column must hold at least 40 cells.
				for (int x = 0; x < map.length; x++)
				{
					for (int y = 0; y < 40; y++)
					{
						map[x][y] = Block.STONE;
					}
				}
				return map;
			}
		}, this);
		new TaskScheduler()
		{
			public void run()
			{
				Server.broadcast("Later");
			}
		}.runLater(this, 20);
	}

	public void onStop()
	{
	}

	public void onPreJoin(PreJoinEvent event)
	{
		// The name check is case-sensitive.
		if (event.getUsername().equals("eve"))
		{
			event.deny("No eves");
		}
	}

	public void onChat(ChatEvent event)
	{
		// This is set on every message, so any message without "secret", "slime" included, is left
		// uncancelled.
		event.setCancelled(event.getMessage().contains("secret"));
		if (event.getMessage().equals("slime"))
		{
			// The flat world's top stone is at y 39, so clearing it and putting lava at 38 leaves
			// lava one below the surface with air above.
			World.setBlock(10, 39, false, Block.AIR);
			World.setBlock(10, 38, false, Block.LAVA);
			// Spawned at x 10.5, straddling the lava column and the stone at x 11.
			final Entity slime = Entities.spawnEntity(10.5, 41, false, EntityTypes.SLIME);
			new TaskScheduler()
			{
				public void run()
				{
					Server.broadcast("Slime health " + slime.getHealth());
				}
			}.runLater(this, 5);
		}
	}

	public void onBlockPlace(BlockPlaceEvent event)
	{
		event.setBuild(event.getPlacedBlock() != Block.GLASS);
	}

	public void onBlockInteract(BlockInteractEvent event)
	{
		Server.broadcast("Used " + event.getBlock());
	}

	public void onDynamiteExplode(DynamiteExplodeEvent event)
	{
		Server.broadcast("Boom at " + event.getX());
		event.setCancelled(true);
	}
}
