package com.ralvotia.cube2d.server;

import java.util.ArrayList;

/**
 * The tile and entity types of the world. Each type is its own int[] instance and is compared by
 * reference, so the names that stand for the same tile hold the same instance. A tile's name is
 * what the protocol, the world save and the player files carry.
 */
public class Tiles
{
  public static final int tileSize = 20, size = tileSize, TILE_SIZE = tileSize, blockSize = tileSize;
  public static final int SLOT_COUNT = 8, inventorySlots = SLOT_COUNT, slotSize = 40, slotGap = 4, slotMargin = 4;

  /**
   * These lists must stay above the type fields: static initializers run in text order, and tile()
   * would otherwise meet null lists.
   */
  private static final ArrayList<int[]> tiles = new ArrayList<int[]>();
  private static final ArrayList<String> tileNames = new ArrayList<String>();
  private static final ArrayList<int[]> entities = new ArrayList<int[]>();
  private static final ArrayList<String> entityNames = new ArrayList<String>();

  /**
   * The id is the registration index, so the order of tile() calls fixes every id and the match
   * with Block. Add new tiles only at the end.
   */
  private static int[] tile(String name)
  {
    // A new one-element array gives each type an identity of its own.
    int[] type = new int[] {tiles.size()};
    tiles.add(type);
    tileNames.add(name);
    return type;
  }

  /**
   * Entity ids also count from 0, so an entity can share a tile's number but never its array.
   */
  private static int[] entity(String name)
  {
    int[] type = new int[] {entities.size()};
    entities.add(type);
    entityNames.add(name);
    return type;
  }

  // The tiles, in the order of the plugin API's Block
  public static final int[] AIR = tile("air"), STONE = tile("stone"), GRASS = tile("grass"), SAND = tile("sand"),
      DIRT = tile("dirt"), PLANKS = tile("planks"), LOG = tile("log"), GLASS = tile("glass"), HARD_ROCK = tile("hard_rock"),
      WATER = tile("water"), BARRIER = tile("barrier"), LEAVES = tile("leaves"), LAVA = tile("lava"), CACTUS = tile("cactus"),
      DYNAMITE = tile("dynamite"), SIGN = tile("sign"), CHEST = tile("chest"), SNOWY_GRASS = tile("snowy_grass"),
      TORCH = tile("torch"), PORTAL_MAGIC = tile("portal_magic"), CUTTER = tile("cutter"), FURNACE = tile("furnace"),
      WHITE_WOOL = tile("white_wool"), BLACK_WOOL = tile("black_wool"), BLUE_WOOL = tile("blue_wool"),
      GREEN_WOOL = tile("green_wool"), RED_WOOL = tile("red_wool"), PURPLE_WOOL = tile("purple_wool"),
      YELLOW_WOOL = tile("yellow_wool"), LIGHT_WOOL = tile("light_wool"), ICE = tile("ice"), LADDER = tile("ladder"),
      BRICKS = tile("bricks"), RED_FLOWER = tile("red_flower"), YELLOW_FLOWER = tile("yellow_flower"),
      END_ROCK = tile("end_rock"), PORTAL_FRAME = tile("portal_frame"), BOSS_EYE = tile("boss_eye"),
      ACTIVE_CORE = tile("active_core"), INACTIVE_CORE = tile("inactive_core"), CORRUPTION = tile("corruption"),
      CORRUPTION_CRUST = tile("corruption_crust"), DOOR_TOP = tile("door_top"), DOOR_BOTTOM = tile("door_bottom");

  // The other names of those tiles
  public static final int[] air = AIR, EMPTY = AIR, stone = STONE, rockPile = STONE, rockPileLeft = STONE,
      rockPileRight = STONE, grass = GRASS, sand = SAND, dirt = DIRT, log = LOG, BEDROCK = HARD_ROCK, bedrock = HARD_ROCK,
      water = WATER, PASSABLE = WATER, leaves = LEAVES, lava = LAVA, REPLACEABLE = LAVA, cactus = CACTUS, sign = SIGN,
      SPAWN_BLOCK = SIGN, snowyGrass = SNOWY_GRASS, torch = TORCH, torchStand = TORCH, portal = PORTAL_MAGIC,
      DOUBLE_BLOCK = PORTAL_MAGIC, CORRUPTION_DROP = PORTAL_MAGIC, ladder = LADDER, STONE_BRICK = BRICKS,
      flower = RED_FLOWER, FLOWER = RED_FLOWER, tallGrass = YELLOW_FLOWER, sapling = YELLOW_FLOWER, PLANT = YELLOW_FLOWER,
      DECORATION = YELLOW_FLOWER, endStone = END_ROCK, OBSIDIAN = PORTAL_FRAME, DOUBLE_BLOCK_BASE = PORTAL_FRAME,
      END_BOSS_DROP = BOSS_EYE, CORRUPTION_ROOF = BOSS_EYE, CORRUPTION_ALTAR = ACTIVE_CORE,
      CORRUPTION_ACTIVATOR = INACTIVE_CORE, CORRUPTION_STONE = CORRUPTION, CORRUPTION_SURFACE = CORRUPTION_CRUST,
      TALL_BLOCK_TOP = DOOR_TOP, PAIR_LOWER = DOOR_TOP, door = DOOR_BOTTOM, TALL_BLOCK = DOOR_BOTTOM,
      PAIR_UPPER = DOOR_BOTTOM, BANNER = DOOR_BOTTOM;

  // The Corruption Boss's rewards
  public static final int[] LOOT_BASIC = CORRUPTION, LOOT_EMPTY = CORRUPTION_CRUST, LOOT_ORE = END_ROCK,
      LOOT_GEM = ICE, LOOT_WEAPON = DYNAMITE, LOOT_ARMOR = BRICKS, LOOT_POTION = BLUE_WOOL, LOOT_RARE = PORTAL_FRAME;

  // A new player's inventory when start items are given
  public static final int[] firstStarterItem = LOG, secondStarterItem = TORCH, thirdStarterItem = PLANKS,
      fourthStarterItem = CUTTER, fifthStarterItem = FURNACE;

  // The chunk strip codes 0-9, A-Y and a-h, one for each tile but air. Outside the world the
  // strips show stone (0), the barrier (2), dirt (7) and bedrock (I).
  public static final int[] TYPE_0 = STONE, TYPE_1 = GRASS, TYPE_2 = BARRIER, TYPE_3 = SAND, TYPE_4 = PLANKS,
      TYPE_5 = LOG, TYPE_6 = GLASS, TYPE_7 = DIRT, TYPE_8 = WATER, TYPE_9 = LEAVES, TYPE_A = LAVA, TYPE_B = CACTUS,
      TYPE_C = DYNAMITE, TYPE_D = SIGN, TYPE_E = CHEST, TYPE_F = SNOWY_GRASS, TYPE_G = TORCH, TYPE_H = PORTAL_MAGIC,
      TYPE_I = HARD_ROCK, TYPE_J = CUTTER, TYPE_K = FURNACE, TYPE_L = WHITE_WOOL, TYPE_M = BLACK_WOOL,
      TYPE_N = BLUE_WOOL, TYPE_O = GREEN_WOOL, TYPE_P = RED_WOOL, TYPE_Q = PURPLE_WOOL, TYPE_R = YELLOW_WOOL,
      TYPE_S = LIGHT_WOOL, TYPE_T = ICE, TYPE_U = LADDER, TYPE_V = BRICKS, TYPE_W = RED_FLOWER, TYPE_X = YELLOW_FLOWER,
      TYPE_Y = END_ROCK, TYPE_a = PORTAL_FRAME, TYPE_b = BOSS_EYE, TYPE_c = ACTIVE_CORE, TYPE_d = INACTIVE_CORE,
      TYPE_e = CORRUPTION, TYPE_f = CORRUPTION_CRUST, TYPE_g = DOOR_TOP, TYPE_h = DOOR_BOTTOM;

  // The entity types, with the size each spawns at
  public static final int[] smallMob = entity("slime"), largeMob = entity("cow"), bigMob = entity("sheep"),
      heavyMob = entity("pig"), boss = entity("end_boss"), tallMob = entity("corruption_boss");
  /**
   * Extra names for the same six entity arrays. Equality by reference holds across all of them.
   */
  public static final int[] slimeTile = smallMob, CLIMBER = smallMob, cowTile = largeMob, sheepTile = bigMob,
      pigTile = heavyMob, endBossTile = boss, END_BOSS = boss, HOSTILE_BOSS = boss, corruptionTile = tallMob,
      CORRUPTION_BOSS = tallMob, CORRUPTION_BOSS_DATA = tallMob, HOSTILE_MOB = tallMob;

  /**
   * The name of a tile, or null for an array that is no tile.
   */
  public static String toName(int[] tile)
  {
    // Compared by reference, so new int[] {0} gives null even though it holds AIR's id.
    int index = indexOf(tiles, tile);
    return index < 0 ? null : tileNames.get(index);
  }

  /**
   * nameOf, getTileName and describeBlock all return exactly what toName does.
   */
  public static String nameOf(int[] tile)
  {
    return toName(tile);
  }

  public static String getTileName(int[] tile)
  {
    return toName(tile);
  }

  public static String describeBlock(int[] tile)
  {
    return toName(tile);
  }

  /**
   * The tile with this name; an unknown name gives air.
   */
  public static int[] fromName(String name)
  {
    // The match is exact and case-sensitive. A null or misspelt name gives AIR, so a save can
    // quietly turn unknown tiles into air.
    int index = tileNames.indexOf(name);
    return index < 0 ? AIR : tiles.get(index);
  }

  /**
   * Gives null for an array that is no registered entity type, tiles included.
   */
  public static String entityName(int[] type)
  {
    int index = indexOf(entities, type);
    return index < 0 ? null : entityNames.get(index);
  }

  /**
   * The entity type with this name, or null for an unknown name.
   */
  public static int[] entityFromName(String name)
  {
    // Unlike fromName, an unknown name gives null here, not a fallback type.
    int index = entityNames.indexOf(name);
    return index < 0 ? null : entities.get(index);
  }

  /**
   * A linear scan with ==; content equality is never used.
   */
  private static int indexOf(ArrayList<int[]> types, int[] type)
  {
    for (int i = 0; i < types.size(); i++)
    {
      if (types.get(i) == type)
      {
        return i;
      }
    }
    return -1;
  }
}
