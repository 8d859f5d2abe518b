package com.ralvotia.cube2d.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
    try (ServerProcess server = ServerProcess.start(dir, "name=Test Server"); UdpClient client = server.connect())
    {
      client.send("!~~Query~~! Test Server");
      assertEquals("!~~QueryResult~~! Online | 0/20", client.await("!~~QueryResult~~!"));
      client.send("!~~Query~~! Another");
      assertEquals("!~~QueryResult~~! On Test Server", client.await("!~~QueryResult~~!"));
    }
  }
}
