package com.ralvotia.cube2d.server;
import java.io.File;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Random;

public class PlayerManager {
    String caption = "";
    String lastInput = "";

    /**
     * Removes "!~~" repeatedly until none is left, because one pass can join the pieces around a
     * removed marker into a new one. For example, "!~!~~~" becomes "!~~" after the first pass and
     * "" after the second. A single replace would let a marker through to the "!~~Msg~~!" packet.
     */
    private static String stripMarkers(String text) {
        String stripped = text;
        while (stripped.contains("!~~")) {
            stripped = stripped.replace("!~~", "");
        }
        return stripped;
    }
    /**
     * Handles one chat line from a client. Plain text is broadcast to everyone, and a line
     * starting with "/" runs as a built-in or plugin command. Lines sent within 500 ms of the last
     * accepted one are dropped without a reply.
     */
    public static void handleChat(String chat, Client client) {
        try {
            // This is set on every call, before the rate check, so it is updated even for lines
            // that are later dropped.
            client.lastX = System.currentTimeMillis();
            boolean allowed = false;
            String prefix = "";

            // chat is rate limited to one message every 500 ms per client
            try {
                // The gap must be strictly greater than 500 ms. The timestamp only moves on an
                // accepted line, so dropped lines do not push the window back. A client that is
                // not targetable never gets a line through.
                if (client.targetable && System.currentTimeMillis() - client.lastPacketTime > 500L) {
                    client.lastPacketTime = System.currentTimeMillis();
                    allowed = true;

                    // The prefix is only set on the accepted path, so it exists only for lines
                    // that are actually sent.
                    if(client.hidden == true) prefix = "{Admin} ";
                }
            } catch (Exception ex) {
                // If the check throws, the line is dropped rather than sent unchecked.
                allowed = false;
            }

            if (allowed) {
                String text = chat;
                String name = client.username;

                if (!text.startsWith("/")) {
                    boolean cancelled;

                    // plugin event handlers return true to cancel the default action
                    if (!(cancelled = EventDispatcher.dispatchChat(name, text))) {
                        // Only the message body is stripped of markers. The name and prefix are
                        // sent as they are.
                        Component.send("!~~Msg~~! " + prefix + name + ": " + stripMarkers(text));
                    }
                } else {
                    try {
                        // Every command line is logged before it is parsed, including ones that
                        // are then refused or unknown.
                        Component.logger.logInfo(name + " performed the command: " + text);
                        // Because this splits on single spaces, consecutive spaces produce empty
                        // tokens, which count toward arg.length. Trailing spaces are dropped.
                        String [ ] arg = text.split(" ");

                        try {
                            if (arg[0].equalsIgnoreCase("/settime")) {
                                if (client.hidden) {
                                    if (arg.length == 2) {
                                        // The tick value is floored, so "1200.7" sets 1200.0. A
                                        // non-numeric value throws and is reported by the catch
                                        // below as an internal error.
                                        Component.worldTime = Math.floor(Double.parseDouble(arg [1]));
                                        Component.message("Set time to " + Math.floor(Double.parseDouble(arg[1])), client);
                                        Component.logger.logInfo("The world time was set to a Tick count of " + Math.floor(Double.parseDouble(arg[1])));
                                    } else {
                                        Component.message("Please use the command as /settime <Time In Ticks>", client);
                                    }
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg[0].equalsIgnoreCase("/setweather")) {
                                if (client.hidden) {
                                    if (arg.length == 2) {
                                        // The match is case-sensitive, unlike the command name, so
                                        // "Rain" falls through to the usage message.
                                        if (arg[1].equals("rain")) {
                                            // The counter is reset before the event is dispatched,
                                            // so it stays at 0 even if a plugin cancels the
                                            // change.
                                            Component.weatherCounter = 0;

                                            boolean cancelled;
                                            if (!(cancelled = EventDispatcher.dispatchWeatherChange(true))) {
                                                // Rain lasts between 10000 and 24999 counts, because
                                                // nextInt(15000) returns 0 to 14999.
                                                Component.weatherDuration = 10000 + new Random().nextInt(15000);
                                                Component.raining = true;
                                                Component.message("Set Weather to Rain", client);
                                                Component.logger.logInfo("The world weather was set to Rain");
                                            }
                                        } else if (arg[1].equals("clear")) {
                                            Component.weatherCounter = 0;

                                            boolean cancelled;
                                            if (!(cancelled = EventDispatcher.dispatchWeatherChange(false))) {
                                                // Clear weather lasts between 80000 and 179999
                                                // counts.
                                                Component.weatherDuration = 80000 + new Random().nextInt(100000);
                                                Component.raining = false;
                                                Component.message("Set Weather to Clear", client);
                                                Component.logger.logInfo("The world weather was set to Clear");
                                            }
                                        } else {
                                            Component.message("Please use the command as /setweather <rain/clear>", client);
                                        }
                                    } else {
                                        Component.message("Please use the command as /setweather <rain/clear>", client);
                                    }
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg[0].equalsIgnoreCase("/tp")) {
                                if (client.hidden) {
                                    if (arg.length == 3) {
                                        double targetX = Double.parseDouble(arg[1]);
                                        // The bounds are exclusive and apply to X only: 49999999
                                        // is accepted and 50000000 is rejected. Y is taken as
                                        // parsed.
                                        if (Double.parseDouble(arg [1]) > -50000000 && Double.parseDouble(arg [1]) < 50000000) {
                                            // This is set before the target coordinates are
                                            // written, so the move starts out treated as being on
                                            // the ground.
                                            client.wasOnGround = true;
                                            client.aimX = targetX;
                                            client.aimY = Double.parseDouble(arg [2]);
                                        } else {
                                            Component.message("Invalid Position", client);
                                            Component.logger.logInfo("Invalid position was entered");
                                        }
                                    } else {
                                        Component.message("Please use the command as /tp <X> <Y>", client);
                                    }
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg[0].equalsIgnoreCase("/fly")) {
                                if (client.hidden) {
                                    Component.message("Fly mode has been toggled", client);
                                    Component.sendPacket("!~~Fly~~!", InetAddress.getByName(client.ip), client.port);
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg[0].equalsIgnoreCase("/sethealth")) {
                                if (client.hidden) {
                                    if (arg.length == 2) {
                                        // The cast truncates toward zero, so "99.9" gives 99 and
                                        // "-3.5" gives -3. Values beyond the int range clamp to
                                        // Integer.MAX_VALUE or MIN_VALUE.
                                        client.maxHealth = (int) Double.parseDouble(arg[1]);
                                        Component.sendPacket("!~~HealthSet~~! " + client.maxHealth, InetAddress.getByName(client.ip), client.port);
                                        Component.message("Your health has been set to " + (int) Double.parseDouble(arg[1]), client);
                                    } else {
                                        Component.message("Please use the command as /sethealth <Health>", client);
                                    }
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg[0].equalsIgnoreCase("/seed")) {
                                if (client.hidden) {
                                    Component.message("Seed: " + ServerWorld.seed, client);
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg [0].equalsIgnoreCase("/stats")) {
                                if (client.hidden) {
                                    Runtime runtime = Runtime.getRuntime();
                                    DecimalFormat format = new DecimalFormat("#,###");
                                    // Byte counts are divided by 1048576 using whole-number
                                    // division, so 268435456 bytes shows as 256 MB. Anything under
                                    // 1 MB shows as 0.
                                    Component.message("Memory Usage: " + (int) ((runtime.totalMemory() - runtime.freeMemory()) / (1024L * 1024L)) + "/" + (int) (runtime.maxMemory() / (1024L * 1024L)) + " MB", client);
                                    Component.message("Send: " + Component.sendRate + " P/S", client);
                                    Component.message("Recieve: " + Component.receiveRate + " P/S", client);
                                    String tps = String.format("%.2f", Component.ticksPerSecond);
                                    Component.message("Uptime: " + Component.formatUptime(System.currentTimeMillis() - Component.startTime), client);
                                    Component.message("Ticks per Second: " + tps, client);
                                    // Only the connected count goes through the "#,###" grouping,
                                    // so 1234 is shown as "1,234".
                                    Component.message("Players Connected: " + format.format(Component.clients.size()) + "/" + Component.maxPlayers, client);
                                    Component.message("Bans: " + Component.countBans(), client);
                                    if (Component.whitelistEnabled) Component.message("Whitelisted Players: " + Component.countWhitelisted(), client);
                                    Component.message("Unique Players: " + Component.countPlayerFiles(new File("./Players")), client);
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg [0].equalsIgnoreCase("/help")) {
                                // "/help" with no argument lists commands. Any words after it are
                                // joined and treated as a plugin name.
                                if (arg.length < 2) {
                                    if (client.hidden) {
                                        String list = "/tp, /sethealth, /settime, /setweather, /fly, /seed, /help, /stats, /kick, /ban, /unban, /whitelist, /unwhitelist, /admin, /unadmin, /broadcast, /stop, /msg, /plugins";
                                        int hiddenCount = 0;
                                        boolean overflow = false;

                                        for (int x1 = 0; x1 < Component.pluginManager.commands.size(); x1++) {
                                            String entry = ", " + "/" + Component.pluginManager.commands.get(x1).name;

                                            // The line is kept under 220 characters. Once one
                                            // entry fails to fit, the overflow flag stops every
                                            // later entry from being added, even a short one, so
                                            // the list stays in registration order. The rest are
                                            // only counted.
                                            if ((list + entry).length() < 220 && !overflow) {
                                                list += entry;
                                            } else {
                                                overflow = true;
                                                hiddenCount++;
                                            }
                                        }

                                        if (overflow) {
                                            list += ", and " + hiddenCount + " more...";
                                        }

                                        Component.message(list, client);
                                    } else {
                                        String list = "/help, /msg";
                                        int hiddenCount = 0;
                                        boolean overflow = false;

                                        for (int x1 = 0; x1 < Component.pluginManager.commands.size(); x1++) {
                                            // Non-admins see only plugin commands not marked
                                            // adminOnly, in addition to the two built-ins open to
                                            // everyone.
                                            if (!Component.pluginManager.commands.get(x1).adminOnly) {
                                                String entry = ", " + "/" + Component.pluginManager.commands.get(x1).name;

                                                if ((list + entry).length() < 220 && !overflow) {
                                                    list += entry;
                                                } else {
                                                    overflow = true;
                                                    hiddenCount++;
                                                }
                                            }
                                        }

                                        if (overflow) {
                                            list += ", and " + hiddenCount + " more...";
                                        }

                                        Component.message(list, client);
                                    }
                                } else {
                                    String pluginName = "";
                                    // Joins the remaining tokens with single spaces, so multi-word
                                    // plugin names can be looked up.
                                    for (int m = 1; m < arg.length; m++) {
                                        pluginName += arg[m];
                                        if (m != arg.length - 1) pluginName += " ";
                                    }

                                    LoadedPlugin plugin = null;
                                    // This takes the first plugin whose name matches, ignoring
                                    // case.
                                    for (int m = 0; m < Component.pluginManager.plugins.size(); m++) {
                                        if (Component.pluginManager.plugins.get(m).name.equalsIgnoreCase(pluginName)) {
                                            plugin = Component.pluginManager.plugins.get(m);
                                            break;
                                        }
                                    }

                                    if (plugin != null) {
                                        if (plugin.enabled) {
                                            boolean found = false;
                                            boolean overflow = false;
                                            int hiddenCount = 0;
                                            String list = "";
                                            for (int x1 = 0; x1 < Component.pluginManager.commands.size(); x1++) {
                                                RegisteredCommand command = Component.pluginManager.commands.get(x1);

                                                // Commands are matched to the plugin by its id, not
                                                // by its name.
                                                if (command.pluginId == plugin.id) {
                                                    // Hidden admin-only commands do not count toward
                                                    // "found", so a non-admin is told no commands exist.
                                                    if (command.adminOnly && !client.hidden) continue;

                                                    found = true;

                                                    // The first entry is added without a length check,
                                                    // so the line always names at least one command.
                                                    if (list.isEmpty()) {
                                                        list = "/" + command.name;
                                                    } else {
                                                        String entry = ", " + "/" + command.name;

                                                        if ((list + entry).length() < 220 && !overflow) {
                                                            list += entry;
                                                        } else {
                                                            overflow = true;
                                                            hiddenCount++;
                                                        }
                                                    }
                                                }
                                            }

                                            if (overflow) {
                                                list += ", and " + hiddenCount + " more...";
                                            }

                                            if (found) {
                                                Component.message(list, client);
                                            } else {
                                                Component.message("No commands found for this plugin", client);
                                            }
                                        } else {
                                            Component.message("This plugin is not enabled", client);
                                        }
                                    } else {
                                        Component.message("This plugin is not loaded", client);
                                    }
                                }
                            } else if (arg [0].equalsIgnoreCase("/kick")) {
                                if (client.hidden) {
                                    if (arg.length >= 3) {
                                        String reason = "";
                                        // The reason is every token after the name, joined with
                                        // single spaces. At least one word is required.
                                        for (int m = 2; m < arg.length; m++) {
                                            reason += arg[m];
                                            if (m != arg.length - 1) reason += " ";
                                        }
                                        Component.kick(arg[1], false, client, reason);
                                    } else {
                                        Component.message("Please use the command as /kick <name> <reason>", client);
                                    }
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg [0].equalsIgnoreCase("/ban")) {
                                if (client.hidden) {
                                    if (arg.length == 2) {
                                        Component.ban(arg[1], false, client);
                                    } else {
                                        Component.message("Please use the command as /ban <name>", client);
                                    }
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg [0].equalsIgnoreCase("/unban")) {
                                if (client.hidden) {
                                    if (arg.length == 2) {
                                        Component.unban(arg[1], false, client);
                                    } else {
                                        Component.message("Please use the command as /unban <name>", client);
                                    }
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg [0].equalsIgnoreCase("/whitelist")) {
                                if (client.hidden) {
                                    if (arg.length == 2) {
                                        Component.whitelist(arg[1], false, client);
                                    } else {
                                        Component.message("Please use the command as /whitelist <name>", client);
                                    }
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg [0].equalsIgnoreCase("/unwhitelist")) {
                                if (client.hidden) {
                                    if (arg.length == 2) {
                                        Component.unwhitelist(arg[1], false, client);
                                    } else {
                                        Component.message("Please use the command as /unwhitelist <name>", client);
                                    }
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg [0].equalsIgnoreCase("/admin")) {
                                if (client.hidden) {
                                    if (arg.length == 2) {
                                        Component.admin(arg[1], false, client);
                                    } else {
                                        Component.message("Please use the command as /admin <name>", client);
                                    }
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg [0].equalsIgnoreCase("/unadmin")) {
                                if (client.hidden) {
                                    if (arg.length == 2) {
                                        Component.unadmin(arg[1], false, client);
                                    } else {
                                        Component.message("Please use the command as /unadmin <name>", client);
                                    }
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg[0].equalsIgnoreCase("/broadcast")) {
                                if (client.hidden) {
                                    if (arg.length >= 2) {
                                        String broadcast = "";

                                        for (int m = 1; m < arg.length; m++) {
                                            broadcast += arg[m];
                                            if (m != arg.length - 1) broadcast += " ";
                                        }

                                        boolean cancelled;
                                        // Every "!" is removed, so no broadcast can carry a "!~~"
                                        // marker. The same stripped text goes both to plugins and
                                        // to clients.
                                        if (!(cancelled = EventDispatcher.dispatchBroadcast(broadcast.replaceAll("!", "")))) {
                                            Component.send("!~~Msg~~! (Broadcast) " + broadcast.replaceAll("!", ""));
                                        }
                                    } else {
                                        Component.message("Please use the command as /broadcast <message>", client);
                                    }
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg[0].equalsIgnoreCase("/stop")) {
                                if (client.hidden) {
                                    Component.message("Requesting the server to shutdown", client);
                                    // This only sets the flag. The shutdown itself happens
                                    // wherever the flag is polled.
                                    Component.stopRequested = true;
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg[0].equalsIgnoreCase("/msg")) {
                                // /msg needs no permission. The message is every token after the
                                // name.
                                if (arg.length >= 3) {
                                    String target = arg[1];
                                    String privateMessage = "";

                                    for (int x1 = 2; x1 < arg.length; x1++) {
                                        privateMessage += arg[x1];
                                        if (x1 != arg.length - 1) privateMessage += " ";
                                    }

                                    boolean delivered = false;
                                    for (int x1 = 0; x1 < Component.clients.size(); x1++) {
                                        Client c = Component.clients.get(x1);
                                        // Delivery goes only to the first client whose name
                                        // matches, ignoring case.
                                        if (c.username.equalsIgnoreCase(target)) {
                                            delivered = true;

                                            // Both copies are stripped of markers. The sender's
                                            // name is not.
                                            Component.message("You -> " + c.username + ": " + stripMarkers(privateMessage), client);
                                            Component.message(client.username + " -> You: " + stripMarkers(privateMessage), c);
                                            break;
                                        }
                                    }

                                    if (!delivered) {
                                        Component.message("This player is not online", client);
                                    }
                                } else {
                                    Component.message("Please use the command as /msg <name> <message>", client);
                                }
                            } else if (arg[0].equalsIgnoreCase("/plugins")) {
                                if (client.hidden) {
                                    if (!Component.pluginManager.plugins.isEmpty()) {
                                        String list = "Plugins (" + Component.pluginManager.plugins.size() + "): ";
                                        int hiddenCount = 0;
                                        boolean overflow = false;
                                        int disabledCount = 0;

                                        for (int x1 = 0; x1 < Component.pluginManager.plugins.size(); x1++) {
                                            LoadedPlugin plugin = Component.pluginManager.plugins.get(x1);
                                            String entry;

                                            if (!plugin.enabled) {
                                                disabledCount++;
                                                entry = "[!] ";
                                            } else {
                                                entry = "";
                                            }

                                            entry += plugin.name + ", ";

                                            // The limit here is 222 characters because each entry
                                            // carries a trailing ", ". There is no overflow guard,
                                            // so a later short entry can still fit after a long
                                            // one was skipped.
                                            if ((list + entry).length() < 222) {
                                                list += entry;
                                            } else {
                                                overflow = true;
                                                hiddenCount++;
                                            }
                                        }

                                        if (overflow) {
                                            list += "and " + hiddenCount + " more...";
                                        } else {
                                            list = Component.join(list, ", ");
                                        }

                                        Component.message(list, client);

                                        // Disabled plugins are counted even if they were cut from
                                        // the visible list.
                                        if (disabledCount != 0) Component.message(disabledCount + " plugin(s) are not enabled (with \"[!]\")", client);
                                    } else {
                                        Component.message("No plugins are loaded", client);
                                    }
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else {
                                boolean handled = false;

                                // Plugin commands are looked up only after every built-in name
                                // fails, so a plugin command that shares a built-in name is never
                                // reached. Among plugins, the first one registered wins.
                                for (int x1 = 0; x1 < Component.pluginManager.commands.size(); x1++) {
                                    RegisteredCommand command = Component.pluginManager.commands.get(x1);

                                    if (arg[0].equalsIgnoreCase("/" + command.name)) {
                                        handled = true;
                                        // The plugin receives only the arguments, without the
                                        // command token. An empty array means there were no
                                        // arguments.
                                        Component.pluginManager.execute(command, Arrays.copyOfRange(arg, 1, arg.length), client);
                                        break;
                                    }
                                }

                                if (!handled) {
                                    Component.message("Unknown command, /help for commands", client);
                                }
                            }
                        } catch (Exception ex) {
                            // Any failure inside a command, including a bad number, is reported to
                            // the sender and logged with its trace. Chat continues afterwards.
                            Component.message("An internal error occurred while trying to perform the command", client);
                            Component.logger.logError("An internal error occurred while performing command:");
                            ex.printStackTrace();
                        }
                    } catch (Exception ignored) {}
                }
            }
        } catch (Exception ex) {
            // Error logging is throttled to one report per 500 ms across all clients, so a flood
            // of bad packets cannot fill the log. Errors inside that window are dropped.
            if (System.currentTimeMillis() - Component.lastErrorTime > 500L) {
                Component.lastErrorTime = System.currentTimeMillis();
                Component.logger.logError("Couldn't process chat request:");
                ex.printStackTrace();
            }
        }
    }
}
