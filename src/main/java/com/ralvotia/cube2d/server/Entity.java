package com.ralvotia.cube2d.server;

/**
 * A body in the world with its position and size in pixels.
 */
public class Entity
{
  public double x;
  public double y;
  public int width;
  public int height;

  /**
   * Stores the values exactly as given; a zero or negative width or height is not rejected.
   */
  public void setBounds(double x, double y, int width, int height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
}
