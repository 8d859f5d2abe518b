/*
 * Each test writes alice's admin entry, server data and player file into a fresh folder before
 * starting the server process. It then logs her in over UDP and sends the same packets the game
 * client sends, checking the Block, Inventory, Teleport and other replies. The cell helper reads
 * single cells back by asking for the chunk that holds a column and taking one character from that
 * column's strip. Setblock packets take the form "x, row: slot".
 */
package com.ralvotia.cube2d.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Building, signs, explosions, movement, the Corruption Boss and deaths, as players do them, and
 * the world saved and loaded back across a restart.
 */
class WorldTest
{
  @TempDir
  Path dir;

  /**
   * alice, an admin, stands in the sky at pixel (0, 160), so the cells around tile (0, 9) are air.
   * The world's seed is fixed so that those cells, and the ones at the world's right edge, are air.
   */
  private void alicesFiles() throws Exception
  {
    // The inventory line holds eight slot counts, then "|", then the eight tile names in slot
    // order, so slot 0 holds 5 logs and slot 7 holds 3 glass.
    alicesFiles("5, 1, 5, 2, 1, 4, 1, 3|log, cutter, sign, dynamite, inactive_core, corruption_crust, boss_eye, glass");
  }

  private void alicesFiles(String inventory) throws Exception
  {
    Files.writeString(dir.resolve("ServerAdminList.txt"), "alice\n");
    Files.createDirectories(dir.resolve("ServerWorld"));
    Files.writeString(dir.resolve("ServerWorld/serverdata.dat"), "1\n");
    Files.createDirectories(dir.resolve("Players"));
    Files.writeString(dir.resolve("Players/alice.dat"), "Health: 100\nStrength: 0\nX: -1.275\nY: 39\nDimension: false\n" + inventory + "\n");
  }

  @Test
  void buildingInTheWorldIsSavedAndLoadedBack() throws Exception
  {
    alicesFiles();
    try (ServerProcess server = ServerProcess.start(dir); UdpClient alice = server.connect())
    {
      alice.login("alice", "pw");
      assertEquals("!~~Teleport~~! 0, 160", alice.await("!~~Teleport~~!"));
      // The replies that follow the join are discarded so that later awaits see only answers to
      // the test's own packets.
      alice.drain(200);
      // Placing slot 0 puts a log at (1, 9), and the inventory reply shows slot 0 dropping from 5
      // to 4.
      alice.send("!~~Setblock~~! 1, 9: 0");
      assertEquals("!~~Block~~! 1, 9, false: log", alice.await("!~~Block~~! 1, 9"));
      assertEquals("!~~Inventory~~! 4, 1, 5, 2, 1, 4, 1, 3|log, cutter, sign, dynamite, inactive_core, corruption_crust, boss_eye, glass",
          alice.await("!~~Inventory~~!"));
      // The strip code for a log is expected to be '5', and for air 'Z' below.
      assertEquals('5', cell(alice, 1, 9));
      alice.send("!~~Breakblock~~! 1, 9: 0");
      assertEquals("!~~Block~~! 1, 9, false: air", alice.await("!~~Block~~! 1, 9"));
      // Breaking the log gives it back, so slot 0 returns to 5.
      assertTrue(alice.await("!~~Inventory~~!").startsWith("!~~Inventory~~! 5, 1,"));
      assertEquals('Z', cell(alice, 1, 9));

      alice.send("!~~Setblock~~! 2, 9: 1");
      alice.await("!~~Block~~! 2, 9, false: cutter");
      // Turning the block with slot 0 changes its 4 logs into 15 planks; slot 1 reads 0 and air
      // because its single cutter now stands in the world.
      alice.send("!~~Turnblock~~! 2, 9: 0");
      assertEquals("!~~Inventory~~! 15, 0, 5, 2, 1, 4, 1, 3|planks, air, sign, dynamite, inactive_core, corruption_crust, boss_eye, glass",
          alice.await("!~~Inventory~~! 15"));
      // The emptied slot places nothing and its count stays at 0
      alice.send("!~~Setblock~~! 4, 9: 1");
      // The prefix "15, " picks out the inventory sent after the refused placement, and it must
      // equal the one before.
      assertEquals("!~~Inventory~~! 15, 0, 5, 2, 1, 4, 1, 3|planks, air, sign, dynamite, inactive_core, corruption_crust, boss_eye, glass",
          alice.await("!~~Inventory~~! 15, "));

      alice.send("!~~Setblock~~! -3, 9: 2");
      alice.await("!~~Block~~! -3, 9, false: sign");
      alice.send("!~~SignEdit~~! -3, 9: hello sign");
      alice.send("!~~GetSign~~! -3, 9");
      // No reply is awaited for the edit, so the text seen here comes from the edit applied before
      // GetSign.
      assertEquals("!~~Sign~~! -3, 9, false: hello sign", alice.await("!~~Sign~~!"));

      alice.send("!~~Setblock~~! 3, 10: 3");
      alice.await("!~~Block~~! 3, 10, false: dynamite");
      // The dynamite at (3, 10) explodes and clears the cutter at (2, 9), one column left and one
      // row up.
      alice.send("!~~Explosion~~! 3, 10");
      alice.await("!~~ExplodeSound~~!");
      assertEquals("!~~Block~~! 2, 9, false: air", alice.await("!~~Block~~! 2, 9"));

      // The glass from slot 7 is placed at (0, 11) only to be checked again after the restart,
      // when it is expected as code '6'.
      alice.send("!~~Setblock~~! 0, 11: 7");
      alice.await("!~~Block~~! 0, 11, false: glass");
      alice.send("!~~Chat~~! /stop");
      // Block lines are removed from the output printed on failure, so the rest of the log stays
      // readable.
      assertTrue(server.awaitExit(30), server.output().replaceAll("(?m)^.*Block~~.*\n", ""));
    }
    // The second start reuses the folder, and start rewrites only the port in the settings file
    // that already exists there.
    try (ServerProcess server = ServerProcess.start(dir); UdpClient alice = server.connect())
    {
      // The handshake ends in "Login" because alice is already known to the restarted server.
      assertEquals("!!^^1.0.0^^!!Login", alice.login("alice", "pw"));
      alice.send("!~~GetSign~~! -3, 9");
      assertEquals("!~~Sign~~! -3, 9, false: hello sign", alice.await("!~~Sign~~!"));
      assertEquals('6', cell(alice, 0, 11));
      // (2, 9) is still air, so the explosion's change was saved and loaded back.
      assertEquals('Z', cell(alice, 2, 9));
    }
  }

  @Test
  void theCorruptionBossIsSummonedFoughtAndKilled() throws Exception
  {
    alicesFiles();
    try (ServerProcess server = ServerProcess.start(dir); UdpClient alice = server.connect())
    {
      alice.login("alice", "pw");
      alice.drain(200);
      // The altar's structure, and walls around the boss's place so that it stays where it is hit
      for (String place : List.of("0, 12: 6", "-1, 11: 5", "-1, 12: 5", "1, 11: 5", "1, 12: 5", "0, 11: 4",
          "-1, 9: 0", "-1, 10: 0", "1, 9: 0", "1, 10: 0", "0, 8: 0"))
      {
        // Each Block reply is awaited, matched on the text before the colon, before the next
        // placement is sent.
        alice.send("!~~Setblock~~! " + place);
        alice.await("!~~Block~~! " + place.substring(0, place.indexOf(':')));
      }
      alice.send("!~~CActivate~~! 0, 11");
      // Activating the core sets her strength to 4, 5 or 6.
      assertTrue(alice.await("!~~Strength~~!").matches("!~~Strength~~! [456]"));
      assertEquals("!~~Block~~! 0, 11, false: active_core", alice.await("!~~Block~~! 0, 11"));
      // The boss stands on the altar, at alice's feet, and hurts her
      alice.await("!~~HealthSet~~! 96");
      // She sleeps 10 ms on every 25th attack, at i = 0, 25 and so on up to 575, so the 600
      // packets go out in 24 bursts.
      for (int i = 0; i < 600; i++)
      {
        alice.send("!~~Attack~~! 10, 200");
        if (i % 25 == 0)
        {
          Thread.sleep(10);
        }
      }
      // Only the server's own log line confirms the boss's death, within 10 seconds.
      server.awaitOutput("A Corruption Boss was defeated, giving rewards to alice!", 10);

      alice.send("!~~Chat~~! /sethealth 0");
      alice.await("!~~Death~~!");
      // The death message is expected to name the Corruption Boss, which hurt her earlier.
      assertTrue(alice.await("!~~Msg~~! alice ").startsWith("!~~Msg~~! alice was killed by Corruption Boss."));
    }
  }

  @Test
  void playersMoveFightAndAreKeptToTheirReach() throws Exception
  {
    alicesFiles();
    try (ServerProcess server = ServerProcess.start(dir); UdpClient alice = server.connect("127.0.0.2");
        UdpClient bob = server.connect("127.0.0.3"); UdpClient carol = server.connect("127.0.0.4"))
    {
      alice.login("alice", "pw");
      alice.drain(200);
      alice.send("!~~Setblock~~! 0, 11: 7");
      alice.await("!~~Block~~! 0, 11, false: glass");
      // The first move after joining may be 16 pixels at most; later ones more with the time between
      alice.send("!~~Movement~~! 0, 170");
      Thread.sleep(300);
      alice.send("!~~Movement~~! 0, 200");
      assertEquals("!~~Teleport~~! 0, 182", alice.await("!~~Teleport~~!"));
      // Column 7 is beyond her reach, so the placement is refused: the reply shows air and slot 0
      // keeps its 5 logs.
      alice.send("!~~Setblock~~! 7, 9: 0");
      assertEquals("!~~Block~~! 7, 9, false: air", alice.await("!~~Block~~! 7, 9"));
      assertTrue(alice.await("!~~Inventory~~!").startsWith("!~~Inventory~~! 5, 1,"));

      bob.login("bob", "pw");
      carol.login("carol", "pw");
      bob.drain(200);
      // The text after the 18 characters of "!~~Teleport~~! 0, " is carol's spawn height, which
      // holds as long as her x is 0.
      int spawn = Integer.parseInt(carol.await("!~~Teleport~~!").substring(18));
      // Bob's attack lands next to carol's spawn and takes her health from 100 to 99.
      bob.send("!~~Attack~~! 5, " + (spawn + 5));
      assertEquals("!~~HealthSet~~! 99", carol.await("!~~HealthSet~~! 99"));
      // The character data is passed on to the other players with ": bob" added.
      bob.send("!~~Character~~! 1,2,3,4,5,6,7");
      assertEquals("!~~Character~~! 1,2,3,4,5,6,7: bob", carol.await("!~~Character~~!"));
    }
  }

  @Test
  void lavaHurtsAndAPortalLeadsToTheEnd() throws Exception
  {
    // Slot 0 holds lava, slot 1 two portal frames and slot 2 one portal magic.
    alicesFiles("1, 2, 1, 0, 0, 0, 0, 0|lava, portal_frame, portal_magic, air, air, air, air, air");
    try (ServerProcess server = ServerProcess.start(dir); UdpClient alice = server.connect())
    {
      alice.login("alice", "pw");
      alice.drain(200);
      alice.send("!~~Setblock~~! 0, 10: 0");
      alice.await("!~~Block~~! 0, 10, false: lava");
      alice.send("!~~Movement~~! 0, 170");
      // Moving into the lava at row 10 costs her 5 health.
      assertEquals("!~~HealthSet~~! 95", alice.await("!~~HealthSet~~!"));
      // After the frames at columns -1 and 2 and the magic at column 0, the server fills (1, 11)
      // with portal magic as well.
      for (String place : List.of("-1, 11: 1", "2, 11: 1", "0, 11: 2"))
      {
        alice.send("!~~Setblock~~! " + place);
        alice.await("!~~Block~~! " + place.substring(0, place.indexOf(':')));
      }
      assertEquals("!~~Block~~! 1, 11, false: portal_magic", alice.await("!~~Block~~! 1, 11"));
      Thread.sleep(300);
      alice.send("!~~Movement~~! 0, 200");
      // Moving into the portal 300 ms later sends her to the End, where she is teleported to x 0.
      assertEquals("!~~Dimension~~! true", alice.await("!~~Dimension~~!"));
      assertTrue(alice.await("!~~Teleport~~!").startsWith("!~~Teleport~~! 0, "));
    }
  }

  @Test
  void aPortalRefusedAtTheWorldsEdgeStillGetsTheInventoryBack() throws Exception
  {
    alicesFiles("1, 0, 0, 0, 0, 0, 0, 0|portal_magic, air, air, air, air, air, air, air");
    // X 509.725 puts her at the world's right edge.
    Files.writeString(dir.resolve("Players/alice.dat"), Files.readString(dir.resolve("Players/alice.dat")).replace("X: -1.275", "X: 509.725"));
    try (ServerProcess server = ServerProcess.start(dir); UdpClient alice = server.connect())
    {
      alice.login("alice", "pw");
      // X -1.275 arrived as pixel 0 and X 509.725 arrives as 10220, so 511 units make 10220
      // pixels, or 20 each.
      assertEquals("!~~Teleport~~! 10220, 160", alice.await("!~~Teleport~~!"));
      alice.drain(200);
      // The portal placed at column 511 is refused: the cell stays air, and the reply still
      // returns her one portal magic.
      alice.send("!~~Setblock~~! 511, 9: 0");
      assertEquals("!~~Block~~! 511, 9, false: air", alice.await("!~~Block~~! 511, 9"));
      assertEquals("!~~Inventory~~! 1, 0, 0, 0, 0, 0, 0, 0|portal_magic, air, air, air, air, air, air, air", alice.await("!~~Inventory~~!"));
    }
  }

  /**
   * The strip code of a cell, as the chunk strips send it.
   */
  private static char cell(UdpClient client, int x, int row) throws Exception
  {
    client.drain(100);
    // Chunks are 16 columns wide, and floorDiv puts negative columns such as -3 into chunk -1
    // rather than 0.
    client.send("!~~LoadChunk~~! " + Math.floorDiv(x, 16));
    String strip = client.await("!~~ChunkStrip~~! " + x + ", false: ");
    // After ": " there is one code per row, so row 9 is the tenth character.
    return strip.charAt(strip.indexOf(": ") + 2 + row);
  }
}
