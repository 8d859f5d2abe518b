/*
 * Named integer levels from none (0) to highest (5); MobEntity passes them to DeathHandler.hurt
 * along with damage.
 */
package com.ralvotia.cube2d.server;

public final class Priority
{
  public static int highest = 5;
  public static int high = 4;
  public static int normal = 3;
  public static int low = 2;
  public static int lowest = 1;
  public static int none = 0;
}
