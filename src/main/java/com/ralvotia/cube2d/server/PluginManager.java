/*
 * Loads plugin jars from a folder, holds them, and later enables and disables them, keeping
 * registries of each plugin's commands, world generators and scheduled tasks. The constructor
 * reads each jar's plugin.txt, creates the declared main class through its own class loader, and
 * records it as disabled. enable() calls each plugin's onStart and disable() calls onStop. The
 * register and start methods only work between those two calls, while the loader's flag and the
 * owning plugin's flag are both set. Every lookup matches a plugin by instance identity, except
 * getPlugin, which matches by name.
 */
package com.ralvotia.cube2d.server;

import com.ralvotia.pluginsystem.Command;
import com.ralvotia.pluginsystem.CommandSender;
import com.ralvotia.pluginsystem.CustomGenerator;
import com.ralvotia.pluginsystem.Players;
import com.ralvotia.pluginsystem.PluginJava;
import com.ralvotia.pluginsystem.TaskScheduler;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class PluginManager
{
    /**
     * Loaded plugins in the order their jars were accepted; getPlugins returns them in this order.
     * Every other registry refers back to an entry here by its instance.
     */
    public ArrayList<LoadedPlugin> plugins = new ArrayList<LoadedPlugin>();
    /**
     * Commands added by registerCommand, with names stored in lower case; no method here removes
     * an entry.
     */
    public ArrayList<RegisteredCommand> commands = new ArrayList<RegisteredCommand>();
    /**
     * Scheduled tasks. cancel only sets a flag on an entry and never removes it, so a cancelled
     * task still counts as running for the lookup methods below.
     */
    public ArrayList<ScheduledTask> tasks = new ArrayList<ScheduledTask>();
    /**
     * Custom world generators, stored under their lower-cased names; the name "default" is
     * refused.
     */
    public ArrayList<PluginRecord> generators = new ArrayList<PluginRecord>();
    /**
     * Loader-wide switch set by enable() and cleared by disable(); registration, command and task
     * methods check it first.
     */
    public Boolean enabled = false;
    /**
     * Folder the jars were read from; getPluginFile builds per-plugin paths under it.
     */
    private File pluginDirectory;
    /**
     * Source of task ids. incrementAndGet means the first id is 1, and ids are not reused after a
     * cancel.
     */
    private AtomicInteger taskIdCounter = new AtomicInteger();

    /**
     * Scans the folder once and loads each acceptable jar. A jar that fails any check is logged
     * with its file name and skipped, so one bad jar does not stop the others from loading.
     */
    public PluginManager(File pluginsFolder)
    {
        Logger.logInfo("Loading plugins...");
        pluginDirectory = pluginsFolder;
        // Creates a missing folder so that the isDirectory check below can pass; the new folder is
        // empty, so nothing loads on the first run.
        if (!pluginsFolder.exists()) {
            pluginsFolder.mkdir();
        }
        if (pluginsFolder.isDirectory()) {
            // Only file names ending in ".jar" are considered (the check is case-sensitive).
            // listFiles gives no set order, so when two jars declare the same name, which one wins
            // depends on this listing.
            File[] files = pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
            if (files != null && files.length > 0) {
                ArrayList<URL> jars = new ArrayList<URL>(files.length);
                for (File file : files) {
                    JarFile jar = null;
                    URLClassLoader classLoader = null;
                    try {
                        URL jarURL = file.toURI().toURL();
                        jars.add(jarURL);
                        jar = new JarFile(file);
                        // The manifest must sit at the jar root as "plugin.txt"; without it the
                        // jar is rejected before any class is loaded.
                        JarEntry pluginTxtEntry = jar.getJarEntry("plugin.txt");
                        if (pluginTxtEntry != null) {
                            try (InputStream pluginTxtStream = jar.getInputStream(pluginTxtEntry)) {
                                BufferedReader pluginTxtReader = new BufferedReader(new InputStreamReader(pluginTxtStream));
                                String mainClass = null;
                                String name = null;
                                String version = null;
                                String nativeVersion = null;
                                Map<String, String[]> argsMap = new HashMap<String, String[]>();
                                Map<String, Boolean> playerOnlyMap = new HashMap<String, Boolean>();
                                Map<String, Boolean> opOnlyMap = new HashMap<String, Boolean>();
                                String line;
                                // Reads key=value lines. Keys are matched without regard to case,
                                // and a later line with the same key overwrites an earlier one.
                                while ((line = pluginTxtReader.readLine()) != null) {
                                    // Blank lines and lines whose first non-space character is '#'
                                    // are skipped.
                                    if (line.trim().startsWith("#") || line.trim().isEmpty())
                                        continue;
                                    // The key is the trimmed text before the first '='. The value
                                    // is only the text between the first and second '=', and it is
                                    // not trimmed. A recognised key with no '=' makes the index
                                    // throw, and the outer catch reports the jar as failed.
                                    if (line.trim().split("=")[0].equalsIgnoreCase("main-class"))
                                        mainClass = line.split("=")[1];
                                    else if (line.trim().split("=")[0].equalsIgnoreCase("name"))
                                        name = line.split("=")[1];
                                    else if (line.trim().split("=")[0].equalsIgnoreCase("version"))
                                        version = line.split("=")[1];
                                    else if (line.trim().split("=")[0].equalsIgnoreCase("native-version"))
                                        nativeVersion = line.split("=")[1];
                                    else if (line.trim().split("=")[0].toLowerCase().endsWith("-args")) {
                                        // The command name is the key up to the first "-args". For
                                        // example, "Home-Args=name, world" gives the command
                                        // "home" with args ["name", "world"].
                                        String commandName = line.trim().split("=")[0].substring(0, line.trim().split("=")[0].toLowerCase().indexOf("-args"));
                                        if (line.split("=")[1].equalsIgnoreCase("none"))
                                            argsMap.put(commandName.toLowerCase(), new String[] {});
                                        else {
                                            // Argument names must be separated by a comma followed
                                            // by exactly one space; "a,b" stays a single name. The
                                            // value "none" (any case) gives an empty list instead.
                                            String[] argNames = line.split("=")[1].split(", ");
                                            argsMap.put(commandName.toLowerCase(), argNames);
                                        }
                                    }
                                    else if (line.trim().split("=")[0].toLowerCase().endsWith("-player-only")) {
                                        String commandName = line.trim().split("=")[0].substring(0, line.trim().split("=")[0].toLowerCase().indexOf("-player-only"));
                                        String playerOnly = line.split("=")[1];
                                        // Boolean.parseBoolean accepts only "true" in any case, so
                                        // a value with trailing spaces, or any other text, counts
                                        // as false.
                                        playerOnlyMap.put(commandName.toLowerCase(), Boolean.parseBoolean(playerOnly));
                                    }
                                    else if (line.trim().split("=")[0].toLowerCase().endsWith("-admin-only")) {
                                        String commandName = line.trim().split("=")[0].substring(0, line.trim().split("=")[0].toLowerCase().indexOf("-admin-only"));
                                        String adminOnly = line.split("=")[1];
                                        opOnlyMap.put(commandName.toLowerCase(), Boolean.parseBoolean(adminOnly));
                                    }
                                }
                                // The four required keys are checked in the order main-class,
                                // name, version, native-version. Only the first one that is
                                // missing or empty is reported.
                                if (mainClass != null && !mainClass.isEmpty()) {
                                    if (name != null && !name.isEmpty()) {
                                        if (version != null && !version.isEmpty()) {
                                            if (nativeVersion != null && !nativeVersion.isEmpty()) {
                                                try {
                                                    // Each plugin gets its own class loader containing
                                                    // just its jar, with the server's loader as parent,
                                                    // so plugin classes can see the PluginJava API.
                                                    classLoader = new URLClassLoader(new URL[]{jarURL}, this.getClass().getClassLoader());
                                                    Class<?> mainCls = classLoader.loadClass(mainClass);
                                                    // Only a main class that can be assigned to
                                                    // PluginJava is instantiated; any other class is
                                                    // logged and the jar is closed in the finally block.
                                                    if (PluginJava.class.isAssignableFrom(mainCls)) {
                                                        boolean nameTaken = false;
                                                        // Names must be unique without regard to case, and
                                                        // the plugin loaded first keeps the name.
                                                        for (int i = 0; i < plugins.size(); i++) {
                                                            LoadedPlugin p = plugins.get(i);
                                                            if (p.name.equalsIgnoreCase(name)) {
                                                                nameTaken = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!nameTaken) {
                                                            // add plugin
                                                            LoadedPlugin plugin = new LoadedPlugin();
                                                            // Requires a public or accessible no-argument
                                                            // constructor. Any failure here is caught below as a
                                                            // load error, before the plugin is added.
                                                            plugin.instance = (PluginJava) mainCls.getDeclaredConstructor().newInstance();
                                                            plugin.jarFile = jar;
                                                            plugin.name = name;
                                                            plugin.version = version;
                                                            plugin.args = argsMap;
                                                            plugin.playerOnly = playerOnlyMap;
                                                            plugin.adminOnly = opOnlyMap;
                                                            // A plugin stays disabled until enable() runs its
                                                            // onStart, so it cannot register anything before
                                                            // then.
                                                            plugin.enabled = false;
                                                            plugins.add(plugin);
                                                            // versions are compared as major * 1000000 + minor * 1000 + patch
                                                            int pluginVersion = 0;
                                                            try
                                                            {
                                                                // The text before the first space is split on dots
                                                                // into major, minor and patch. For example, "1.2.3
                                                                // beta" gives 1*1000000 + 2*1000 + 3 = 1002003. A
                                                                // missing or non-numeric part adds nothing, so "2.5"
                                                                // gives 2005000.
                                                                pluginVersion += (Integer.parseInt(nativeVersion.split(" ", 2)[0].split("\\.", 3)[0]) * 1000000);
                                                            }
                                                            catch (Exception ignore) {}
                                                            try
                                                            {
                                                                pluginVersion += (Integer.parseInt(nativeVersion.split(" ", 2)[0].split("\\.", 3)[1]) * 1000);
                                                            }
                                                            catch (Exception ignore) {}
                                                            try
                                                            {
                                                                pluginVersion += Integer.parseInt(nativeVersion.split(" ", 2)[0].split("\\.", 3)[2]);
                                                            }
                                                            catch (Exception ignore) {}
                                                            // The server's Component.version is converted the
                                                            // same way, so the two numbers can be compared
                                                            // directly.
                                                            int serverVersion = 0;
                                                            try
                                                            {
                                                                serverVersion += (Integer.parseInt(Component.version.split(" ", 2)[0].split("\\.", 3)[0]) * 1000000);
                                                            }
                                                            catch (Exception ignore) {}
                                                            try
                                                            {
                                                                serverVersion += (Integer.parseInt(Component.version.split(" ", 2)[0].split("\\.", 3)[1]) * 1000);
                                                            }
                                                            catch (Exception ignore) {}
                                                            try
                                                            {
                                                                serverVersion += Integer.parseInt(Component.version.split(" ", 2)[0].split("\\.", 3)[2]);
                                                            }
                                                            catch (Exception ignore) {}
                                                            // A plugin built for a newer native version is only
                                                            // warned about; it stays loaded, and an equal or
                                                            // older version is silently accepted.
                                                            if (pluginVersion > serverVersion) {
                                                                Logger.logWarning("Plugin " + plugin.name + " (" + plugin.version + ") has NEWER native version of " + nativeVersion + " while server is on " + Component.version);
                                                            }
                                                        }
                                                        else {
                                                            Logger.logError("Failed to load plugin " + file.getName() + " as there is a plugin already loaded in this name.");
                                                        }
                                                    }
                                                    else {
                                                        Logger.logError("Failed to load plugin " + file.getName() + " as main class does not implement PluginJava.");
                                                    }
                                                }
                                                catch (Throwable e) {
                                                    // Covers class loading, linkage and constructor
                                                    // errors; the plugin has not been added yet, so the
                                                    // finally block closes its jar and loader.
                                                    Logger.logError("Failed to load plugin " + file.getName() + ":");
                                                    e.printStackTrace();
                                                }
                                            }
                                            else {
                                                Logger.logError("Failed to load plugin " + file.getName() + " as 'native-version' is not specified.");
                                            }
                                        }
                                        else {
                                            Logger.logError("Failed to load plugin " + file.getName() + " as 'version' is not specified.");
                                        }
                                    }
                                    else {
                                        Logger.logError("Failed to load plugin " + file.getName() + " as 'name' is not specified.");
                                    }
                                }
                                else {
                                    Logger.logError("Failed to load plugin " + file.getName() + " as 'main-class' is not specified.");
                                }
                            }
                        }
                        else {
                            Logger.logError("Failed to load plugin " + file.getName() + " as 'plugin.txt' not found.");
                        }
                    }
                    catch (Throwable e) {
                        Logger.logError("Failed to load plugin " + file.getName() + ":");
                        e.printStackTrace();
                    }
                    finally {
                        // A jar that was not loaded as a plugin is closed, with its class loader.
                        if (plugins.isEmpty() || plugins.get(plugins.size() - 1).jarFile != jar) {
                            // Each iteration adds at most one plugin, so the last list entry holds
                            // this jar only if this iteration accepted it. Every other jar, and
                            // its loader if one was made, is closed; both null checks cover early
                            // failures.
                            try { if (jar != null) jar.close(); if (classLoader != null) classLoader.close(); } catch (Exception ignore) {}
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing on a second call. Plugins start in load order, and one failing onStart does not
     * stop the rest.
     */
    public final void enable() {
        if (!enabled) {
            enabled = true;
            if (!plugins.isEmpty()) {
                plugins.forEach(plugin -> {
                    try {
                        Logger.logInfo("Enabling plugin: " + plugin.name + " (" + plugin.version + ")");
                        // The flag is set before onStart so that registerCommand,
                        // registerCustomGenerator and the task methods called from inside onStart
                        // pass their "plugin is enabled" check.
                        plugin.enabled = true;
                        plugin.instance.onStart();
                    }
                    catch (Throwable e) {
                        // A plugin whose onStart throws is left disabled, so its later
                        // registrations and tasks are refused, and runTask skips it.
                        plugin.enabled = false;
                        Logger.logError("Failed to enable plugin " + plugin.name + " (" + plugin.version + "):");
                        e.printStackTrace();
                    }
                });
            }
            // Counts after the loop, so plugins that failed to start are left out of the logged
            // total.
            int num = 0;
            for (int i = 0; i < plugins.size(); i++) {
                if (plugins.get(i).enabled) {
                    num++;
                }
            }
            Logger.logInfo(num + " plugin(s) were enabled.");
        }
    }

    /**
     * Calls onStop only for plugins that reached the enabled state. The loader flag is cleared
     * first, so any register or start call made from onStop throws IllegalStateException. The
     * per-plugin flags are left unchanged.
     */
    public final void disable() {
        if (enabled) {
            enabled = false;
            if (!plugins.isEmpty()) {
                plugins.forEach(plugin -> {
                    try {
                        if (!plugin.enabled) {
                            return;
                        }
                        Logger.logInfo("Disabling plugin: " + plugin.name + " (" + plugin.version + ")");
                        // An exception from one onStop is logged, and the remaining plugins still
                        // get stopped.
                        plugin.instance.onStop();
                    }
                    catch (Throwable e) {
                        Logger.logError("Failed to disable plugin " + plugin.name + " (" + plugin.version + "):");
                        e.printStackTrace();
                    }
                });
            }
        }
    }

    /**
     * True for any instance created by the constructor, whether it is enabled or not.
     */
    public final boolean isPluginLoaded(PluginJava plugin2) {
        return getPluginName(plugin2) != null;
    }

    /**
     * Returns false both for an unknown instance and for a known plugin that is not enabled.
     */
    public final boolean isPluginEnabled(PluginJava plugin2) {
        for (int i = 0; i < plugins.size(); i++) {
            LoadedPlugin plugin = plugins.get(i);
            if (plugin.instance == plugin2) {
                return plugin.enabled;
            }
        }
        return false;
    }

    public final String getPluginName(PluginJava plugin2) {
        for (int i = 0; i < plugins.size(); i++) {
            LoadedPlugin plugin = plugins.get(i);
            if (plugin.instance == plugin2) {
                return plugin.name;
            }
        }
        return null;
    }

    public final String getPluginVersion(PluginJava plugin2) {
        for (int i = 0; i < plugins.size(); i++) {
            LoadedPlugin plugin = plugins.get(i);
            if (plugin.instance == plugin2) {
                return plugin.version;
            }
        }
        return null;
    }

    /**
     * Unlike the duplicate check at load time, this match is case-sensitive: asking for "myplugin"
     * does not find a plugin named "MyPlugin".
     */
    public final PluginJava getPlugin(String plugin2) {
        for (int i = 0; i < plugins.size(); i++) {
            LoadedPlugin plugin = plugins.get(i);
            if (plugin.name.equals(plugin2)) {
                return plugin.instance;
            }
        }
        return null;
    }

    /**
     * Returns a new array, so changing its slots does not change the plugin list.
     */
    public final PluginJava[] getPlugins() {
        PluginJava[] classes = new PluginJava[plugins.size()];
        for (int i = 0; i < plugins.size(); i++) {
            LoadedPlugin plugin = plugins.get(i);
            classes[i] = plugin.instance;
        }
        return classes;
    }

    /**
     * Adds a command for a plugin that is both loaded and enabled. The checks run in this order:
     * loader started, no spaces, not a built-in name, not already registered (any case), then
     * plugin ownership. Usage and permission data come from that plugin's plugin.txt.
     */
    public final void registerCommand(String name, Command handler, PluginJava plugin) {
        if (!enabled) {
            throw new IllegalStateException("Cannot register command as the plugin loader has not started");
        }
        if (name.contains(" ")) {
            throw new IllegalArgumentException("Cannot register command as it must not contain spaces");
        }
        // These built-in names are reserved in any case, so for example "TP" is refused.
        if (name.equalsIgnoreCase("tp") || name.equalsIgnoreCase("sethealth") || name.equalsIgnoreCase("settime")
                || name.equalsIgnoreCase("setweather") || name.equalsIgnoreCase("fly")
                || name.equalsIgnoreCase("seed") || name.equalsIgnoreCase("help")
                || name.equalsIgnoreCase("stats") || name.equalsIgnoreCase("kick")
                || name.equalsIgnoreCase("ban") || name.equalsIgnoreCase("unban")
                || name.equalsIgnoreCase("admin") || name.equalsIgnoreCase("unadmin")
                || name.equalsIgnoreCase("broadcast") || name.equalsIgnoreCase("stop")
                || name.equalsIgnoreCase("msg") || name.equalsIgnoreCase("plugins")
        ) {
            throw new IllegalArgumentException("Cannot register command as it is a built-in command");
        }
        // The duplicate check covers commands from every plugin, so two plugins cannot share a
        // command name.
        for (int i =0; i < commands.size(); i++) {
            RegisteredCommand c = commands.get(i);
            if (c.name.equalsIgnoreCase(name)) {
                throw new IllegalArgumentException("Cannot register command as it is already registered");
            }
        }
        String[] argNames = null;
        boolean playerOnly = false;
        boolean opOnly = false;
        boolean hasPlugin = false;
        for (int i = 0; i < plugins.size(); i++) {
            LoadedPlugin p = plugins.get(i);
            if (p.instance == plugin) {
                hasPlugin = true;
                // plugin.txt keys were stored in lower case, so the lookup lower-cases too. A
                // command with no "-args" line shows the usage "<args...>", and without
                // player-only or admin-only lines both flags default to false.
                argNames = p.args.getOrDefault(name.toLowerCase(), new String[]{"args..."});
                playerOnly = p.playerOnly.getOrDefault(name.toLowerCase(), false);
                opOnly = p.adminOnly.getOrDefault(name.toLowerCase(), false);
                // This throws only after the metadata has been read, and the command is not added.
                if (!p.enabled) {
                    throw new IllegalStateException("Cannot register command as the plugin is not enabled");
                }
            }
        }
        if (hasPlugin) {
            RegisteredCommand newRegistered = new RegisteredCommand();
            // Stored in lower case, so both handlers and usage messages see the lower-case form
            // whatever case the plugin registered.
            newRegistered.name = name.toLowerCase();
            newRegistered.handler = handler;
            newRegistered.plugin = plugin;
            newRegistered.argNames = argNames;
            newRegistered.playerOnly = playerOnly;
            newRegistered.adminOnly = opOnly;
            commands.add(newRegistered);
        }
        else {
            throw new IllegalStateException("Cannot register command as the plugin was not found");
        }
    }

    /**
     * Runs a command for a connected client. Non-admins are refused when the command is
     * admin-only. The handler receives the client's player and the stored lower-case name. The
     * playerOnly flag is not consulted on this path.
     */
    public final void runCommand(RegisteredCommand registered, String[] args, Client clientConnection) {
        if (!enabled) {
            throw new IllegalStateException("Plugin loader has not started");
        }
        boolean hasPlugin = false;
        for (int i = 0; i < plugins.size(); i++) {
            LoadedPlugin p = plugins.get(i);
            if (p.instance == registered.plugin) {
                hasPlugin =  true;
                if (!p.enabled) {
                    throw new IllegalStateException("Plugin is disabled");
                }
            }
        }
        if (hasPlugin) {
            // The permission message is sent only to the caller; failures while sending are
            // ignored, and the handler is not called.
            if (registered.adminOnly && !clientConnection.admin) {
                try {
                    Component.message("You don't have permission to use this command", clientConnection);
                }
                catch (Exception ignore) {}
                return;
            }
            // A false result from the handler means wrong usage, and the reply is built from the
            // names in plugin.txt.
            boolean result = registered.handler.onCommand(Players.getPlayer(clientConnection.username), registered.name, args);
            if (!result) {
                // Each name becomes " <name>". For example, "home" with args ["name", "world"]
                // gives "/home <name> <world>", and an empty list from "none" gives just "/home".
                String args2 = "";
                for (String arg : registered.argNames) {
                    args2 += " <" + arg + ">";
                }
                try {
                    Component.message("Please use the command as /" + registered.name + args2, clientConnection);
                }
                catch (Exception ignore) {}
            }
        }
        else {
            throw new IllegalStateException("Plugin was not found");
        }
    }

    /**
     * Console counterpart of runCommand. It passes a fresh CommandSender instead of a player,
     * skips the admin check, and logs its replies instead of sending them to a client.
     */
    public final void runConsoleCommand(RegisteredCommand registered, String[] args) {
        if (!enabled) {
            throw new IllegalStateException("Plugin loader has not started");
        }
        boolean hasPlugin = false;
        for (int i = 0; i < plugins.size(); i++) {
            LoadedPlugin p = plugins.get(i);
            if (p.instance == registered.plugin) {
                hasPlugin =  true;
                if (!p.enabled) {
                    throw new IllegalStateException("Plugin is disabled");
                }
            }
        }
        if (hasPlugin) {
            // Player-only commands are refused at the console with a logged note, and the handler
            // never runs.
            if (registered.playerOnly) {
                Logger.logInfo("You may only use this command as a player");
                return;
            }
            boolean result = registered.handler.onCommand(new CommandSender(), registered.name, args);
            if (!result) {
                String usage = "";
                for (String arg : registered.argNames) {
                    usage += " <" + arg + ">";
                }
                // The usage line is the same as the one clients receive, but without the leading
                // slash.
                Logger.logInfo("Please use the command as " + registered.name + usage);
            }
        }
        else {
            throw new IllegalStateException("Plugin was not found");
        }
    }

    /**
     * Registers a named world generator under the same rules as commands: the loader must be
     * started, the name must have no spaces and must be unused (any case), and the owning plugin
     * must be enabled.
     */
    public final void registerCustomGenerator(String name, CustomGenerator generator, PluginJava plugin) {
        if (!enabled) {
            throw new IllegalStateException("Cannot register generator as the plugin loader has not started");
        }
        if (name.contains(" ")) {
            throw new IllegalArgumentException("Cannot register generator as the name must not contain spaces");
        }
        // "default" is refused in any case, so it stays free for whatever names the built-in
        // generator.
        if (name.equalsIgnoreCase("default")) {
            throw new IllegalArgumentException("Cannot register generator with reserved name \"default\"");
        }
        for (int i =0; i < generators.size(); i++) {
            PluginRecord c = generators.get(i);
            if (c.name.equalsIgnoreCase(name)) {
                throw new IllegalArgumentException("Cannot register generator as one is already registered with this name");
            }
        }
        boolean hasPlugin = false;
        for (int i = 0; i < plugins.size(); i++) {
            LoadedPlugin p = plugins.get(i);
            if (p.instance == plugin) {
                hasPlugin = true;
                if (!p.enabled) {
                    throw new IllegalStateException("Cannot register generator as the plugin is not enabled");
                }
            }
        }
        if (hasPlugin) {
            PluginRecord record = new PluginRecord();
            record.name = name.toLowerCase();
            record.generator = generator;
            record.plugin = plugin;
            generators.add(record);
        }
        else {
            throw new IllegalStateException("Cannot register generator as the plugin was not found");
        }
    }

    /**
     * Queues a one-shot task. A negative delay is clamped to 0. The same scheduler object cannot
     * be queued twice while its entry exists, even after it has been cancelled, because cancelled
     * entries stay in the list.
     */
    public final void startTask(TaskScheduler scheduler, PluginJava owner, int delayTicks) {
        if (!enabled) {
            throw new IllegalStateException("Cannot start task as the plugin loader has not started");
        }
        if (delayTicks < 0) {
            delayTicks = 0;
        }
        for (int i =0; i < tasks.size(); i++) {
            ScheduledTask c = tasks.get(i);
            if (c.scheduler == scheduler) {
                throw new IllegalArgumentException("Cannot start task as it is already started");
            }
        }
        boolean hasPlugin = false;
        for (int i = 0; i < plugins.size(); i++) {
            LoadedPlugin p = plugins.get(i);
            if (p.instance == owner) {
                hasPlugin =  true;
                if (!p.enabled) {
                    throw new IllegalStateException("Cannot start task as the plugin is not enabled");
                }
            }
        }
        if (hasPlugin) {
            ScheduledTask newTask = new ScheduledTask();
            // Ids count up from 1 across both start methods and are never reused.
            newTask.id = taskIdCounter.incrementAndGet();
            newTask.delay = delayTicks;
            newTask.period = -1; // -1 means no repetition
            newTask.elapsed = 0;
            newTask.started = false;
            newTask.cancelled = false;
            newTask.scheduler = scheduler;
            newTask.owner = owner;
            tasks.add(newTask);
        }
        else {
            throw new IllegalStateException("Cannot start task as the plugin was not found");
        }
    }

    /**
     * Same as startTask, but a negative period is clamped to 0. That keeps -1 as the only marker
     * for one-shot tasks, so every repeating task has a period of 0 or more.
     */
    public final void startRepeatingTask(TaskScheduler scheduler, PluginJava owner, int delayTicks, int periodTicks) {
        if (!enabled) {
            throw new IllegalStateException("Cannot start task as the plugin loader has not started");
        }
        if (delayTicks < 0) {
            delayTicks = 0;
        }
        if (periodTicks < 0) {
            periodTicks = 0;
        }
        for (int i =0; i < tasks.size(); i++) {
            ScheduledTask c = tasks.get(i);
            if (c.scheduler == scheduler) {
                throw new IllegalArgumentException("Cannot start task as it is already started");
            }
        }
        boolean hasPlugin = false;
        for (int i = 0; i < plugins.size(); i++) {
            LoadedPlugin p = plugins.get(i);
            if (p.instance == owner) {
                hasPlugin =  true;
                if (!p.enabled) {
                    throw new IllegalStateException("Cannot start task as the plugin is not enabled");
                }
            }
        }
        if (hasPlugin) {
            ScheduledTask newTask = new ScheduledTask();
            newTask.id = taskIdCounter.incrementAndGet();
            newTask.delay = delayTicks;
            newTask.period = periodTicks;
            newTask.elapsed = 0;
            newTask.started = false;
            newTask.cancelled = false;
            newTask.scheduler = scheduler;
            newTask.owner = owner;
            tasks.add(newTask);
        }
        else {
            throw new IllegalStateException("Cannot start task as the plugin was not found");
        }
    }

    /**
     * Runs the task's scheduler once if the loader is on and its owner is enabled; otherwise it
     * silently does nothing. It reads none of the timing fields or the cancelled flag. Exceptions
     * are logged with the task id and owner.
     */
    public final void runTask(ScheduledTask task) {
        if (!enabled) {
            return;
        }
        boolean hasPlugin = false;
        String pluginDisplay = "Unknown";
        for (int i = 0; i < plugins.size(); i++) {
            LoadedPlugin p = plugins.get(i);
            // The owner must also be enabled, so tasks of a plugin whose onStart failed never run,
            // and pluginDisplay stays "Unknown" only when no plugin matches.
            if (p.instance == task.owner && p.enabled) {
                pluginDisplay = p.name + " (" + p.version + ")";
                hasPlugin = true;
            }
        }
        if (hasPlugin) {
            try {
                task.scheduler.run();
            }
            catch (Throwable e) {
                Logger.logError("Exception running Task #" + task.id + " for " + pluginDisplay);
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches by identity and ignores the cancelled flag, so a cancelled task still reports true
     * here and in isTaskIdRunning.
     */
    public final boolean isTaskRunning(TaskScheduler task) {
        for (int i =0; i < tasks.size(); i++) {
            ScheduledTask c = tasks.get(i);
            if (c.scheduler == task) {
                return true;
            }
        }
        return false;
    }

    public final boolean isTaskIdRunning(int id) {
        for (int i =0; i < tasks.size(); i++) {
            ScheduledTask c = tasks.get(i);
            if (c.id == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * This lookup and the owner and scheduler lookups below throw IllegalArgumentException instead
     * of returning a sentinel when nothing matches.
     */
    public final int getTaskId(TaskScheduler task) {
        for (int i =0; i < tasks.size(); i++) {
            ScheduledTask c = tasks.get(i);
            if (c.scheduler == task) {
                return c.id;
            }
        }
        throw new IllegalArgumentException("Cannot get task ID as it is not running");
    }

    public final PluginJava getTaskOwner(TaskScheduler task) {
        for (int i =0; i < tasks.size(); i++) {
            ScheduledTask c = tasks.get(i);
            if (c.scheduler == task) {
                return c.owner;
            }
        }
        throw new IllegalArgumentException("Cannot get task owner as it is not running");
    }

    public final PluginJava getTaskOwnerById(int id) {
        for (int i =0; i < tasks.size(); i++) {
            ScheduledTask c = tasks.get(i);
            if (c.id == id) {
                return c.owner;
            }
        }
        throw new IllegalArgumentException("Cannot get task owner as there is no task running on this ID");
    }

    /**
     * Only marks matching entries as cancelled and leaves them in the list; it throws if the
     * scheduler was never started.
     */
    public final void cancelTask(TaskScheduler task) {
        boolean exists = false;
        for (int i =0; i < tasks.size(); i++) {
            ScheduledTask c = tasks.get(i);
            if (c.scheduler == task) {
                exists = true;
                c.cancelled = true;
            }
        }
        if (!exists) {
            throw new IllegalArgumentException("Cannot cancel task as it is not running");
        }
    }

    public final void cancelTaskById(int id) {
        boolean exists = false;
        for (int i =0; i < tasks.size(); i++) {
            ScheduledTask c = tasks.get(i);
            if (c.id == id) {
                exists = true;
                c.cancelled = true;
            }
        }
        if (!exists) {
            throw new IllegalArgumentException("Cannot cancel task as there is no task running on this ID");
        }
    }

    /**
     * Marks every task owned by the plugin; it does not throw when the plugin owns none.
     */
    public final void cancelPluginTasks(PluginJava plugin) {
        for (int i =0; i < tasks.size(); i++) {
            ScheduledTask c = tasks.get(i);
            if (c.owner == plugin) {
                c.cancelled = true;
            }
        }
    }

    /**
     * Returns a new list of every queued scheduler, including cancelled ones, in the order they
     * were started.
     */
    public final ArrayList<TaskScheduler> getRunningTasks() {
        ArrayList<TaskScheduler> tasks2 = new ArrayList<TaskScheduler>();
        for (int i =0; i < tasks.size(); i++) {
            ScheduledTask c = tasks.get(i);
            tasks2.add(c.scheduler);
        }
        return tasks2;
    }

    public final TaskScheduler getTaskById(int id) {
        for (int i =0; i < tasks.size(); i++) {
            ScheduledTask c = tasks.get(i);
            if (c.id == id) {
                return c.scheduler;
            }
        }
        throw new IllegalArgumentException("Cannot get task as there is no task running on this ID");
    }

    /**
     * Returns the path only; nothing here creates the file or folder. For an unknown instance it
     * returns null.
     */
    public final File getPluginFile(PluginJava plugin) {
        for (int i = 0; i < plugins.size(); i++) {
            LoadedPlugin p = plugins.get(i);
            if (p.instance == plugin) {
                // Removes the characters \ / : * ? " < > | from the plugin name, so for example
                // "My:Plugin" maps to "<plugins folder>/MyPlugin".
                return new File(pluginDirectory.getPath() + File.separator + p.name.replaceAll("[\\\\/:*?\"<>|]", ""));
            }
        }
        return null;
    }

    /**
     * Reads a text resource from the plugin's own jar and returns its lines with surrounding
     * spaces trimmed. It returns null for an unknown plugin, a missing entry, the refused manifest
     * name, or any read error.
     */
    public final ArrayList<String> readPluginTextFile(String fileName, PluginJava plugin) {
        for (int i = 0; i < plugins.size(); i++)
        {
            LoadedPlugin p = plugins.get(i);
            if (p.instance == plugin)
            {
                try {
                    // Strips the same characters as getPluginFile and then appends ".txt", so
                    // callers pass "config" to read "config.txt". Nested paths are impossible
                    // because slashes are removed.
                    String fileName2 = fileName.replaceAll("[\\\\/:*?\"<>|]", "");
                    fileName2 += ".txt";
                    // plugin.txt is refused in any case. continue moves the loop on, no other
                    // entry matches, and the method ends up returning null.
                    if (fileName2.equalsIgnoreCase("plugin.txt")) continue;
                    JarEntry fileEntry = p.jarFile.getJarEntry(fileName2);
                    if (fileEntry != null)
                        try (InputStream stream = p.jarFile.getInputStream(fileEntry))
                        {
                            ArrayList<String> readLines = new ArrayList<>();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                // Each line is trimmed, so any indentation in the file is lost.
                                readLines.add(line.trim());
                            }
                            return readLines;
                        }
                }
                catch (Exception e) {
                    // Any failure, including reading from a jar that has already been closed,
                    // returns null instead of throwing to the plugin.
                    return null;
                }
            }
        }
        return null;
    }
}
