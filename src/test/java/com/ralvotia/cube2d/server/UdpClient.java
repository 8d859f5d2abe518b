/*
 * Acts as a test client that binds to a chosen local address and sends text packets to the
 * server's port on 127.0.0.1. Every datagram it reads goes into one buffer, so waiting for one
 * kind of reply keeps the others for later calls. await takes one matching reply from that buffer,
 * drain empties it, and read adds at most one datagram per call.
 */
package com.ralvotia.cube2d.server;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends packets in the game client's format and collects the server's replies.
 */
final class UdpClient implements AutoCloseable
{
  private final DatagramSocket socket;
  private final InetAddress server;
  private final int port;
  private final List<String> received = new ArrayList<String>();

  UdpClient(String host, int port) throws Exception
  {
    // Port 0 picks a free port on the given address, so the server sees packets coming from that
    // address, for example 127.0.0.2.
    this.socket = new DatagramSocket(0, InetAddress.getByName(host));
    // Whatever the local address, the server is always reached on loopback.
    this.server = InetAddress.getByName("127.0.0.1");
    this.port = port;
  }

  /**
   * Joins and logs in, returning the join's handshake reply.
   */
  String login(String username, String password) throws Exception
  {
    // The join packet holds the version followed directly by the username, with no separator.
    send("!!^^1.0.0^^!!" + username);
    // The handshake reply is returned to the caller, for example "!!^^1.0.0^^!!Login" when a known
    // player joins again.
    String handshake = await("!!^^");
    send("!~~Auth~~! " + password);
    await("!~~Authed~~!");
    return handshake;
  }

  void send(String packet) throws Exception
  {
    // The text is encoded with the platform's default charset.
    byte[] data = packet.getBytes();
    socket.send(new DatagramPacket(data, data.length, server, port));
  }

  /**
   * Waits for the first reply starting with prefix, keeping the others read on the way.
   */
  String await(String prefix) throws Exception
  {
    // There is one five-second deadline for the whole wait; each pass scans the buffer and then
    // waits up to 200 ms for one more datagram.
    long end = System.currentTimeMillis() + 5000;
    while (System.currentTimeMillis() < end)
    {
      for (String packet : received)
      {
        if (packet.startsWith(prefix))
        {
          // The method returns right after removing, so changing the list inside the for-each
          // never continues the iteration.
          received.remove(packet);
          return packet;
        }
      }
      read(200);
    }
    // The failure message lists every reply still buffered, which shows what arrived instead.
    throw new AssertionError("No reply starting with " + prefix + " among " + received);
  }

  /**
   * All replies that arrive within millis, and those read before.
   */
  List<String> drain(int millis) throws Exception
  {
    long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end)
    {
      // The wait is at least 1 ms, because a timeout of 0 would make receive block forever.
      read((int) Math.max(1, end - System.currentTimeMillis()));
    }
    // The buffer is copied before it is cleared, so the returned replies are no longer seen by a
    // later await.
    List<String> all = new ArrayList<String>(received);
    received.clear();
    return all;
  }

  private void read(int millis) throws Exception
  {
    // The buffer is sized to hold any UDP datagram whole.
    byte[] buffer = new byte[65535];
    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
    socket.setSoTimeout(millis);
    try
    {
      socket.receive(packet);
      // A timeout only means nothing arrived in time and leaves the buffer unchanged.
      received.add(new String(packet.getData(), 0, packet.getLength()));
    }
    catch (SocketTimeoutException ignored)
    {
    }
  }

  @Override
  public void close()
  {
    socket.close();
  }
}
