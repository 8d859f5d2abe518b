/*
 * A message together with the time it was created, in epoch milliseconds.
 */
package com.ralvotia.cube2d.server;

final class Notice
{
  public String message = "";
  public long createdAt = System.currentTimeMillis();
}
