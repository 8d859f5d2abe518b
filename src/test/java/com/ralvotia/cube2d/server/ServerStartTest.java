/*
 * Starts the real server as a separate headless process in a temporary folder and checks it only
 * from outside, through UDP packets, its exit and the files it leaves. One test checks the query
 * replies, one checks an admin's stop command and the saves it produces, and one checks the
 * logging stream directly without a process.
 */
package com.ralvotia.cube2d.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerStartTest
{
  @TempDir
  Path dir;

  @Test
  void answersAQueryOverUdp() throws Exception
  {
    // The extra settings line gives the server a name, which decides how the queries below are
    // answered.
    try (ServerProcess server = ServerProcess.start(dir, "name=Test Server"); UdpClient client = server.connect())
    {
      client.send("!~~Query~~! Test Server");
      // A query naming this server is answered with its status, and no one has joined yet, so the
      // count reads 0/20.
      assertEquals("!~~QueryResult~~! Online | 0/20", client.await("!~~QueryResult~~!"));
      client.send("!~~Query~~! Another");
      // A query naming any other server gets the name of the server actually answering.
      assertEquals("!~~QueryResult~~! On Test Server", client.await("!~~QueryResult~~!"));
      // The server adds its own defaults to the settings file, so this line appears even though
      // the test wrote only the port and the name.
      assertTrue(Files.readString(dir.resolve("ServerSettings.txt")).contains("whitelistEnabled=false"));
    }
  }

  @Test
  void stopsOnAdminStopWithTheWorldSaved() throws Exception
  {
    // alice must be on the admin list before the start, or her /stop would not be obeyed.
    Files.writeString(dir.resolve("ServerAdminList.txt"), "alice\n");
    try (ServerProcess server = ServerProcess.start(dir); UdpClient client = server.connect())
    {
      client.login("alice", "secret");
      client.send("!~~Ping~~! 7");
      // The pong echoes the ping's number, then a comma and a value with exactly two decimals.
      assertTrue(client.await("!~~Pong~~! 7, ").matches("!~~Pong~~! 7, \\d+\\.\\d\\d"));
      client.send("!~~Chat~~! /stop");
      assertEquals("!~~Msg~~! Requesting the server to shutdown", client.await("!~~Msg~~! Requesting"));
      // The process must end on its own within 30 seconds, so close afterwards only destroys a
      // process that has already exited.
      assertTrue(server.awaitExit(30));
    }
    // These files are checked only after the process exits, so each one must have been written
    // during the shutdown or earlier.
    for (String file : new String[] {"ServerWorld/serverdata.dat", "ServerWorld/worldsave.dat", "ServerWorld/worldsave-end.dat",
        "Players/alice.dat", "userdata.db", "ServerAnalytics.txt"})
    {
      assertTrue(Files.exists(dir.resolve(file)), file);
    }
  }

  @Test
  void theLogMirrorsEachWriteToTheConsoleOnce() throws Exception
  {
    ByteArrayOutputStream file = new ByteArrayOutputStream();
    ByteArrayOutputStream console = new ByteArrayOutputStream();
    // One write must reach both the file stream and the console; equal strings show that neither
    // of them received the line twice.
    new LoggingPrintStream(file, new PrintStream(console)).write("line\n".getBytes());
    assertEquals("line\n", file.toString());
    assertEquals("line\n", console.toString());
  }
}
