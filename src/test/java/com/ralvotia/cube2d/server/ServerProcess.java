package com.ralvotia.cube2d.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/**
 * The server started by its own main, headless, in a folder of its own and on a free port.
 */
final class ServerProcess implements AutoCloseable
{
  final Path dir;
  final int port;
  private final Process process;
  /**
   * A StringBuffer because the reader thread appends while the test thread reads.
   */
  private final StringBuffer output = new StringBuffer();

  private ServerProcess(Path dir, int port, Process process)
  {
    this.dir = dir;
    this.port = port;
    this.process = process;
    Thread reader = new Thread(() -> {
      try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream())))
      {
        String line;
        while ((line = in.readLine()) != null)
        {
          output.append(line).append('\n');
        }
      }
      catch (IOException ignored)
      {
      }
    });
    // A daemon thread, so it never keeps the test JVM alive.
    reader.setDaemon(true);
    reader.start();
  }

  /**
   * Starts the server in dir with these settings lines added to the port, and waits until it
   * listens.
   */
  static ServerProcess start(Path dir, String... settings) throws Exception
  {
    int port;
    // The port is free when probed and is released again before the server binds it.
    try (DatagramSocket probe = new DatagramSocket(0))
    {
      port = probe.getLocalPort();
    }
    Path file = dir.resolve("ServerSettings.txt");
    // An existing settings file keeps its lines and gets only a new port, so the settings given
    // are used only on the first start in a directory.
    if (!Files.exists(file))
    {
      Files.writeString(file, "port=" + port + "\n" + String.join("\n", settings) + "\n");
    }
    else
    {
      Files.writeString(file, Files.readString(file).replaceAll("port=\\d+", "port=" + port));
    }
    // The same class path as the tests; errors are merged into the output that awaitOutput reads.
    Process process = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
        "com.ralvotia.cube2d.server.Component", "--headless").directory(dir.toFile()).redirectErrorStream(true).start();
    ServerProcess server = new ServerProcess(dir, port, process);
    // Returns only after the server prints that it listens, waiting up to 60 seconds.
    server.awaitOutput("started on port", 60);
    return server;
  }

  String output()
  {
    return output.toString();
  }

  void awaitOutput(String text, int seconds) throws InterruptedException
  {
    long end = System.currentTimeMillis() + seconds * 1000L;
    while (!output.toString().contains(text))
    {
      // Fails at once if the server died, not only on the timeout.
      if (System.currentTimeMillis() > end || !process.isAlive())
      {
        throw new AssertionError("Server did not print \"" + text + "\":\n" + output);
      }
      Thread.sleep(50);
    }
  }

  /**
   * The file's text once it passes the check, as the server writes its files after replying.
   */
  static String awaitFile(Path file, java.util.function.Predicate<String> check) throws Exception
  {
    long end = System.currentTimeMillis() + 5000;
    // A missing file counts as not passing the check.
    String text = Files.exists(file) ? Files.readString(file) : null;
    while (text == null || !check.test(text))
    {
      if (System.currentTimeMillis() > end)
      {
        throw new AssertionError(file + " never passed the check, it holds: " + text);
      }
      Thread.sleep(50);
      text = Files.exists(file) ? Files.readString(file) : null;
    }
    return text;
  }

  boolean awaitExit(int seconds) throws InterruptedException
  {
    return process.waitFor(seconds, TimeUnit.SECONDS);
  }

  UdpClient connect() throws Exception
  {
    return connect("127.0.0.1");
  }

  /**
   * A client sending from this loopback address, so that joins from different addresses do not
   * count as joining too quickly.
   */
  UdpClient connect(String address) throws Exception
  {
    return new UdpClient(address, port);
  }

  /**
   * Types a line on the server's console.
   */
  void command(String line) throws Exception
  {
    // The console reads its lines from the process's standard input.
    process.getOutputStream().write((line + "\n").getBytes());
    process.getOutputStream().flush();
  }

  @Override
  public void close()
  {
    // Kills the process outright; tests that need a saved world stop it with /stop and awaitExit
    // first.
    process.destroyForcibly();
  }
}
