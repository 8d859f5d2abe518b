/*
 * Starts one server for the class with alice as its only admin. It checks chat delivery, the limit
 * on how often one player may chat, admin and player commands, and the analytics replies. Each
 * test uses its own pair of loopback addresses. Chat lines go through chat(), which first waits
 * past the half-second gap; a line sent straight through send, as in the first test, falls inside
 * that gap. quit() sends quit lines without waiting for any reply.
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
 * Chat, the chat commands and the analytics, with alice as an admin.
 */
class ChatTest
{
  @TempDir
  static Path dir;
  static ServerProcess server;

  @BeforeAll
  static void start() throws Exception
  {
    Files.writeString(dir.resolve("ServerAdminList.txt"), "alice\n");
    server = ServerProcess.start(dir);
  }

  @AfterAll
  static void stop()
  {
    server.close();
  }

  /**
   * Sends a chat line after the half second that must pass between two lines of one player.
   */
  private static void chat(UdpClient client, String text) throws Exception
  {
    // 510 ms is just over the 500 ms gap, so a line from the same player is never sent too early.
    Thread.sleep(510);
    client.send("!~~Chat~~! " + text);
  }

  @Test
  void chatReachesEveryoneAtMostOnceEachHalfSecond() throws Exception
  {
    try (UdpClient alice = server.connect("127.0.0.2"); UdpClient bob = server.connect("127.0.0.3"))
    {
      alice.login("alice", "pw");
      bob.login("bob", "pw");
      chat(alice, "hi all");
      // An admin's lines carry the {Admin} prefix for the other players.
      assertEquals("!~~Msg~~! {Admin} alice: hi all", bob.await("!~~Msg~~! {Admin}"));
      chat(bob, "hey");
      // This line follows "hey" at once, inside the half-second gap, so it must never reach alice.
      bob.send("!~~Chat~~! too soon");
      assertEquals("!~~Msg~~! bob: hey", alice.await("!~~Msg~~! bob:"));
      assertFalse(alice.drain(600).contains("!~~Msg~~! bob: too soon"));
      quit(alice, bob);
    }
  }

  @Test
  void adminCommandsDoTheirWork() throws Exception
  {
    try (UdpClient alice = server.connect("127.0.0.4"); UdpClient bob = server.connect("127.0.0.5"))
    {
      alice.login("alice", "pw");
      bob.login("bob", "pw");
      chat(alice, "/settime 1200.7");
      // The fraction is dropped: 1200.7 is reported as 1200.0.
      assertEquals("!~~Msg~~! Set time to 1200.0", alice.await("!~~Msg~~! Set time"));
      chat(alice, "/setweather rain");
      assertEquals("!~~Msg~~! Set Weather to Rain", alice.await("!~~Msg~~! Set Weather"));
      chat(alice, "/tp 5 100");
      // The first argument, 5, arrives as x 100, which is five tiles of 20 pixels.
      assertEquals("!~~Teleport~~! 100, 560", alice.await("!~~Teleport~~! 100"));
      chat(alice, "/sethealth 50");
      assertEquals("!~~HealthSet~~! 50", alice.await("!~~HealthSet~~! 50"));
      chat(alice, "/stats");
      // No maxPlayers setting is given here, and the reply shows 20 as the room.
      assertEquals("!~~Msg~~! Players Connected: 2/20", alice.await("!~~Msg~~! Players Connected"));
      chat(alice, "/broadcast Hello there");
      assertEquals("!~~Msg~~! (Broadcast) Hello there", bob.await("!~~Msg~~! (Broadcast)"));
      chat(alice, "/msg bob psst");
      assertEquals("!~~Msg~~! alice -> You: psst", bob.await("!~~Msg~~! alice ->"));
      // A private message reaches both players, with the wording turned for each side.
      assertEquals("!~~Msg~~! You -> bob: psst", alice.await("!~~Msg~~! You ->"));
      chat(alice, "/kick bob Too loud");
      // The kicked player gets the reason and the admin gets a confirmation, so only alice is left
      // to quit.
      assertEquals("!~~Kicked~~! Too loud", bob.await("!~~Kicked~~!"));
      assertEquals("!~~Msg~~! Kicked bob", alice.await("!~~Msg~~! Kicked"));
      quit(alice);
    }
  }

  @Test
  void commandsAreRefusedOrExplainedWhenMisused() throws Exception
  {
    try (UdpClient alice = server.connect("127.0.0.6"); UdpClient bob = server.connect("127.0.0.7"))
    {
      alice.login("alice", "pw");
      bob.login("bob", "pw");
      chat(bob, "/settime 5");
      assertEquals("!~~Msg~~! You don't have permission to use this command", bob.await("!~~Msg~~! You don't"));
      chat(bob, "/help");
      // A player who is not an admin is shown only /help and /msg.
      assertEquals("!~~Msg~~! /help, /msg", bob.await("!~~Msg~~! /help"));
      chat(bob, "/msg nobody hello");
      assertEquals("!~~Msg~~! This player is not online", bob.await("!~~Msg~~! This player"));
      chat(alice, "/settime");
      assertEquals("!~~Msg~~! Please use the command as /settime <Time In Ticks>", alice.await("!~~Msg~~! Please"));
      chat(alice, "/settime soon");
      // A time that is not a number gets the general error message, not the usage text.
      assertEquals("!~~Msg~~! An internal error occurred while trying to perform the command", alice.await("!~~Msg~~! An internal"));
      chat(alice, "/kick nobody now");
      assertEquals("!~~Msg~~! Cannot kick player as they are not online", alice.await("!~~Msg~~! Cannot kick"));
      chat(alice, "/nosuch");
      assertEquals("!~~Msg~~! Unknown command, /help for commands", alice.await("!~~Msg~~! Unknown"));
      quit(alice, bob);
    }
  }

  @Test
  void joinsAndPlayTimeAreCountedAndShownToAdmins() throws Exception
  {
    try (UdpClient alice = server.connect("127.0.0.8"); UdpClient bob = server.connect("127.0.0.9"))
    {
      alice.login("alice", "pw");
      bob.login("bob", "pw");
      bob.send("!~~LoadAnalytics~~!");
      // A player who is not an admin gets no Analytics lines at all, so this drains for half a
      // second instead of awaiting one.
      assertTrue(bob.drain(500).stream().noneMatch(packet -> packet.startsWith("!~~Analytics")));
      alice.send("!~~LoadAnalytics~~!");
      // The reply carries three numbers, and the middle one must be 0.
      assertTrue(alice.await("!~~Analytics1~~! ").matches("!~~Analytics1~~! \\d+, 0, \\d+"));
      // The day number counted from the epoch, with 86400000 ms in a day.
      int today = (int) (System.currentTimeMillis() / 86400000);
      // Takes the number after the first comma of the JoinChart line in the analytics file; the
      // week reply must end with today's day number and that count.
      String joins = Files.readString(dir.resolve("ServerAnalytics.txt")).replaceAll("(?s).*JoinChart: \\d+,(\\d+).*", "$1");
      String week = alice.await("!~~Analytics2~~! 0: ");
      assertTrue(week.endsWith(today + "," + joins), week);
      // The third reply starts six days back, at today - 6.
      assertTrue(alice.await("!~~Analytics3~~! 0: ").startsWith("!~~Analytics3~~! 0: " + (today - 6) + ","));
      quit(alice, bob);
      // Play time is written after the players quit, so the file must stop showing 0.0.
      ServerProcess.awaitFile(dir.resolve("ServerAnalytics.txt"), text -> !text.contains("PlayTime: 0.0\n"));
    }
  }

  private static void quit(UdpClient... clients) throws Exception
  {
    for (UdpClient client : List.of(clients))
    {
      client.send("!~~Quit~~!");
    }
  }
}
