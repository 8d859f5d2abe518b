/*
 * Builds plugin jars into the plugins folder of each test's own temporary directory, starts a
 * server there, and checks what the plugins do through chat, the console and the server's output.
 * The hello example comes from examples/hello-plugin with its plugin.txt and config.txt as jar
 * entries. The guard plugin is compiled from test resources, and the last test adds jars that are
 * made to fail loading. Each test starts and closes its own server.
 */
package com.ralvotia.cube2d.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Plugins loaded from plugins/*.jar by the server's own PluginManager.
 */
class PluginTest
{
  /**
   * The field is not static, so each test gets a fresh directory.
   */
  @TempDir
  Path dir;

  private void examplePlugin(String jar) throws Exception
  {
    Path example = Path.of("examples/hello-plugin");
    PluginJars.build(dir.resolve("plugins").resolve(jar), example.resolve("src"), Map.of(
        "plugin.txt", Files.readString(example.resolve("plugin.txt")), "config.txt", Files.readString(example.resolve("config.txt"))));
  }

  @Test
  void theExamplePluginGreetsAnswersAnnouncesAndStops() throws Exception
  {
    examplePlugin("hello.jar");
    Files.createDirectories(dir.resolve("plugins/Hello"));
    // The values checked below, the Howdy greeting and a Tick broadcast each second, come from
    // this file, which is written before the server starts.
    Files.writeString(dir.resolve("plugins/Hello/config.txt"), "greeting=Howdy\nannouncement=Tick\nannounceSeconds=1\n");
    Files.writeString(dir.resolve("ServerAdminList.txt"), "alice\n");
    try (ServerProcess server = ServerProcess.start(dir); UdpClient alice = server.connect())
    {
      alice.login("alice", "pw");
      assertEquals("!~~Msg~~! Howdy, alice!", alice.await("!~~Msg~~! Howdy"));
      // /hello with a name greets that name instead of the sender.
      alice.send("!~~Chat~~! /hello bob");
      assertEquals("!~~Msg~~! Howdy, bob!", alice.await("!~~Msg~~! Howdy"));
      // Waits out the half-second gap before the next chat line.
      Thread.sleep(510);
      alice.send("!~~Chat~~! /hello");
      assertEquals("!~~Msg~~! Please use the command as /hello <name>", alice.await("!~~Msg~~! Please"));
      // Two Tick broadcasts, in line with announceSeconds=1.
      alice.await("!~~Msg~~! (Broadcast) Tick");
      alice.await("!~~Msg~~! (Broadcast) Tick");
      server.command("hello console");
      // The console command's greeting is expected in the server output within 5 seconds.
      server.awaitOutput("[INFO] Howdy, console!", 5);
      Thread.sleep(510);
      alice.send("!~~Chat~~! /stop");
      // /stop from an admin ends the server process, and the plugin's goodbye must be in its
      // output.
      assertTrue(server.awaitExit(30));
      assertTrue(server.output().contains("(Hello) Goodbye"));
    }
  }

  @Test
  void pluginsCancelEventsRunTasksAndGenerateTheWorld() throws Exception
  {
    // The plugin.txt holds the main-class, name, version and native-version keys that the last
    // test shows are needed.
    PluginJars.build(dir.resolve("plugins/guard.jar"), Path.of("src/test/resources/guard-plugin"), Map.of(
        "plugin.txt", "main-class=test.Guard\nname=Guard\nversion=1\nnative-version=1.0.0\n"));
    Files.createDirectories(dir.resolve("Players"));
    // alice's saved file holds one each of dynamite, glass and furnace in slots 0 to 2, which the
    // block steps below use.
    Files.writeString(dir.resolve("Players/alice.dat"), "Health: 100\nStrength: 0\nX: -1.275\nY: -39\nDimension: false\n"
        + "1, 1, 1, 0, 0, 0, 0, 0|dynamite, glass, furnace, air, air, air, air, air\n");
    try (ServerProcess server = ServerProcess.start(dir, "overworldGenerator=flat"); UdpClient alice = server.connect("127.0.0.2");
        UdpClient bob = server.connect("127.0.0.3"); UdpClient eve = server.connect("127.0.0.4"))
    {
      eve.send("!!^^1.0.0^^!!eve");
      // eve's join is answered with a kick carrying the reason No eves.
      assertEquals("!~~Kicked~~! No eves", eve.await("!~~Kicked~~!"));
      alice.login("alice", "pw");
      bob.login("bob", "pw");
      // With the flat generator, bob spawns at x 0, y 1720.
      assertEquals("!~~Teleport~~! 0, 1720", bob.await("!~~Teleport~~!"));
      alice.await("!~~Msg~~! (Broadcast) Later");
      alice.drain(200);

      alice.send("!~~Chat~~! my secret");
      Thread.sleep(510);
      alice.send("!~~Chat~~! hello");
      assertEquals("!~~Msg~~! alice: hello", bob.await("!~~Msg~~! alice"));
      // The first line never reaches bob, while the line sent 510 ms later does.
      assertFalse(bob.drain(300).contains("!~~Msg~~! alice: my secret"));

      alice.send("!~~Setblock~~! 2, 87: 1");
      // Placing slot 1 (glass) leaves air and keeps the glass count at 1.
      assertEquals("!~~Block~~! 2, 87, false: air", alice.await("!~~Block~~! 2, 87"));
      assertEquals("!~~Inventory~~! 1, 1, 1, 0, 0, 0, 0, 0|dynamite, glass, furnace, air, air, air, air, air", alice.await("!~~Inventory~~!"));
      alice.send("!~~Setblock~~! 3, 87: 2");
      alice.await("!~~Block~~! 3, 87, false: furnace");
      alice.send("!~~Turnblock~~! 3, 87: 0");
      // Turning the placed furnace is answered with a broadcast naming it.
      assertEquals("!~~Msg~~! (Broadcast) Used FURNACE", alice.await("!~~Msg~~! (Broadcast) Used"));
      alice.send("!~~Setblock~~! 1, 87: 0");
      alice.await("!~~Block~~! 1, 87, false: dynamite");
      alice.send("!~~Explosion~~! 1, 87");
      assertEquals("!~~Msg~~! (Broadcast) Boom at 1", alice.await("!~~Msg~~! (Broadcast) Boom"));
      // After the Boom broadcast, no explosion sound reaches alice.
      assertFalse(alice.drain(300).contains("!~~ExplodeSound~~!"));

      // A slime is not hurt by lava that it does not touch
      alice.send("!~~Chat~~! slime");
      assertEquals("!~~Msg~~! (Broadcast) Slime health 100", alice.await("!~~Msg~~! (Broadcast) Slime"));
    }
  }

  @Test
  void jarsThatBreakTheLoadingRulesAreLeftOut() throws Exception
  {
    examplePlugin("hello.jar");
    // A second copy of the example has the same plugin name, so one of the two copies is refused.
    examplePlugin("copy.jar");
    PluginJars.build(dir.resolve("plugins/bare.jar"), null, Map.of("readme.txt", "no plugin.txt here"));
    PluginJars.build(dir.resolve("plugins/unversioned.jar"), null, Map.of("plugin.txt", "main-class=a.B\nname=Other\nnative-version=1.0.0\n"));
    // java.lang.Object does not implement PluginJava, so this jar fails.
    PluginJars.build(dir.resolve("plugins/wrong.jar"), null, Map.of("plugin.txt", "main-class=java.lang.Object\nname=Wrong\nversion=1\nnative-version=1.0.0\n"));
    try (ServerProcess server = ServerProcess.start(dir))
    {
      String output = server.output();
      assertTrue(output.contains("Failed to load plugin bare.jar as 'plugin.txt' not found."));
      assertTrue(output.contains("Failed to load plugin unversioned.jar as 'version' is not specified."));
      assertTrue(output.contains("Failed to load plugin wrong.jar as main class does not implement PluginJava."));
      assertTrue(output.contains("as there is a plugin already loaded in this name."));
      // Of the five jars, only one copy of the example plugin gets enabled.
      assertTrue(output.contains("1 plugin(s) were enabled."));
    }
  }
}
