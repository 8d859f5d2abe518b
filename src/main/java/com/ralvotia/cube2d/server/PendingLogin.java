package com.ralvotia.cube2d.server;

/**
 * A recent join from one IP address.
 */
final class PendingLogin
{
  /**
   * The unit of lastJoinTime is set by whatever fills it in, not here.
   */
  public String ip;
  public long lastJoinTime;
}
