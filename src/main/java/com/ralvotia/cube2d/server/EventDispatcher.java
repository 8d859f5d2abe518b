/*
 * Forwards server happenings to plugin listeners and mirrors console output into log files. Each
 * static dispatch method reads the shared Component.pluginLoader and builds one event object. It
 * hands that same object to every enabled plugin that has a listener, in list order, then reads
 * back a cancel flag, a canBuild flag or a denied message for the caller. A listener enters that
 * loop only through registerListener, which needs both the loader and the plugin enabled. The
 * instance side is separate: the constructor redirects System.out and System.err to a timestamped
 * file, and rotateLog swaps in a fresh file while keeping the original console streams.
 */
package com.ralvotia.cube2d.server;

import com.ralvotia.pluginsystem.Block;
import com.ralvotia.pluginsystem.EventsListener;
import com.ralvotia.pluginsystem.PluginJava;
import com.ralvotia.pluginsystem.events.BlockBreakEvent;
import com.ralvotia.pluginsystem.events.BlockInteractEvent;
import com.ralvotia.pluginsystem.events.BlockPlaceEvent;
import com.ralvotia.pluginsystem.events.BroadcastEvent;
import com.ralvotia.pluginsystem.events.ChatEvent;
import com.ralvotia.pluginsystem.events.CorruptionActivateEvent;
import com.ralvotia.pluginsystem.events.DimensionChangeEvent;
import com.ralvotia.pluginsystem.events.DynamiteExplodeEvent;
import com.ralvotia.pluginsystem.events.EntityDamageEvent;
import com.ralvotia.pluginsystem.events.EntityDeathEvent;
import com.ralvotia.pluginsystem.events.EntityMoveEvent;
import com.ralvotia.pluginsystem.events.EntitySpawnEvent;
import com.ralvotia.pluginsystem.events.EntityTeleportEvent;
import com.ralvotia.pluginsystem.events.FluidFlowEvent;
import com.ralvotia.pluginsystem.events.JoinEvent;
import com.ralvotia.pluginsystem.events.LeaveEvent;
import com.ralvotia.pluginsystem.events.LoginEvent;
import com.ralvotia.pluginsystem.events.PlayerDamageEvent;
import com.ralvotia.pluginsystem.events.PlayerDeathEvent;
import com.ralvotia.pluginsystem.events.PlayerHealEvent;
import com.ralvotia.pluginsystem.events.PlayerMoveEvent;
import com.ralvotia.pluginsystem.events.PlayerTeleportEvent;
import com.ralvotia.pluginsystem.events.PortalEntryEvent;
import com.ralvotia.pluginsystem.events.PreJoinEvent;
import com.ralvotia.pluginsystem.events.ServerLoadEvent;
import com.ralvotia.pluginsystem.events.SignEditEvent;
import com.ralvotia.pluginsystem.events.StrengthChangeEvent;
import com.ralvotia.pluginsystem.events.WeatherChangeEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static plugin dispatch needs no instance and never touches the fields at the bottom; only the
 * constructor, rotateLog and getLogDate use that per-instance log state.
 */
public class EventDispatcher {
    /**
     * Attaches the listener to each loaded entry whose instance is the very object passed in,
     * compared with == rather than equals. The loop does not stop at a match, so every entry
     * holding that instance is checked and assigned. A second call for the same plugin throws
     * IllegalArgumentException instead of replacing the first listener.
     */
    public static void registerListener(EventsListener listener, PluginJava plugin) {
        // Checked before the plugin list is read, so a call made while the loader is off fails
        // even if the plugin is listed.
        if (!Component.pluginLoader.enabled) {
            throw new IllegalStateException("Cannot register plugin event listener as the plugin loader has not started");
        } else {
            boolean found = false;

            for(int i = 0; i < Component.pluginLoader.plugins.size(); ++i) {
                LoadedPlugin loaded;
                if ((loaded = Component.pluginLoader.plugins.get(i)).instance == plugin) {
                    found = true;
                    // The per-plugin checks run only on a matched entry: first enabled, then no
                    // listener already set.
                    if (!loaded.enabled) {
                        throw new IllegalStateException("Cannot register plugin event listener as the plugin is not enabled");
                    }

                    // Registration is one-shot per entry; this method never overwrites a listener
                    // that is already set.
                    if (loaded.listener != null) {
                        throw new IllegalArgumentException("Cannot register a plugin event listener when already registered");
                    }

                    loaded.listener = listener;
                }
            }

            // Reached when no entry's instance matched, including when the plugin list is empty.
            if (!found) {
                throw new IllegalStateException("Cannot register plugin event listener as the plugin was not found");
            }
        }
    }
    
    // returns {cancelled, canBuild}
    public static boolean[] dispatchBlockBreak(String name, int x, int y, boolean dimension, Block block) {
        // Both conditions must hold before an event is built. With the loader off or no plugins
        // loaded, the caller gets {false, true}, meaning not cancelled and canBuild set, and no
        // event object is created.
        if(Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            BlockBreakEvent event = new BlockBreakEvent(name, x, y, dimension, block);
            // The same event instance goes to each plugin in list order, so a listener sees
            // whatever state earlier listeners left on it, and the last one to change a flag
            // decides it. A plugin that is disabled or has no listener is skipped silently.
            Component.pluginLoader.plugins.forEach((plugin) -> {
                try {
                    if(plugin.enabled) {
                        if(plugin.listener != null) {
                            plugin.listener.onBlockBreak(event);
                        }

                    }
                } catch (Throwable t) {
                    // A Throwable from one listener, Errors included, is logged with that plugin's
                    // name and version, and the loop moves on to the next plugin. Whatever the
                    // failing listener had already set on the event stays in effect.
                    // printStackTrace writes to System.err, which is the logging stream once the
                    // constructor succeeds, so the trace also reaches the log file.
                    Component.logger.logError("Cannot handle BlockBreakEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });
            // Flags are read only after every listener has run. Example: with three plugins where
            // the first sets cancelled and the third sets it back, the array returned is {false,
            // canBuild}.
            return new boolean[]{event.isCancelled(), event.canBuild()};
        } else {
            return new boolean[]{false, true};
        }
    }
    
    // returns {cancelled, canBuild}
    public static boolean[] dispatchBlockPlace(String name, int x, int y, boolean dimension, Block block) {
        // Same flow and same {false, true} fallback as dispatchBlockBreak, but with
        // BlockPlaceEvent and onBlockPlace.
        if(Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            BlockPlaceEvent event = new BlockPlaceEvent(name, x, y, dimension, block);
            Component.pluginLoader.plugins.forEach((plugin) -> {
                try {
                    if(plugin.enabled) {
                        if(plugin.listener != null) {
                            plugin.listener.onBlockPlace(event);
                        }

                    }
                } catch (Throwable t) {
                    Component.logger.logError("Cannot handle BlockPlaceEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });
            return new boolean[]{event.isCancelled(), event.canBuild()};
        } else {
            return new boolean[]{false, true};
        }
    }
    
    /**
     * Returns only the cancel flag read after all listeners ran. It returns false without building
     * an event when the loader is off or no plugin is loaded.
     */
    public static boolean dispatchBlockInteract(String name, int x, int y, boolean dimension, Block block) {
        if(Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            BlockInteractEvent event = new BlockInteractEvent(name, x, y, dimension, block);
            Component.pluginLoader.plugins.forEach((plugin) -> {
                try {
                    if(plugin.enabled) {
                        if(plugin.listener != null) {
                            plugin.listener.onBlockInteract(event);
                        }

                    }
                } catch (Throwable t) {
                    Component.logger.logError("Cannot handle BlockInteractEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });
            return event.isCancelled();
        } else {
            return false;
        }
    }
    
    /**
     * The sign text is handed to listeners, but the caller receives only the cancel flag, not any
     * text from the event.
     */
    public static boolean dispatchSignEdit(String name, int x, int y, boolean dimension, String text) {
        if(Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            SignEditEvent event = new SignEditEvent(name, x, y, dimension, text);
            Component.pluginLoader.plugins.forEach((plugin) -> {
                try {
                    if(plugin.enabled) {
                        if(plugin.listener != null) {
                            plugin.listener.onSignEdit(event);
                        }

                    }
                } catch (Throwable t) {
                    Component.logger.logError("Cannot handle SignEditEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });
            return event.isCancelled();
        } else {
            return false;
        }
    }
    
    /**
     * name and position are passed into the event unchanged. The result is the cancel flag, or
     * false when no event is built.
     */
    public static boolean dispatchDynamiteExplode(String name, int x, int y, boolean dimension) {
        if(Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            DynamiteExplodeEvent event = new DynamiteExplodeEvent(name, x, y, dimension);
            Component.pluginLoader.plugins.forEach((plugin) -> {
                try {
                    if(plugin.enabled) {
                        if(plugin.listener != null) {
                            plugin.listener.onDynamiteExplode(event);
                        }

                    }
                } catch (Throwable t) {
                    Component.logger.logError("Cannot handle DynamiteExplodeEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });
            return event.isCancelled();
        } else {
            return false;
        }
    }
    
    /**
     * Same cancel-only pattern as dispatchDynamiteExplode, using CorruptionActivateEvent.
     */
    public static boolean dispatchCorruptionActivate(String name, int x, int y, boolean dimension) {
        if(Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            CorruptionActivateEvent event = new CorruptionActivateEvent(name, x, y, dimension);
            Component.pluginLoader.plugins.forEach((plugin) -> {
                try {
                    if(plugin.enabled) {
                        if(plugin.listener != null) {
                            plugin.listener.onCorruptionActivate(event);
                        }

                    }
                } catch (Throwable t) {
                    Component.logger.logError("Cannot handle CorruptionActivateEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });
            return event.isCancelled();
        } else {
            return false;
        }
    }
    
    /**
     * Unlike the other block-position dispatchers, this one takes no player name, only
     * coordinates, the dimension flag and the block. The result is the cancel flag.
     */
    public static boolean dispatchFluidFlow(int x, int y, boolean dimension, Block block) {
        if(Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            FluidFlowEvent event = new FluidFlowEvent(x, y, dimension, block);
            Component.pluginLoader.plugins.forEach((plugin) -> {
                try {
                    if(plugin.enabled) {
                        if(plugin.listener != null) {
                            plugin.listener.onFluidFlow(event);
                        }

                    }
                } catch (Throwable t) {
                    Component.logger.logError("Cannot handle FluidFlowEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });
            return event.isCancelled();
        } else {
            return false;
        }
    }

    // Mirrors standard output and error into a timestamped file under server-logs
    public EventDispatcher() {
        // The console streams are captured before any redirection. Every LoggingPrintStream built
        // here or in rotateLog then wraps these same originals, rather than a wrapper installed
        // earlier.
        originalOut = System.out;
        originalErr = System.err;

        try {
            File logDirectory = new File("server-logs");
            // Failures to create the directory are swallowed. If the directory is still missing,
            // opening the file below throws FileNotFoundException, which is an IOException, and
            // redirection is skipped.
            if (!logDirectory.exists()) logDirectory.mkdirs();
        } catch (Exception ignored) {}

        try {
            // The pattern gives second-resolution names shaped like log-dd-MM-yy-HH-mm-ss.txt. The
            // path is relative to the working directory, matching the File used for the directory
            // check.
            DateFormat df = new SimpleDateFormat("dd-MM-yy-HH-mm-ss");
            Date today = new Date();
            // FileOutputStream truncates a file that already exists, so two logs started within
            // the same second share one name and the later open empties it.
            FileOutputStream fileOut = new FileOutputStream("." + File.separator + "server-logs" + File.separator + "log-" + df.format(today) + ".txt");

            // Both wrappers write into the one FileOutputStream, so standard output and standard
            // error interleave in a single file in the order they are written.
            LoggingPrintStream out = new LoggingPrintStream(fileOut, originalOut);
            LoggingPrintStream err = new LoggingPrintStream(fileOut, originalErr);
            System.setOut(out);
            System.setErr(err);

            // These fields are set only after both streams are installed. When the open fails,
            // logStream and logDate stay null and System.out and System.err remain the console
            // streams.
            logStream = fileOut;
            logDate = today;
        } catch (IOException ignored) {
            // will go further in non-logging mode
        }
    }

    /**
     * Opens a new timestamped file, redirects both standard streams to it, then closes the
     * previous file. If no earlier open succeeded, logStream is null, nothing is closed, and this
     * becomes the first log file.
     */
    public void rotateLog() {
        try {
            File logDirectory = new File("server-logs");
            if (!logDirectory.exists()) logDirectory.mkdirs();
        } catch (Exception ignored) {}

        try {
            DateFormat df = new SimpleDateFormat("dd-MM-yy-HH-mm-ss");
            Date today = new Date();
            FileOutputStream fileOut = new FileOutputStream("." + File.separator + "server-logs" + File.separator + "log-" + df.format(today) + ".txt");

            LoggingPrintStream out = new LoggingPrintStream(fileOut, originalOut);
            LoggingPrintStream err = new LoggingPrintStream(fileOut, originalErr);
            // Redirection happens before the old file is closed, so anything written through
            // System.out or System.err after this point lands in the new file and not in a closed
            // one.
            System.setOut(out);
            System.setErr(err);

            // The null check covers a constructor whose open failed, where no earlier file exists
            // to close.
            if (logStream != null) logStream.close();

            // If the open above fails, none of this runs. The previous file and date stay
            // recorded, and the standard streams keep pointing at the previous wrappers.
            logStream = fileOut;
            logDate = today;
        } catch (IOException ignored) {
            // will go further in non-logging mode
        }
    }

    /**
     * Returns the time used in the current log file's name. Returns null if no log file has been
     * opened successfully on this instance.
     */
    public Date getLogDate() {
        return logDate;
    }

    /**
     * Notification only. No value is returned, so nothing a listener does to the event reaches the
     * caller.
     */
    public static void dispatchEntitySpawn(int entityId) {
        if (Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            final EntitySpawnEvent event = new EntitySpawnEvent(entityId);
            Component.pluginLoader.plugins.forEach(plugin -> {
                try {
                    if (plugin.enabled) {
                        if (plugin.listener != null) {
                            plugin.listener.onEntitySpawn(event);
                        }
                    }
                } catch (Throwable t) {
                    Component.logger.logError("Cannot handle EntitySpawnEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });
        }
    }
    
    /**
     * Only the cancel flag comes back. The damage value given to listeners is not read from the
     * event afterwards, so the caller keeps the damage it passed in.
     */
    public static boolean dispatchEntityDamage(int entityId, int damage, EntityDamageEvent.DamageCause cause, String causer) {
        if (Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            final EntityDamageEvent event = new EntityDamageEvent(entityId, damage, cause, causer);
            Component.pluginLoader.plugins.forEach(plugin -> {
                try {
                    if (plugin.enabled) {
                        if (plugin.listener != null) {
                            plugin.listener.onEntityDamage(event);
                        }
                    }
                } catch (Throwable t) {
                    Component.logger.logError("Cannot handle EntityDamageEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });

            return event.isCancelled();
        }

        return false;
    }
    
    /**
     * Notification only, like dispatchEntitySpawn. cause and causer are passed to listeners, and
     * nothing is read back.
     */
    public static void dispatchEntityDeath(int entityId, EntityDeathEvent.DeathCause cause, String causer) {
        if (Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            final EntityDeathEvent event = new EntityDeathEvent(entityId, cause, causer);
            Component.pluginLoader.plugins.forEach(plugin -> {
                try {
                    if (plugin.enabled) {
                        if (plugin.listener != null) {
                            plugin.listener.onEntityDeath(event);
                        }
                    }
                } catch (Throwable t) {
                    Component.logger.logError("Cannot handle EntityDeathEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });
        }
    }
    
    /**
     * The new coordinates go into the event; the caller learns only whether a listener cancelled
     * the move.
     */
    public static boolean dispatchEntityMove(int entityId, double newX, double newY) {
        if (Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            final EntityMoveEvent event = new EntityMoveEvent(entityId, newX, newY);
            Component.pluginLoader.plugins.forEach(plugin -> {
                try {
                    if (plugin.enabled) {
                        if (plugin.listener != null) {
                            plugin.listener.onEntityMove(event);
                        }
                    }
                } catch (Throwable t) {
                    Component.logger.logError("Cannot handle EntityMoveEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });

            return event.isCancelled();
        }

        return false;
    }
    
    /**
     * cause, target coordinates and smooth are all passed through unchanged; only the cancel flag
     * is returned.
     */
    public static boolean dispatchEntityTeleport(int entityId, EntityTeleportEvent.TeleportCause cause, double newX, double newY, boolean smooth) {
        if (Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            final EntityTeleportEvent event = new EntityTeleportEvent(entityId, cause, newX, newY, smooth);
            Component.pluginLoader.plugins.forEach(plugin -> {
                try {
                    if (plugin.enabled) {
                        if (plugin.listener != null) {
                            plugin.listener.onEntityTeleport(event);
                        }
                    }
                } catch (Throwable t) {
                    Component.logger.logError("Cannot handle EntityTeleportEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });

            return event.isCancelled();
        }

        return false;
    }
    
    /**
     * addedHealth is handed to listeners but not read back, so the caller keeps its own amount and
     * receives only the cancel flag.
     */
    public static boolean dispatchPlayerHeal(String name, int addedHealth) {
        if (Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            final PlayerHealEvent event = new PlayerHealEvent(name, addedHealth);
            Component.pluginLoader.plugins.forEach(plugin -> {
                try {
                    if (plugin.enabled) {
                        if (plugin.listener != null) {
                            plugin.listener.onPlayerHeal(event);
                        }
                    }
                } catch (Throwable t) {
                    Component.logger.logError("Cannot handle PlayerHealEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });

            return event.isCancelled();
        }

        return false;
    }
    
    /**
     * Only the cancelled flag is read back.
     */
    public static boolean dispatchPlayerDamage(String name, int damage, PlayerDamageEvent.DamageCause cause, int entityAttacker, String causer) {
        if (Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            final PlayerDamageEvent event = new PlayerDamageEvent(name, damage, cause, entityAttacker, causer);
            Component.pluginLoader.plugins.forEach(plugin -> {
                try {
                    if (plugin.enabled) {
                        if (plugin.listener != null) {
                            plugin.listener.onPlayerDamage(event);
                        }
                    }
                } catch (Throwable t) {
                    Component.logger.logError("Cannot handle PlayerDamageEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });

            return event.isCancelled();
        }

        return false;
    }
    
    /**
     * Notification only. The player name, cause, entityKiller and causer go to listeners, and the
     * method returns nothing.
     */
    public static void dispatchPlayerDeath(String name, PlayerDeathEvent.DeathCause cause, int entityKiller, String causer) {
        if (Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            final PlayerDeathEvent event = new PlayerDeathEvent(name, cause, entityKiller, causer);
            Component.pluginLoader.plugins.forEach(plugin -> {
                try {
                    if (plugin.enabled) {
                        if (plugin.listener != null) {
                            plugin.listener.onPlayerDeath(event);
                        }
                    }
                } catch (Throwable t) {
                    Component.logger.logError("Cannot handle PlayerDeathEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });
        }
    }
    
    /**
     * Player counterpart of dispatchEntityMove, keyed by name instead of entity id. It returns the
     * cancel flag, or false when no event is built.
     */
    public static boolean dispatchPlayerMove(String name, double newX, double newY) {
        if (Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            final PlayerMoveEvent event = new PlayerMoveEvent(name, newX, newY);
            Component.pluginLoader.plugins.forEach(plugin -> {
                try {
                    if (plugin.enabled) {
                        if (plugin.listener != null) {
                            plugin.listener.onPlayerMove(event);
                        }
                    }
                } catch (Throwable t) {
                    Component.logger.logError("Cannot handle PlayerMoveEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });

            return event.isCancelled();
        }

        return false;
    }
    
    /**
     * Player counterpart of dispatchEntityTeleport. The caller receives only the cancel flag, not
     * any coordinates from the event.
     */
    public static boolean dispatchPlayerTeleport(String name, PlayerTeleportEvent.TeleportCause cause, double newX, double newY, boolean smooth) {
        if (Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            final PlayerTeleportEvent event = new PlayerTeleportEvent(name, cause, newX, newY, smooth);
            Component.pluginLoader.plugins.forEach(plugin -> {
                try {
                    if (plugin.enabled) {
                        if (plugin.listener != null) {
                            plugin.listener.onPlayerTeleport(event);
                        }
                    }
                } catch (Throwable t) {
                    Component.logger.logError("Cannot handle PlayerTeleportEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });

            return event.isCancelled();
        }

        return false;
    }
    
    /**
     * The strength value passes into the event, and only the cancel flag returns.
     */
    public static boolean dispatchStrengthChange(String name, int strength) {
        if (Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            final StrengthChangeEvent event = new StrengthChangeEvent(name, strength);
            Component.pluginLoader.plugins.forEach(plugin -> {
                try {
                    if (plugin.enabled) {
                        if (plugin.listener != null) {
                            plugin.listener.onStrengthChange(event);
                        }
                    }
                } catch (Throwable t) {
                    Component.logger.logError("Cannot handle StrengthChangeEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });

            return event.isCancelled();
        }

        return false;
    }
    
    /**
     * targetDimension is given to the event as is. A true result reports that some listener
     * cancelled the entry.
     */
    public static boolean dispatchPortalEntry(String name, int x, int y, boolean targetDimension) {
        if (Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            final PortalEntryEvent event = new PortalEntryEvent(name, x, y, targetDimension);
            Component.pluginLoader.plugins.forEach(plugin -> {
                try {
                    if (plugin.enabled) {
                        if (plugin.listener != null) {
                            plugin.listener.onPortalEntry(event);
                        }
                    }
                } catch (Throwable t) {
                    Component.logger.logError("Cannot handle PortalEntryEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });

            return event.isCancelled();
        }

        return false;
    }
    
    /**
     * Notification only, unlike dispatchPortalEntry, which returns a cancel flag. Listeners
     * receive the name and the new dimension flag.
     */
    public static void dispatchDimensionChange(String name, boolean newDimension) {
        if (Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            final DimensionChangeEvent event = new DimensionChangeEvent(name, newDimension);
            Component.pluginLoader.plugins.forEach(plugin -> {
                try {
                    if (plugin.enabled) {
                        if (plugin.listener != null) {
                            plugin.listener.onDimensionChange(event);
                        }
                    }
                } catch (Throwable t) {
                    Component.logger.logError("Cannot handle DimensionChangeEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });
        }
    }
    
    /**
     * Takes only the new raining state; the result is the cancel flag, or false when no event is
     * built.
     */
    public static boolean dispatchWeatherChange(boolean isRaining) {
        if (Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            final WeatherChangeEvent event = new WeatherChangeEvent(isRaining);
            Component.pluginLoader.plugins.forEach(plugin -> {
                try {
                    if (plugin.enabled) {
                        if (plugin.listener != null) {
                            plugin.listener.onWeatherChange(event);
                        }
                    }
                } catch (Throwable t) {
                    Component.logger.logError("Cannot handle WeatherChangeEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });

            return event.isCancelled();
        }

        return false;
    }
    
    /**
     * Unlike the other dispatchers, this one returns a string: whatever getDeniedMessage reports
     * after the last listener ran. The address and port are passed to listeners so they can judge
     * the connection.
     */
    public static String dispatchPreJoin(String name, InetAddress ip, int port) {
        if (Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            final PreJoinEvent event = new PreJoinEvent(name, ip, port);
            Component.pluginLoader.plugins.forEach(plugin -> {
                try {
                    if (plugin.enabled) {
                        if (plugin.listener != null) {
                            plugin.listener.onPreJoin(event);
                        }
                    }
                } catch (Throwable t) {
                    Component.logger.logError("Cannot handle PreJoinEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });

            return event.getDeniedMessage();
        }
        // Returned whenever no event is built, which covers both the loader-off case and the empty
        // plugin list.
        return "";
    }
    
    /**
     * Notification only; listeners receive just the player name.
     */
    public static void dispatchJoin(String name) {
        if (Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            final JoinEvent event = new JoinEvent(name);
            Component.pluginLoader.plugins.forEach(plugin -> {
                try {
                    if (plugin.enabled) {
                        if (plugin.listener != null) {
                            plugin.listener.onJoin(event);
                        }
                    }
                } catch (Throwable t) {
                    Component.logger.logError("Cannot handle JoinEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });
        }
    }
    
    /**
     * userIsAdmin passes through to the event, and nothing is read back.
     */
    public static void dispatchLogin(String name, boolean userIsAdmin) {
        if (Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            final LoginEvent event = new LoginEvent(name, userIsAdmin);
            Component.pluginLoader.plugins.forEach(plugin -> {
                try {
                    if (plugin.enabled) {
                        if (plugin.listener != null) {
                            plugin.listener.onLogin(event);
                        }
                    }
                } catch (Throwable t) {
                    Component.logger.logError("Cannot handle LoginEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });
        }
    }
    
    /**
     * kicked and message are passed to listeners; the method returns nothing, so the caller's own
     * message is what it keeps using.
     */
    public static void dispatchLeave(String name, boolean kicked, String message) {
        if (Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            final LeaveEvent event = new LeaveEvent(name, kicked, message);
            Component.pluginLoader.plugins.forEach(plugin -> {
                try {
                    if (plugin.enabled) {
                        if (plugin.listener != null) {
                            plugin.listener.onLeave(event);
                        }
                    }
                } catch (Throwable t) {
                    Component.logger.logError("Cannot handle LeaveEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });
        }
    }
    
    /**
     * Only the cancel flag returns. The caller goes on with the message it passed in, not anything
     * read from the event.
     */
    public static boolean dispatchChat(String speaker, String message) {
        if (Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            final ChatEvent event = new ChatEvent(speaker, message);
            Component.pluginLoader.plugins.forEach(plugin -> {
                try {
                    if (plugin.enabled) {
                        if (plugin.listener != null) {
                            plugin.listener.onChat(event);
                        }
                    }
                } catch (Throwable t) {
                    Component.logger.logError("Cannot handle ChatEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });

            return event.isCancelled();
        }

        return false;
    }
    
    /**
     * Same cancel-only pattern as dispatchChat, with no speaker.
     */
    public static boolean dispatchBroadcast(String message) {
        if (Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            final BroadcastEvent event = new BroadcastEvent(message);
            Component.pluginLoader.plugins.forEach(plugin -> {
                try {
                    if (plugin.enabled) {
                        if (plugin.listener != null) {
                            plugin.listener.onBroadcast(event);
                        }
                    }
                } catch (Throwable t) {
                    Component.logger.logError("Cannot handle BroadcastEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });

            return event.isCancelled();
        }

        return false;
    }
    
    /**
     * The event is built with no arguments. Listeners hear it only if the loader is enabled and
     * plugins are loaded at the moment of the call; a call made earlier reaches no one.
     */
    public static void dispatchServerLoad() {
 
        if (Component.pluginLoader.enabled && Component.pluginLoader.plugins.size() != 0) {
            final ServerLoadEvent event = new ServerLoadEvent();
            Component.pluginLoader.plugins.forEach(plugin -> {
                try {
                    if (plugin.enabled) {
                        if (plugin.listener != null) {
                            plugin.listener.onServerLoad(event);
                        }
                    }
                } catch (Throwable t) {
                    Component.logger.logError("Cannot handle ServerLoadEvent on plugin " + plugin.name + " (" + plugin.version + "):");
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     * Console streams saved by the constructor. rotateLog wraps these, never the current
     * System.out or System.err.
     */
    private PrintStream originalOut = null;
    private PrintStream originalErr = null;
    /**
     * The file both LoggingPrintStreams currently write to. rotateLog closes it only after
     * installing its replacement, and it is null until an open succeeds.
     */
    private FileOutputStream logStream = null;
    /**
     * The time embedded in the current log file's name; it is set together with logStream and read
     * through getLogDate.
     */
    private Date logDate = null;

}
