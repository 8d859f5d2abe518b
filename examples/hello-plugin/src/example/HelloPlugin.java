/*
 * Reads a greeting, an announcement and an interval from its "config" configuration in onStart,
 * registers itself as the listener and as the /hello command, and starts a repeating task that
 * broadcasts the announcement. greeting is the only state shared between calls, so onJoin and
 * onCommand depend on onStart having run first.
 */
package example;

import com.ralvotia.pluginsystem.Command;
import com.ralvotia.pluginsystem.CommandSender;
import com.ralvotia.pluginsystem.Configuration;
import com.ralvotia.pluginsystem.EventsListener;
import com.ralvotia.pluginsystem.PluginInfo;
import com.ralvotia.pluginsystem.PluginJava;
import com.ralvotia.pluginsystem.Server;
import com.ralvotia.pluginsystem.TaskScheduler;
import com.ralvotia.pluginsystem.events.JoinEvent;

/**
 * Greets joining players, answers /hello and broadcasts an announcement now and then, with the
 * texts and the interval taken from its configuration.
 */
public class HelloPlugin implements PluginJava, EventsListener, Command
{
	private String greeting;

	@Override
	public void onStart()
	{
		Configuration config = PluginInfo.getConfiguration("config", this);
		config.saveDefault();
		greeting = config.getString("greeting");
		String announcement = config.getString("announcement");
		PluginInfo.registerListener(this, this);
		PluginInfo.registerCommand("hello", this, this);
		// The timer starts at once with a period of announceSeconds times 20, so a setting of 30
		// gives 600; announcement is read only once, here, so the task keeps that text.
		new TaskScheduler()
		{
			@Override
			public void run()
			{
				Server.broadcast(announcement);
			}
		}.runTimer(this, 0, config.getInteger("announceSeconds") * 20);
		PluginInfo.getLogger(this).log("Hello is ready");
	}

	@Override
	public void onStop()
	{
		PluginInfo.getLogger(this).log("Goodbye");
	}

	@Override
	public void onJoin(JoinEvent event)
	{
		event.getPlayer().sendMessage(greeting + ", " + event.getPlayer().getName() + "!");
	}

	@Override
	public boolean onCommand(CommandSender sender, String command, String[] args)
	{
		// Any count other than exactly one argument returns false and sends nothing; "/hello Sam"
		// replies "greeting, Sam!".
		if (args.length != 1)
		{
			return false;
		}
		sender.sendMessage(greeting + ", " + args[0] + "!");
		return true;
	}
}
