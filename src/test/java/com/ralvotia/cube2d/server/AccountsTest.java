/*
 * Runs one server for the whole class from a temporary directory that is seeded with whitelist,
 * ban and admin files. Clients on separate loopback addresses join it, and the tests check both
 * the replies and the files the server writes back. Because the server is shared, tests send quit
 * lines at their end so the three player slots do not stay taken. refusal() reads a refused join's
 * reason from the first line that follows the version echo.
 */
package com.ralvotia.cube2d.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Joining, accounts, player files and the admin, ban and whitelist files, on one server with the
 * whitelist on and room for three players.
 */
class AccountsTest
{
  @TempDir
  static Path dir;
  static ServerProcess server;

  @BeforeAll
  static void start() throws Exception
  {
    // Every name the tests join with is listed except eve, so eve gets the only Unwhitelisted
    // refusal. Listing bad-name and ab means their refusals come from the name rules and not from
    // the whitelist.
    Files.writeString(dir.resolve("ServerWhitelist.txt"), "alice\nbob\ncarol\ndave\njimbob\nmallory\nbad-name\nab\nkim\njimkim\n");
    // mallory is on both the whitelist and the ban list, so that join is refused as Banned. kim is
    // not banned here, which is why /unban kim can leave the file without kim.
    Files.writeString(dir.resolve("ServerBanList.txt"), "mallory\n");
    // alice starts as the only admin; the command test adds kim.
    Files.writeString(dir.resolve("ServerAdminList.txt"), "alice\n");
    // With three slots, the join after alice, carol and dave is refused as Full.
    server = ServerProcess.start(dir, "whitelistEnabled=true", "maxPlayers=3");
  }

  @AfterAll
  static void stop()
  {
    server.close();
  }

  @Test
  void aPlayerWhoQuitsAndLogsInAgainIsWhereAndWhatTheyWere() throws Exception
  {
    String position;
    try (UdpClient bob = server.connect("127.0.0.2"))
    {
      // A new account is answered with Register, and the starter items log, torch, planks, cutter
      // and furnace arrive as the counts 2, 10, 4, 1, 1 before the names.
      assertEquals("!!^^1.0.0^^!!Register", bob.login("bob", "pw1"));
      assertEquals("!~~Inventory~~! 2, 10, 4, 1, 1, 0, 0, 0|log, torch, planks, cutter, furnace, air, air, air", bob.await("!~~Inventory~~!"));
      // The prefix is 18 characters long, so the rest of the line is the spawn y in pixels.
      int y = Integer.parseInt(bob.await("!~~Teleport~~! 0, ").substring(18));
      bob.send("!~~Movement~~! 0, " + (y - 10));
      // Places slot 0 (log) two tiles above the player's tile row; tiles are 20 pixels. For
      // example, y 1720 gives row 84, so the log goes at row 82 and the log count drops from 2 to
      // 1.
      bob.send("!~~Setblock~~! 0, " + (y / 20 - 2) + ": 0");
      assertEquals("!~~Block~~! 0, " + (y / 20 - 2) + ", false: log", bob.await("!~~Block~~! 0, "));
      assertTrue(bob.await("!~~Inventory~~!").startsWith("!~~Inventory~~! 1, 10,"));
      bob.send("!~~Quit~~!");
      bob.await("!~~Msg~~! bob left the server!");
      // The y after the 10-pixel move is where the rejoin must put bob.
      position = "!~~Teleport~~! 0, " + (y - 10);
    }
    // Waits until the player file has been written before bob joins again.
    ServerProcess.awaitFile(dir.resolve("Players/bob.dat"), text -> text.startsWith("Health: 100\n"));
    // The second join comes from the same address, and this pause keeps it clear of the Quickly
    // refusal that a fast repeat join from one address gets.
    Thread.sleep(2100);
    try (UdpClient bob = server.connect("127.0.0.2"))
    {
      bob.send("!!^^1.0.0^^!!bob");
      assertEquals("!!^^1.0.0^^!!Login", bob.await("!!^^"));
      // The saved position and inventory are sent before the password is checked.
      assertEquals(position, bob.await("!~~Teleport~~!"));
      assertEquals("!~~Inventory~~! 1, 10, 4, 1, 1, 0, 0, 0|log, torch, planks, cutter, furnace, air, air, air", bob.await("!~~Inventory~~!"));
      // A known account is answered with Login and must send Auth; a wrong password leaves bob
      // unauthed until the right one arrives.
      bob.send("!~~Auth~~! wrong");
      assertEquals("!~~Msg~~! Incorrect password entered!", bob.await("!~~Msg~~! Incorrect"));
      bob.send("!~~Auth~~! pw1");
      bob.await("!~~Authed~~!");
      bob.send("!~~Quit~~!");
      bob.await("!~~Msg~~! bob left the server!");
    }
  }

  @Test
  void joinsAreRefusedInTheirOrder() throws Exception
  {
    // other never logs in; it only carries the joins that get refused.
    try (UdpClient alice = server.connect("127.0.0.3"); UdpClient other = server.connect("127.0.0.4");
        UdpClient carol = server.connect("127.0.0.5"); UdpClient dave = server.connect("127.0.0.6"))
    {
      // carol is whitelisted, so this refusal comes from the old version alone.
      assertEquals("Version", refusal(other, "!!^^0.9^^!!carol"));
      assertEquals("Unwhitelisted", refusal(other, "!!^^1.0.0^^!!eve"));
      assertEquals("Banned", refusal(other, "!!^^1.0.0^^!!mallory"));
      assertEquals("UsernameError", refusal(other, "!!^^1.0.0^^!!bad-name"));
      assertEquals("UsernameError2", refusal(other, "!!^^1.0.0^^!!ab"));
      alice.login("alice", "pw");
      // A second join from alice's own address is refused as Quickly, while the same name from
      // another address gets Playing.
      assertEquals("Quickly", refusal(alice, "!!^^1.0.0^^!!alice"));
      assertEquals("Playing", refusal(other, "!!^^1.0.0^^!!alice"));
      carol.login("carol", "pw");
      dave.login("dave", "pw");
      // jimbob is whitelisted, so the only reason left is the full server.
      assertEquals("Full", refusal(other, "!!^^1.0.0^^!!jimbob"));
      for (UdpClient client : List.of(alice, carol, dave))
      {
        client.send("!~~Quit~~!");
        client.await("!~~PlayerList~~!");
      }
    }
  }

  @Test
  void adminBanAndWhitelistCommandsChangeTheirFiles() throws Exception
  {
    try (UdpClient alice = server.connect("127.0.0.7"); UdpClient kim = server.connect("127.0.0.8"))
    {
      alice.login("alice", "pw");
      kim.login("kim", "pw");
      // kim was never banned, yet the reply still says Unbanned, and kim must not be sent a Banned
      // line.
      alice.send("!~~Chat~~! /unban kim");
      assertEquals("!~~Msg~~! Unbanned kim", alice.await("!~~Msg~~! Unbanned"));
      assertFalse(Files.readString(dir.resolve("ServerBanList.txt")).contains("kim"));
      assertFalse(kim.drain(300).contains("!~~Banned~~!"));
      // These pauses keep alice's command lines more than half a second apart.
      Thread.sleep(600);
      alice.send("!~~Chat~~! /unwhitelist kim");
      alice.await("!~~Msg~~! Unwhitelisted kim");
      // The whitelist file is written again with kim removed and the other names kept in their
      // order.
      assertEquals("alice\nbob\ncarol\ndave\njimbob\nmallory\nbad-name\nab\njimkim\n", Files.readString(dir.resolve("ServerWhitelist.txt")));
      Thread.sleep(600);
      alice.send("!~~Chat~~! /admin kim");
      assertEquals("!~~Permissions~~! true", kim.await("!~~Permissions~~! true"));
      ServerProcess.awaitFile(dir.resolve("ServerAdminList.txt"), text -> text.equals("alice\nkim\n"));
      Thread.sleep(600);
      alice.send("!~~Chat~~! /ban kim");
      kim.await("!~~Banned~~!");
      // The ban appends kim after mallory, so kim needs no quit of his own.
      ServerProcess.awaitFile(dir.resolve("ServerBanList.txt"), text -> text.equals("mallory\nkim\n"));
      alice.send("!~~Quit~~!");
      alice.await("!~~PlayerList~~!");
    }
  }

  /**
   * The reason a join is refused with, after the handshake line.
   */
  private static String refusal(UdpClient client, String join) throws Exception
  {
    // Drops lines left over from earlier steps so they are not taken for this join's reply.
    client.drain(100);
    client.send(join);
    // Even a join with an older version is first answered with the server's own version.
    assertEquals("!!^^1.0.0^^!!", client.await("!!^^"));
    String reply = client.await("!~~");
    while (reply.startsWith("!~~Block~~!"))
    {
      // The water flowing in the world goes to every player
      reply = client.await("!~~");
    }
    // Keeps the text between the leading three characters and the first closing marker, so
    // "!~~Full~~!" gives "Full".
    return reply.substring(3, reply.indexOf("~~!"));
  }
}
