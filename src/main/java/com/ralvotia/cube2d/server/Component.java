/*
 * Holds the whole server's state in static fields and drives it from one loop thread. main loads
 * the settings, analytics, plugins, world and accounts, opens the UDP socket, starts the listener,
 * a Watchdog, the console and the window, then runLoop ticks every 50 ms while holding the class
 * lock. The packet handlers, the console and the window's buttons take the same lock, so they
 * never run during a tick. Handlers and plugins leave flags on a Client for tickClient to act on.
 * send and broadcast carry text packets out, and broadcast also writes block changes into the
 * world.
 */
package com.ralvotia.cube2d.server;

import com.ralvotia.pluginsystem.events.PlayerDamageEvent;
import com.ralvotia.pluginsystem.events.PlayerTeleportEvent;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Starts the server: loads the settings, the plugins, the world and the accounts, listens for the
 * clients' packets on one UDP port and runs the world at 20 ticks a second until it is stopped.
 * Shows an admin window unless started headless.
 */
public final class Component
{
  public static final String version = "1.0.0";
  /**
   * The handshake key is the version string itself, so it changes whenever the version does.
   */
  public static final String handshakeKey = version;

  // The settings, read from SETTINGS_FILE under the names of these fields
  public static int port = 25600;
  public static String name = "Cube2D Server";
  public static int maxPlayers = 20;
  public static boolean whitelistEnabled = false;
  public static boolean pvpEnabled = true;
  public static boolean pveEnabled = true;
  public static boolean explosivesEnabled = true;
  public static boolean portalsEnabled = true;
  public static boolean randomSpawningEnabled = true;
  public static boolean buildingAllowed = true;
  public static boolean startItemsGiven = true;
  public static boolean fluidPhysicsEnabled = true;
  public static boolean watchdogEnabled = true;
  public static boolean quietAutoSave = false;
  public static String overworldGenerator = "default";
  public static String endGenerator = "default";
  private static final String SETTINGS_FILE = "ServerSettings.txt";
  /**
   * loadSettings looks each of these names up by reflection, so every entry must match a public
   * static field of this class exactly; the file is rewritten in this order.
   */
  private static final String[] SETTINGS = {"port", "name", "maxPlayers", "whitelistEnabled", "pvpEnabled", "pveEnabled",
      "explosivesEnabled", "portalsEnabled", "randomSpawningEnabled", "buildingAllowed", "startItemsGiven",
      "fluidPhysicsEnabled", "watchdogEnabled", "quietAutoSave", "overworldGenerator", "endGenerator"};
  private static final String ANALYTICS_FILE = "ServerAnalytics.txt";
  /**
   * joinedTooQuickly treats a second join from the same IP within 2000 ms as too quick.
   */
  private static final long TOO_QUICK_MS = 2000;
  /**
   * 5 * 60 * 1000 = 300000 ms; tickClient kicks a client that has had no activity for longer than
   * this.
   */
  private static final long IDLE_TIMEOUT_MS = 5 * 60 * 1000;
  /**
   * runLoop calls autoSave once this much time has passed since the last save, checking once a
   * tick.
   */
  private static final long AUTO_SAVE_MS = 5 * 60 * 1000;

  public static boolean headless = false;
  public static EventDispatcher dispatcher;
  public static Logger logger;
  /**
   * main sets both names to the same PluginManager.
   */
  public static PluginManager pluginManager, pluginLoader;
  public static World world;
  public static AuthDatabase authDatabase;
  public static Connection authConnection;
  public static Statement authStatement;

  public static final ArrayList<Client> players = new ArrayList<Client>();
  public static final ArrayList<MobEntity> entities = new ArrayList<MobEntity>();
  /**
   * hasRecentLogin and joinedTooQuickly search this list by IP.
   */
  public static final ArrayList<PendingLogin> recentLogins = new ArrayList<PendingLogin>();

  // Analytics: joins, minutes played and per-day charts of {day since the epoch, count}
  public static int joinCount = 0;
  public static double playTime = 0;
  public static final ArrayList<int[]> joinChart = new ArrayList<int[]>(), uniqueChart = new ArrayList<int[]>();

  // World time in ticks and the weather, counted in ticks up to the next change
  public static double time = 0;
  public static boolean raining = false;
  public static int weatherTimer = 0;
  /**
   * Ticks until a weather change, 80000 plus 0 to 99999, drawn once; tick resets only
   * weatherTimer, so every later change waits the same count.
   */
  public static int weatherChange = 80000 + new Random().nextInt(100000);

  public static DatagramSocket socket;
  public static byte[] receiveBuffer;
  public static DatagramPacket receivePacket;
  public static int packetCount = 0, receiveRate = 0, sendRate = 0;
  private static int sentCount = 0;

  /**
   * stopRequested is set from other threads, such as the window's close handler, and read by the
   * loop after each tick, which is why both flags are volatile.
   */
  public static volatile boolean running = false;
  public static volatile boolean stopRequested = false;
  public static boolean paused = false;
  public static Thread mainThread;
  public static long startTime = System.currentTimeMillis();
  public static volatile long lastTickTime = System.currentTimeMillis();
  public static double tickTime = 0, tps = 20;
  /**
   * lastErrorTime rate-limits error logging to one per 500 ms, shared by the tick, send and stop.
   */
  public static long lastErrorTime, lastDenyLogTime, lastJoinErrorTime, lastLogTime, lastQueryTime;

  public static JTextArea consoleArea;
  public static JLabel playersLabel, uniquePlayersLabel, whitelistLabel, bansLabel;
  public static JButton kickButton, banButton;
  private static final DefaultListModel<String> playerNames = new DefaultListModel<String>();
  private static JList<String> playerList;

  public static void main(String[] args) throws Exception
  {
    // The server runs headless when no display exists or when either flag is passed; "--headless"
    // or "nogui" must each match a whole argument.
    headless = GraphicsEnvironment.isHeadless() || Arrays.asList(args).contains("--headless") || Arrays.asList(args).contains("nogui");
    mainThread = Thread.currentThread();
    if (!headless)
    {
      // Output is wrapped before anything is logged, so every line reaches the window once
      // consoleArea exists; lines written before then go only to the real stream.
      System.setOut(new PrintStream(new ConsoleStream(System.out), true));
      System.setErr(new PrintStream(new ConsoleStream(System.err), true));
    }
    dispatcher = new EventDispatcher();
    logger = new Logger();
    Logger.logInfo("Starting Cube2D server version " + version);
    loadSettings();
    loadAnalytics();
    // Plugins are created before the world and the accounts but enabled only after both exist.
    pluginManager = pluginLoader = new PluginManager(new File("plugins"));
    world = new World();
    authDatabase = new AuthDatabase();
    pluginManager.enable();
    // The pending flags are checked only after the plugins are enabled, and the generator names
    // come from the settings.
    if (World.overworldCustomPending)
    {
      world.applyCustomGenerator(overworldGenerator, false);
    }
    if (World.endCustomPending)
    {
      world.applyCustomGenerator(endGenerator, true);
    }
    EventDispatcher.dispatchServerLoad();
    // If the port cannot be bound, the constructor throws and main ends with that exception before
    // running is set.
    socket = new DatagramSocket(port);
    // running must be true before the listener starts; lastTickTime is stamped again because
    // loading may have taken some time since class initialisation.
    running = true;
    lastTickTime = System.currentTimeMillis();
    new ClientListener().start();
    new Watchdog();
    if (!headless)
    {
      // invokeAndWait builds the window on the Swing event thread and returns only once it is
      // shown, so the labels and consoleArea exist before the console and the loop start.
      SwingUtilities.invokeAndWait(Component::openWindow);
    }
    startConsole();
    Logger.logInfo("Server \"" + name + "\" started on port " + port);
    runLoop();
    // runLoop returns only after stop, and System.exit ends the process even though the Swing
    // event thread may still be alive.
    System.exit(0);
  }

  /**
   * Reads the settings file, one "field=value" a line, then writes it back with every setting, so
   * a missing file or key is filled with its default.
   */
  private static void loadSettings() throws Exception
  {
    File file = new File(SETTINGS_FILE);
    if (file.exists())
    {
      try (BufferedReader in = new BufferedReader(new FileReader(file)))
      {
        String line;
        while ((line = in.readLine()) != null)
        {
          int split = line.indexOf('=');
          // Comment lines, lines without "=" and unknown keys are skipped, so only the listed
          // fields can be set; the key is trimmed, so "port = 8080" works.
          if (line.startsWith("#") || split < 0 || !Arrays.asList(SETTINGS).contains(line.substring(0, split).trim()))
          {
            continue;
          }
          Field field = Component.class.getField(line.substring(0, split).trim());
          String value = line.substring(split + 1).trim();
          try
          {
            // Booleans use Boolean.parseBoolean, so any text other than "true" (in any case)
            // becomes false with no warning; only ints can fail, and a failed int keeps its
            // current value.
            if (field.getType() == int.class)
            {
              field.setInt(null, Integer.parseInt(value));
            }
            else if (field.getType() == boolean.class)
            {
              field.setBoolean(null, Boolean.parseBoolean(value));
            }
            else
            {
              field.set(null, value);
            }
          }
          catch (NumberFormatException e)
          {
            Logger.logWarning("Invalid value for setting " + field.getName() + ": " + value);
          }
        }
      }
    }
    // The file is always rewritten from the fields, which drops comments and unknown keys and
    // replaces an invalid int with its default, so a missing file becomes a full list of defaults.
    try (BufferedWriter out = new BufferedWriter(new FileWriter(file)))
    {
      for (String setting : SETTINGS)
      {
        out.write(setting + "=" + Component.class.getField(setting).get(null) + "\n");
      }
    }
  }

  /**
   * Any failure, including a missing file or a malformed number, is reported as starting fresh,
   * but values read before the failure are kept.
   */
  private static void loadAnalytics()
  {
    try (BufferedReader in = new BufferedReader(new FileReader(ANALYTICS_FILE)))
    {
      String line;
      while ((line = in.readLine()) != null)
      {
        if (line.startsWith("Joins: "))
        {
          // 7 and 10 are the lengths of the "Joins: " and "PlayTime: " prefixes.
          joinCount = Integer.parseInt(line.substring(7));
        }
        else if (line.startsWith("PlayTime: "))
        {
          playTime = Double.parseDouble(line.substring(10));
        }
        else if (line.startsWith("JoinChart: ") || line.startsWith("UniqueChart: "))
        {
          ArrayList<int[]> chart = line.startsWith("JoinChart: ") ? joinChart : uniqueChart;
          // The text after ": " is split on ";" into "day,count" entries, so "JoinChart:
          // 19000,3;19001,5" adds {19000, 3} and {19001, 5}; an empty chart splits into one empty
          // entry, which is skipped.
          for (String entry : line.substring(line.indexOf(": ") + 2).split(";"))
          {
            if (!entry.isEmpty())
            {
              chart.add(new int[] {Integer.parseInt(entry.split(",")[0]), Integer.parseInt(entry.split(",")[1])});
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      Logger.logInfo("No analytics were loaded, starting new ones");
    }
  }

  public static void saveAnalytics()
  {
    try (BufferedWriter out = new BufferedWriter(new FileWriter(ANALYTICS_FILE)))
    {
      // The file is overwritten in the exact line format that loadAnalytics parses.
      out.write("Joins: " + joinCount + "\nPlayTime: " + playTime + "\nJoinChart: " + chartText(joinChart)
          + "\nUniqueChart: " + chartText(uniqueChart) + "\n");
    }
    catch (Exception e)
    {
      Logger.logError("Failed to save analytics: " + e);
    }
  }

  private static String chartText(ArrayList<int[]> chart)
  {
    String text = "";
    for (int[] entry : chart)
    {
      text += entry[0] + "," + entry[1] + ";";
    }
    // Every entry ends in ";" and only the last one is removed, so {19000, 3} and {19001, 5} give
    // "19000,3;19001,5", and an empty chart gives "".
    return removeTrailing(text, ";");
  }

  /**
   * Adds to today's entry of a per-day chart, starting the entry when today has none.
   */
  public static void addStat(int amount, ArrayList<int[]> chart)
  {
    // 86400000 is the number of milliseconds in a day, so days are counted in UTC; for example
    // 1,641,600,000,000 ms gives day 19000.
    int day = (int) (System.currentTimeMillis() / 86400000);
    for (int[] entry : chart)
    {
      if (entry[0] == day)
      {
        entry[1] += amount;
        return;
      }
    }
    chart.add(new int[] {day, amount});
  }

  public static void onPlayerJoined()
  {
    refreshPlayerList();
    saveAnalytics();
  }

  private static void runLoop()
  {
    // Ticks are placed on a fixed 50 ms grid measured from nextTick, so a short tick sleeps for
    // the rest of its slot, while an overrunning tick restarts the grid from now instead of
    // running catch-up ticks back to back.
    long nextTick = System.nanoTime();
    long tick = 0, lastSecond = System.currentTimeMillis(), lastSave = System.currentTimeMillis();
    int ticksThisSecond = 0, lastPacketCount = 0;
    while (running)
    {
      long started = System.nanoTime();
      // Because the tick and auto-save run under the class lock, packets from the listener are
      // handled only between ticks.
      synchronized (Component.class)
      {
        try
        {
          tick(tick++);
          if (System.currentTimeMillis() - lastSave >= AUTO_SAVE_MS)
          {
            lastSave = System.currentTimeMillis();
            autoSave();
          }
        }
        catch (Exception e)
        {
          // An exception ends only the current tick; logging is limited to once per 500 ms so that
          // a failure repeating every tick does not flood the log.
          if (System.currentTimeMillis() - lastErrorTime > 500)
          {
            lastErrorTime = System.currentTimeMillis();
            Logger.logError("An error occurred in the server tick:");
            e.printStackTrace();
          }
        }
      }
      // tickTime is the tick's own work in milliseconds, excluding the sleep.
      tickTime = (System.nanoTime() - started) / 1000000.0;
      lastTickTime = System.currentTimeMillis();
      ticksThisSecond++;
      if (lastTickTime - lastSecond >= 1000)
      {
        // tps divides the ticks by the real elapsed time, so 19 ticks in 1020 ms gives about
        // 18.63.
        tps = ticksThisSecond * 1000.0 / (lastTickTime - lastSecond);
        // packetCount is a running total, so the per-second receive rate is its growth since the
        // last sample; sentCount is read and then zeroed.
        receiveRate = packetCount - lastPacketCount;
        lastPacketCount = packetCount;
        sendRate = sentCount;
        sentCount = 0;
        ticksThisSecond = 0;
        lastSecond = lastTickTime;
      }
      // A stop request is acted on only after a complete tick, and outside the lock.
      if (stopRequested)
      {
        stop();
        break;
      }
      // 50,000,000 ns is 50 ms, one slot at 20 ticks a second.
      nextTick += 50000000L;
      long wait = nextTick - System.nanoTime();
      if (wait > 0)
      {
        try
        {
          // sleep takes milliseconds plus a nanosecond remainder, so a wait of 12,345,678 ns
          // becomes 12 ms and 345,678 ns; an interrupt only shortens the wait.
          Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
        }
        catch (InterruptedException ignored)
        {
        }
      }
      else
      {
        nextTick = System.nanoTime();
      }
    }
  }

  private static void tick(long tick) throws Exception
  {
    if (fluidPhysicsEnabled)
    {
      world.tick();
    }
    // The loop walks a copy so that dead mobs can be removed, and mobs added during the tick do
    // not disturb it; new mobs first tick on the next pass.
    for (MobEntity mob : new ArrayList<MobEntity>(entities))
    {
      mob.tick();
      if (mob.dead)
      {
        entities.remove(mob);
      }
    }
    for (ScheduledTask task : new ArrayList<ScheduledTask>(pluginManager.tasks))
    {
      // A task waits delay ticks before its first run and period ticks between later runs, and
      // elapsed restarts at each run; a delay of 0 runs on the first tick because elapsed reaches
      // 1.
      if (!task.cancelled && ++task.elapsed >= (task.started ? task.period : task.delay))
      {
        task.started = true;
        task.elapsed = 0;
        pluginManager.runTask(task);
      }
      // Cancelled tasks, and one-shot tasks with a period of -1, are removed in the same tick they
      // are checked or run.
      if (task.cancelled || (task.started && task.period == -1))
      {
        pluginManager.tasks.remove(task);
      }
    }
    // time counts ticks and is never wrapped.
    time++;
    if (++weatherTimer >= weatherChange)
    {
      weatherTimer = 0;
      // The rain flips only if the dispatcher returns false; weatherTimer restarts either way, so
      // a refused change is tried again after another weatherChange ticks.
      if (!EventDispatcher.dispatchWeatherChange(!raining))
      {
        com.ralvotia.pluginsystem.World.setRaining(!raining);
      }
    }
    for (Client c : new ArrayList<Client>(players))
    {
      tickClient(c, tick);
    }
    // Every 600 ticks, including tick 0, one random online player gets a spawn attempt, which may
    // still spawn nothing.
    if (randomSpawningEnabled && tick % 600 == 0 && !players.isEmpty())
    {
      spawnRandomMob(players.get(new Random().nextInt(players.size())));
    }
  }

  /**
   * Spawns a slime, cow, sheep or pig on the ground 10 to 30 tiles to one side of a player in
   * the overworld, while the overworld is under its entity limit.
   */
  private static void spawnRandomMob(Client c)
  {
    Random random = new Random();
    // positionX / TILE_SIZE is the player's tile offset from the centre, and adding worldWidth / 2
    // turns it into a column index; with a width of 200, tile 5 and an offset of -12 give 100 + 5
    // - 12 = 93.
    int column = World.worldWidth / 2 + c.positionX / Tiles.TILE_SIZE + (random.nextBoolean() ? 1 : -1) * (10 + random.nextInt(21));
    // Players in the underworld, four or more overworld entities and columns outside the world all
    // end the attempt with no spawn.
    if (c.inUnderworld || World.countEntities(false) >= 4 || column < 0 || column >= World.worldWidth)
    {
      return;
    }
    // The kind is chosen by identity among four tile arrays, and the size check below compares by
    // reference for the same reason.
    int[] type = new int[][] {Tiles.slimeTile, Tiles.cowTile, Tiles.sheepTile, Tiles.pigTile}[random.nextInt(4)];
    int size = (type == Tiles.slimeTile ? 1 : 2) * Tiles.TILE_SIZE;
    int ground = groundRow(world.overworldCells, column);
    if (ground >= 0)
    {
      // The entity's top is placed size pixels above the ground row, so it stands on the first
      // solid tile; a column of only air spawns nothing.
      world.spawnEntity(column * Tiles.TILE_SIZE, ground * Tiles.TILE_SIZE - size, size, size, type, random.nextInt(), false);
    }
  }

  /**
   * Acts on what the handlers left on a client: death, lava and the void, healing, a portal
   * entered, a teleport asked for by /tp or a plugin, and a client gone quiet.
   */
  private static void tickClient(Client c, long tick) throws Exception
  {
    long now = System.currentTimeMillis();
    // Death is handled first and ends this client's tick, so a dead player gets no damage,
    // healing, portal or teleport handling this tick.
    if (c.authenticated && c.health <= 0)
    {
      DeathHandler.handleDeath(c);
      return;
    }
    // Lava and void damage share lastHitTime, allowing one hit per 500 ms; lava is checked first,
    // but if a plugin cancels it the void check still runs.
    if (c.authenticated && now - c.lastHitTime > 500)
    {
      if (c.inLava && !EventDispatcher.dispatchPlayerDamage(c.username, 5, PlayerDamageEvent.DamageCause.LAVA, 0, ""))
      {
        c.lastHitTime = now;
        DeathHandler.hurt(5, Priority.low, c);
      }
      else if (c.positionY >= Tiles.TILE_SIZE * (World.worldHeight + 10)
          && !EventDispatcher.dispatchPlayerDamage(c.username, 10, PlayerDamageEvent.DamageCause.VOID, 0, ""))
      {
        c.lastHitTime = now;
        DeathHandler.hurt(10, Priority.normal, c);
      }
    }
    // tick is the loop's counter, so every player heals 1 health on the same ticks, once every 40,
    // while above 0 and under 100.
    if (c.authenticated && tick % 40 == 0 && c.health > 0 && c.health < 100 && !EventDispatcher.dispatchPlayerHeal(c.username, 1))
    {
      DeathHandler.heal(1, c);
    }
    if (c.enteredPortal)
    {
      // The flag is cleared before the move, so one portal entry causes one switch even when
      // portals are disabled.
      c.enteredPortal = false;
      if (portalsEnabled)
      {
        c.inUnderworld = !c.inUnderworld;
        EventDispatcher.dispatchDimensionChange(c.username, c.inUnderworld);
        // The client is told its new dimension before the position, then placed at x 0, the centre
        // column, two rows above that dimension's ground.
        send("!~~Dimension~~! " + c.inUnderworld, InetAddress.getByName(c.ip), c.port);
        c.positionX = 0;
        c.positionY = spawnRow(c.inUnderworld) * Tiles.TILE_SIZE;
        updatePosition(c.positionX, c.positionY, c);
      }
    }
    if (c.commandTeleport)
    {
      // Each teleport flag is cleared before the teleport, so a plugin that cancels the teleport
      // does not see it again on the next tick.
      c.commandTeleport = false;
      teleport(c, PlayerTeleportEvent.TeleportCause.COMMAND, c.commandTeleportX, c.commandTeleportY, false);
    }
    if (c.pluginTeleport)
    {
      c.pluginTeleport = false;
      teleport(c, PlayerTeleportEvent.TeleportCause.PLUGIN, c.pluginTeleportX, c.pluginTeleportY, c.pluginTeleportSmooth);
    }
    // Clients already leaving are skipped, so a player on the way out is not kicked again.
    if (now - (long) c.lastActivityTime > IDLE_TIMEOUT_MS && !c.leaving)
    {
      PlayerManager.kick(c.username, "Timed out");
    }
  }

  /**
   * Moves a client to a position in plugin units: tiles from the centre, y counted from the
   * bottom.
   */
  private static void teleport(Client c, PlayerTeleportEvent.TeleportCause cause, double x, double y, boolean smooth)
  {
    // A cancelled teleport leaves the position unchanged and sends nothing to the client.
    if (!EventDispatcher.dispatchPlayerTeleport(c.username, cause, x, y, smooth))
    {
      // With a width unit of 16 and a worldHeight of 100 (illustrative values), plugin position
      // (2.5, 40) becomes positionX 40 and positionY (100 - 40) * 16 = 960.
      c.positionX = (int) Math.round(x * Tiles.TILE_SIZE);
      c.positionY = (int) Math.round((World.worldHeight - y) * Tiles.TILE_SIZE);
      updatePosition(c.positionX, c.positionY, c);
    }
  }

  /**
   * The row two above the first solid tile of the centre column, where players spawn.
   */
  private static int spawnRow(boolean underworld)
  {
    int ground = groundRow(underworld ? world.endCells : world.overworldCells, World.worldWidth / 2);
    // A column of only air spawns at row 0, the top; ground at row 40 gives row 38.
    return ground < 0 ? 0 : ground - 2;
  }

  /**
   * The first row from the top of a column that is not air, or -1 for a column of air.
   */
  private static int groundRow(TargetRectangle[][] cells, int column)
  {
    // The cells are indexed [column][row] with row 0 at the top, and the caller must pass a column
    // inside the world.
    for (int row = 0; row < World.worldHeight; row++)
    {
      if (cells[column][row].coords != Tiles.AIR)
      {
        return row;
      }
    }
    return -1;
  }

  /**
   * Runs inside the tick's lock, so no packet changes a player while the world, the player files
   * and the analytics are written.
   */
  private static void autoSave()
  {
    world.saveWorld(true);
    for (Client c : players)
    {
      savePlayerData(c.username, true);
    }
    saveAnalytics();
  }

  private static void stop()
  {
    Logger.logInfo("Stopping the server...");
    // running is cleared first so the loop runs no further tick; inventories are saved and plugins
    // disabled while the socket is still open.
    running = false;
    PlayerManager.saveInventories();
    pluginManager.disable();
    // Closing the socket ends the listener's wait with an error that is not worth logging
    lastErrorTime = System.currentTimeMillis();
    socket.close();
    Logger.logInfo("Server stopped");
  }

  public static void reportError(Throwable error)
  {
    Logger.logFatal("The server hit an error it cannot handle: " + error);
    error.printStackTrace();
  }

  // Routing of the clients' packets, for the client at the packet's address and port

  public static synchronized void handleRequest(int type, String clientVersion, String username, String ip, int port)
  {
    // Only type 0, a join request, is handled; unlike the other handlers it needs no existing
    // Client at the address.
    if (type == 0)
    {
      PlayerManager.handleJoinRequest(clientVersion, username, ip, port);
    }
  }

  public static synchronized void handleAction(int type, String data, String ip, int port)
  {
    // Packets from an address and port that has no Client are dropped, so every action requires a
    // joined client; unknown types do nothing.
    Client c = findClient(ip, port);
    if (c == null)
    {
      return;
    }
    switch (type)
    {
      case 1: PlayerManager.handleBlockPlace(data, c); break;
      case 2: PlayerManager.breakBlock(data, c); break;
      case 3: PlayerManager.placeBlock(data, c); break;
      case 4: PlayerManager.editSign(data, c); break;
      case 5: PlayerManager.getSign(data, c); break;
      case 6: PlayerManager.handleDynamiteExplosion(data, c); break;
      case 7: PlayerManager.handleCorruptionActivation(data, c); break;
      case 8: PlayerManager.handleAttack(data, c); break;
      case 9: PlayerManager.handleAuthentication(data, c); break;
      case 10: PlayerManager.handleMovement(data, c); break;
      case 11: PlayerManager.handleCharacterUpdate(data, c); break;
      case 12: PlayerManager.handleChat(data, c); break;
      case 15: PlayerManager.sendChunkStrip(data, c); break;
      default: break;
    }
  }

  /**
   * Types 13 and 14 carry no data; any other type is ignored.
   */
  public static synchronized void handleSimpleAction(int type, String ip, int port)
  {
    Client c = findClient(ip, port);
    if (c == null)
    {
      return;
    }
    if (type == 13)
    {
      PlayerManager.handleQuit(c);
    }
    else if (type == 14)
    {
      PlayerManager.handleAnalytics(c);
    }
  }

  private static Client findClient(String ip, int port)
  {
    for (Client c : players)
    {
      // Clients are matched by IP and port together, so two clients behind one address are told
      // apart by their ports.
      if (c.ip.equals(ip) && c.port == port)
      {
        return c;
      }
    }
    return null;
  }

  public static String getClientKey(String ip, int port)
  {
    Client c = findClient(ip, port);
    return c == null ? null : c.username;
  }

  public static boolean isAddressConnected(String ip, int port)
  {
    return findClient(ip, port) != null;
  }

  public static boolean playerExists(String username)
  {
    for (Client c : players)
    {
      // Names are compared ignoring case, so "abc" and "ABC" count as the same player.
      if (c.username.equalsIgnoreCase(username))
      {
        return true;
      }
    }
    return false;
  }

  public static boolean hasRecentLogin(String ip)
  {
    for (PendingLogin login : recentLogins)
    {
      if (login.ip.equals(ip))
      {
        return true;
      }
    }
    return false;
  }

  public static boolean joinedTooQuickly(String ip)
  {
    for (PendingLogin login : recentLogins)
    {
      // True only when a login from this IP is less than 2000 ms old.
      if (login.ip.equals(ip) && System.currentTimeMillis() - login.lastJoinTime < TOO_QUICK_MS)
      {
        return true;
      }
    }
    return false;
  }

  // Sending

  public static void send(String message, InetAddress address, int port)
  {
    try
    {
      // getBytes uses the platform's default charset, so the client has to decode with a matching
      // charset.
      byte[] data = message.getBytes();
      socket.send(new DatagramPacket(data, data.length, address, port));
      // sentCount counts only successful sends; a failure is logged at most once per 500 ms
      // through the shared lastErrorTime.
      sentCount++;
    }
    catch (Exception e)
    {
      if (System.currentTimeMillis() - lastErrorTime > 500)
      {
        lastErrorTime = System.currentTimeMillis();
        Logger.logError("Couldn't send a packet to " + address + ":" + port + ": " + e);
      }
    }
  }

  /**
   * Sends a packet to every player. A block change is also written into the world, since the
   * handlers and the fluids change a cell by broadcasting it.
   */
  public static void broadcast(String message)
  {
    if (message.startsWith("!~~Block~~! "))
    {
      // 12 is the length of "!~~Block~~! "; the world is updated before any player is sent the
      // change.
      setCell(message.substring(12));
    }
    for (Client c : new ArrayList<Client>(players))
    {
      try
      {
        // Each address is resolved for each send, and a failure for one player is skipped so the
        // rest still receive the packet.
        send(message, InetAddress.getByName(c.ip), c.port);
      }
      catch (Exception ignored)
      {
      }
    }
  }

  /**
   * Writes a block change "x, row, inEnd: name", where x is centred on zero and a trailing "*"
   * on the name only marks it for the client.
   */
  private static void setCell(String change)
  {
    try
    {
      String[] position = change.substring(0, change.indexOf(": ")).split(", ");
      // Adding worldWidth / 2 turns the centred x into a column index, so with a width of 200, x
      // -3 becomes column 97.
      int column = Integer.parseInt(position[0]) + World.worldWidth / 2;
      int row = Integer.parseInt(position[1]);
      // The third part selects the end's cells when it parses as "true" and the overworld's cells
      // otherwise.
      TargetRectangle[][] cells = Boolean.parseBoolean(position[2]) ? world.endCells : world.overworldCells;
      // Positions outside the world are dropped silently; a malformed change throws and is logged
      // as a warning.
      if (column >= 0 && column < World.worldWidth && row >= 0 && row < World.worldHeight)
      {
        // Only one trailing "*" is removed before the name is looked up.
        cells[column][row].coords = Tiles.fromName(removeTrailing(change.substring(change.indexOf(": ") + 2), "*"));
      }
    }
    catch (Exception e)
    {
      Logger.logWarning("Invalid block change: " + change);
    }
  }

  public static void message(String text, Client c)
  {
    try
    {
      send("!~~Msg~~! " + text, InetAddress.getByName(c.ip), c.port);
    }
    catch (Exception ignored)
    {
    }
  }

  public static void updatePosition(double x, double y, Client c)
  {
    try
    {
      // The casts truncate toward zero, so 12.9 becomes 12 and -12.9 becomes -12.
      send("!~~Teleport~~! " + (int) x + ", " + (int) y, InetAddress.getByName(c.ip), c.port);
    }
    catch (Exception ignored)
    {
    }
  }

  // Player files

  /**
   * Writes ./Players/name.dat in the form that the join reads back.
   */
  public static void savePlayerData(String username, boolean autoSaved)
  {
    // Every online client whose name matches ignoring case is saved; a name with no online client
    // writes nothing.
    for (Client c : players)
    {
      if (!c.username.equalsIgnoreCase(username))
      {
        continue;
      }
      File folder = new File("./Players");
      folder.mkdirs();
      // An existing file is found ignoring case and reused, so "ABC.dat" is overwritten for "abc";
      // only a new file counts as a unique player for today.
      File file = findPlayerFile(folder, c.username);
      if (file == null)
      {
        file = new File(folder, c.username + ".dat");
        addStat(1, uniqueChart);
      }
      // Counts and names are written as two comma-separated lists joined by "|", for example "3,
      // 1|name, name"; at least one slot is required, since items[0] is read first.
      String counts = "" + c.itemCounts[0], names = Tiles.toName(c.items[0].coords);
      for (int i = 1; i < c.items.length; i++)
      {
        counts += ", " + c.itemCounts[i];
        names += ", " + Tiles.toName(c.items[i].coords);
      }
      try (BufferedWriter out = new BufferedWriter(new FileWriter(file)))
      {
        // X and Y are written at the middle of the pixel, so the join's flooring reads back the
        // same pixel
        out.write("Health: " + c.health + "\nStrength: " + c.strength + "\nX: " + (c.positionX - 26 + 0.5) / Tiles.TILE_SIZE
            + "\nY: " + (47 - (c.positionY + 0.5) / Tiles.TILE_SIZE) + "\nDimension: " + c.inUnderworld + "\n" + counts + "|" + names + "\n");
        // quietAutoSave hides only the log line of auto-saves; other saves always log.
        if (!autoSaved || !quietAutoSave)
        {
          Logger.logInfo("Saved player data for " + c.username);
        }
      }
      catch (Exception e)
      {
        Logger.logError("Failed to save player data for " + c.username + ": " + e);
      }
    }
  }

  public static File findPlayerFile(File folder, String username)
  {
    // listFiles returns null when the folder is missing or not a directory, which is treated as no
    // file; the first match in listing order wins.
    File[] files = folder.listFiles();
    if (files != null)
    {
      for (File file : files)
      {
        if (file.getName().equalsIgnoreCase(username + ".dat"))
        {
          return file;
        }
      }
    }
    return null;
  }

  /**
   * The name as it was saved, or the name given when no file has it.
   */
  public static String findPlayerName(File folder, String username)
  {
    File file = findPlayerFile(folder, username);
    // A file saved as "ABC.dat" turns "abc" into "ABC".
    return file == null ? username : removeTrailing(file.getName(), ".dat");
  }

  public static int countPlayerFiles(File folder)
  {
    // Every file whose name ends in ".dat" is counted, and a missing folder gives 0.
    File[] files = folder.listFiles((dir, file) -> file.endsWith(".dat"));
    return files == null ? 0 : files.length;
  }

  public static int countBans()
  {
    return PlayerManager.getBans().size();
  }

  public static int countWhitelisted()
  {
    return PlayerManager.getWhitelist().size();
  }

  // Admin actions of the chat commands and the window; fromConsole sends the outcome to the log

  public static void kick(String username, boolean fromConsole, Client sender, String reason)
  {
    act(() -> PlayerManager.kick(username, reason), "Kicked " + username, fromConsole, sender);
  }

  public static void ban(String username, boolean fromConsole, Client sender)
  {
    act(() -> PlayerManager.setBanned(username, true), "Banned " + username, fromConsole, sender);
  }

  public static void unban(String username, boolean fromConsole, Client sender)
  {
    act(() -> PlayerManager.setBanned(username, false), "Unbanned " + username, fromConsole, sender);
  }

  public static void whitelist(String username, boolean fromConsole, Client sender)
  {
    act(() -> PlayerManager.setWhitelisted(username, true), "Whitelisted " + username, fromConsole, sender);
  }

  public static void unwhitelist(String username, boolean fromConsole, Client sender)
  {
    act(() -> PlayerManager.setWhitelisted(username, false), "Unwhitelisted " + username, fromConsole, sender);
  }

  public static void admin(String username, boolean fromConsole, Client sender)
  {
    act(() -> PlayerManager.setAdmin(username, true), "Made " + username + " an admin", fromConsole, sender);
  }

  public static void unadmin(String username, boolean fromConsole, Client sender)
  {
    act(() -> PlayerManager.setAdmin(username, false), "Removed " + username + " from the admins", fromConsole, sender);
  }

  private static void act(Runnable action, String done, boolean fromConsole, Client sender)
  {
    // The success text is fixed before the action runs; if the action throws, the exception's
    // message replaces it.
    String outcome = done;
    try
    {
      action.run();
    }
    catch (Exception e)
    {
      outcome = e.getMessage();
    }
    // The outcome goes to the log for console or window actions and for a null sender, and
    // otherwise to the sender as a chat message; the window is refreshed either way.
    if (fromConsole || sender == null)
    {
      Logger.logInfo(outcome);
    }
    else
    {
      message(outcome, sender);
    }
    refreshPlayerList();
  }

  // String helpers

  /**
   * Drops one trailing suffix, for example the last ", " of a list.
   */
  public static String removeTrailing(String text, String suffix)
  {
    // Only one occurrence is removed, so ("a;;", ";") gives "a;".
    return text.endsWith(suffix) ? text.substring(0, text.length() - suffix.length()) : text;
  }

  public static String formatUptime(long millis)
  {
    long seconds = millis / 1000;
    // 90,061,000 ms is 90061 s, which formats as "1d 1h 1m 1s".
    return (seconds / 86400) + "d " + (seconds / 3600 % 24) + "h " + (seconds / 60 % 60) + "m " + (seconds % 60) + "s";
  }

  // The console and the admin window

  private static void startConsole()
  {
    Thread console = new Thread(() -> {
      try
      {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null)
        {
          runConsoleLine(line);
        }
      }
      catch (Exception ignored)
      {
      }
    }, "Console Thread");
    // As a daemon thread the console never keeps the process alive; it ends quietly at end of
    // input or on a read error.
    console.setDaemon(true);
    console.start();
  }

  /**
   * Runs a typed line as a plugin command, with or without its leading "/".
   */
  public static synchronized void runConsoleLine(String line)
  {
    // Only one leading "/" is removed, and words split on single spaces, so a double space gives
    // an empty argument; a blank line gives one empty word and returns.
    String[] words = line.trim().replaceFirst("^/", "").split(" ");
    if (words[0].isEmpty())
    {
      return;
    }
    // The first registered command whose name matches ignoring case receives the remaining words
    // as its arguments, an empty array when there are none.
    for (RegisteredCommand command : pluginManager.commands)
    {
      if (command.name.equalsIgnoreCase(words[0]))
      {
        try
        {
          pluginManager.runConsoleCommand(command, Arrays.copyOfRange(words, 1, words.length));
        }
        catch (Exception e)
        {
          Logger.logError("Couldn't run the command " + words[0] + ": " + e.getMessage());
        }
        return;
      }
    }
    Logger.logInfo("Unknown command: " + words[0]);
  }

  private static void openWindow()
  {
    JFrame frame = new JFrame(name + " - Cube2D Server " + version);
    playersLabel = new JLabel();
    uniquePlayersLabel = new JLabel();
    whitelistLabel = new JLabel();
    bansLabel = new JLabel();
    JPanel labels = new JPanel(new GridLayout(1, 4));
    labels.add(playersLabel);
    labels.add(uniquePlayersLabel);
    labels.add(whitelistLabel);
    labels.add(bansLabel);
    consoleArea = new JTextArea(20, 60);
    consoleArea.setEditable(false);
    playerList = new JList<String>(playerNames);
    kickButton = new JButton("Kick");
    banButton = new JButton("Ban");
    // Both buttons start disabled; refreshPlayerList enables them once a player is listed.
    kickButton.setEnabled(false);
    banButton.setEnabled(false);
    kickButton.addActionListener(e -> {
      if (playerList.getSelectedValue() != null)
      {
        // The buttons take the class lock like the packet handlers, so a kick or ban never lands
        // in the middle of a tick.
        synchronized (Component.class)
        {
          kick(playerList.getSelectedValue(), true, null, "");
        }
      }
    });
    banButton.addActionListener(e -> {
      if (playerList.getSelectedValue() != null)
      {
        synchronized (Component.class)
        {
          ban(playerList.getSelectedValue(), true, null);
        }
      }
    });
    JPanel buttons = new JPanel(new GridLayout(1, 2));
    buttons.add(kickButton);
    buttons.add(banButton);
    JPanel side = new JPanel(new BorderLayout());
    side.add(new JScrollPane(playerList), BorderLayout.CENTER);
    side.add(buttons, BorderLayout.SOUTH);
    JTextField input = new JTextField();
    input.addActionListener(e -> {
      runConsoleLine(input.getText());
      input.setText("");
    });
    frame.setLayout(new BorderLayout());
    frame.add(labels, BorderLayout.NORTH);
    frame.add(new JScrollPane(consoleArea), BorderLayout.CENTER);
    frame.add(side, BorderLayout.EAST);
    frame.add(input, BorderLayout.SOUTH);
    // Closing the window does not exit directly; it sets stopRequested so the loop stops the
    // server after its current tick and main then exits.
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e)
      {
        stopRequested = true;
      }
    });
    refreshPlayerList();
    frame.pack();
    frame.setVisible(true);
  }

  /**
   * Passes the server's output on, and shows each line at the top of the window's console area.
   */
  private static final class ConsoleStream extends OutputStream
  {
    private final PrintStream out;
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    ConsoleStream(PrintStream out)
    {
      this.out = out;
    }

    /**
     * Synchronized so that bytes from several threads do not interleave inside the line buffer.
     */
    @Override
    public synchronized void write(int b)
    {
      out.write(b);
      // Bytes are kept until a newline and decoded as one line, so a character written over
      // several calls still decodes whole.
      if (b != '\n')
      {
        line.write(b);
        return;
      }
      // "\r" is stripped so Windows line endings do not leave stray characters in the text area.
      String text = line.toString().replace("\r", "");
      line.reset();
      if (consoleArea != null)
      {
        // The text is captured before the buffer is reset, and the area is changed only on the
        // event thread.
        SwingUtilities.invokeLater(() -> consoleArea.setText(text + "\n" + consoleArea.getText()));
      }
    }

    @Override
    public void flush()
    {
      out.flush();
    }
  }

  /**
   * Brings the window's player list and counters up to date.
   */
  public static void refreshPlayerList()
  {
    // Does nothing when headless or before openWindow has created the labels.
    if (headless || playersLabel == null)
    {
      return;
    }
    // "#,###" groups thousands, so 1234 shows as "1,234".
    DecimalFormat format = new DecimalFormat("#,###");
    // The names are copied on the calling thread, so the event thread never reads players.
    ArrayList<String> names = new ArrayList<String>();
    for (Client c : players)
    {
      names.add(c.username);
    }
    // The file, whitelist and ban counts are computed on the event thread when this update runs,
    // not when it is queued.
    SwingUtilities.invokeLater(() -> {
      playerNames.clear();
      names.forEach(playerNames::addElement);
      playersLabel.setText("Players Connected: " + format.format(names.size()) + "/" + maxPlayers);
      uniquePlayersLabel.setText("Unique Players: " + countPlayerFiles(new File("./Players")));
      whitelistLabel.setText(whitelistEnabled ? "Whitelisted Players: " + countWhitelisted() : "Whitelist: Off");
      bansLabel.setText("Bans: " + countBans());
      kickButton.setEnabled(!names.isEmpty());
      banButton.setEnabled(!names.isEmpty());
    });
  }
}
