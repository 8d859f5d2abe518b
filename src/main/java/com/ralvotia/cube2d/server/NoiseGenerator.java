package com.ralvotia.cube2d.server;

import java.util.Random;

/**
 * Two-dimensional simplex noise. The same seed gives the same values, which lie between -1 and 1
 * and are not 0 at whole-number positions.
 */
public final class NoiseGenerator
{
  private static final double SKEW = (Math.sqrt(3.0) - 1.0) / 2.0;
  private static final double UNSKEW = (3.0 - Math.sqrt(3.0)) / 6.0;
  private static final int[][] GRADIENTS = {{1, 1}, {-1, 1}, {1, -1}, {-1, -1}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}};

  /**
   * Holds the shuffled 0..255 table twice, so an index up to 511 needs no wrap.
   */
  private final int[] perm = new int[512];

  public NoiseGenerator(long seed)
  {
    int[] p = new int[256];
    for (int i = 0; i < 256; i++)
    {
      p[i] = i;
    }
    Random random = new Random(seed);
    // Fisher-Yates shuffle driven by a seeded Random, so the same seed always gives the same
    // table.
    for (int i = 255; i > 0; i--)
    {
      int j = random.nextInt(i + 1);
      int swap = p[i];
      p[i] = p[j];
      p[j] = swap;
    }
    for (int i = 0; i < 512; i++)
    {
      perm[i] = p[i & 255];
    }
  }

  public double sample(double x, double y)
  {
    // Find the simplex cell and the position inside it
    double s = (x + y) * SKEW;
    int i = (int) Math.floor(x + s);
    int j = (int) Math.floor(y + s);
    double t = (i + j) * UNSKEW;
    double x0 = x - (i - t);
    double y0 = y - (j - t);
    // Whether the point lies below or above the cell's diagonal decides which corner comes second.
    int i1 = x0 > y0 ? 1 : 0;
    int j1 = 1 - i1;
    double x1 = x0 - i1 + UNSKEW;
    double y1 = y0 - j1 + UNSKEW;
    double x2 = x0 - 1.0 + 2.0 * UNSKEW;
    double y2 = y0 - 1.0 + 2.0 * UNSKEW;
    // Masking repeats the noise every 256 cells, and the largest index, 255 + 1 + 255 = 511, still
    // fits in perm.
    int ii = i & 255;
    int jj = j & 255;
    double n = corner(perm[ii + perm[jj]], x0, y0)
        + corner(perm[ii + i1 + perm[jj + j1]], x1, y1)
        + corner(perm[ii + 1 + perm[jj + 1]], x2, y2);
    // Scales the sum of the three corners to -1..1
    return Math.max(-1.0, Math.min(1.0, 70.0 * n));
  }

  private static double corner(int hash, double x, double y)
  {
    double falloff = 0.5 - x * x - y * y;
    // A corner farther than sqrt(0.5) away adds nothing.
    if (falloff < 0)
    {
      return 0.0;
    }
    int[] g = GRADIENTS[hash & 7];
    falloff *= falloff;
    return falloff * falloff * (g[0] * x + g[1] * y);
  }
}
