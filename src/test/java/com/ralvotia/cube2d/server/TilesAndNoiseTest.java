/*
 * Checks the tile tables through reflection and the noise generator through repeated samples.
 * Every public int[] field of Tiles must round-trip through its name, and each TYPE_ field must
 * hold its own tile. Noise must stay within -1 to 1, repeat exactly for a seed, and differ between
 * seeds.
 */
package com.ralvotia.cube2d.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class TilesAndNoiseTest
{
  /**
   * The world save, the player files and the block packets carry tiles by name, and the chunk
   * strips by code.
   */
  @Test
  void tileNamesAndStripCodesStandForOneTileEach() throws Exception
  {
    // Arrays do not override equals, so this set compares by identity, and add fails only when two
    // TYPE_ fields hold the very same array.
    Set<int[]> coded = new HashSet<int[]>();
    for (Field field : Tiles.class.getFields())
    {
      if (field.getType() == int[].class)
      {
        // Passing null to get works because these fields are static.
        int[] tile = (int[]) field.get(null);
        String name = Tiles.toName(tile);
        // A tile without a name is skipped in the round trip.
        if (name != null)
        {
          assertSame(tile, Tiles.fromName(name), field.getName());
          // Packets and inventory lines split on ": ", ", " and "|", so a name containing any of
          // them would break apart when parsed.
          assertFalse(name.contains(": ") || name.contains(", ") || name.contains("|"), name);
        }
        if (field.getName().startsWith("TYPE_"))
        {
          assertNotEquals("air", name);
          assertTrue(coded.add(tile), field.getName() + " shares its tile with another code");
        }
      }
    }
    // Exactly 43 distinct tiles carry a strip code.
    assertEquals(43, coded.size());
    // An unknown name falls back to the AIR tile rather than null.
    assertSame(Tiles.AIR, Tiles.fromName("no such tile"));
    assertSame(Tiles.tallMob, Tiles.entityFromName(Tiles.entityName(Blocks.CORRUPTION_BOSS)));
  }

  @Test
  void noiseIsTheSameForASeedAndVariesAtWholeNumbers()
  {
    NoiseGenerator noise = new NoiseGenerator(42);
    Set<Double> values = new HashSet<Double>();
    for (int x = -50; x < 50; x++)
    {
      double value = noise.sample(x, 7);
      assertTrue(value >= -1 && value <= 1);
      // A new generator with the same seed must give exactly the same value, not merely a close
      // one.
      assertEquals(value, new NoiseGenerator(42).sample(x, 7));
      values.add(value);
    }
    // Of the 100 whole-number samples, more than 90 must differ, so the noise is not flat at
    // integers.
    assertTrue(values.size() > 90);
    assertNotEquals(noise.sample(3.5, 2), new NoiseGenerator(43).sample(3.5, 2));
  }
}
