package test;

import com.ralvotia.pluginsystem.Block;
import com.ralvotia.pluginsystem.CustomGenerator;
import com.ralvotia.pluginsystem.EventsListener;
import com.ralvotia.pluginsystem.PluginInfo;
import com.ralvotia.pluginsystem.PluginJava;
import com.ralvotia.pluginsystem.Server;
import com.ralvotia.pluginsystem.TaskScheduler;
import com.ralvotia.pluginsystem.events.BlockInteractEvent;
import com.ralvotia.pluginsystem.events.BlockPlaceEvent;
import com.ralvotia.pluginsystem.events.ChatEvent;
import com.ralvotia.pluginsystem.events.DynamiteExplodeEvent;
import com.ralvotia.pluginsystem.events.PreJoinEvent;

/**
 * Refuses eve, holds back chat with "secret", forbids building with glass, reports the blocks used
 * and the explosions and stops the explosions,
 * says "Later" a second after the start, and makes a flat world of stone below height 40.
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
		if (event.getUsername().equals("eve"))
		{
			event.deny("No eves");
		}
	}

	public void onChat(ChatEvent event)
	{
		event.setCancelled(event.getMessage().contains("secret"));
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
