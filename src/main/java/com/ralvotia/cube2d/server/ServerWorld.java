package com.ralvotia.cube2d.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The world's size, seed, signs and boss state, shared by World and read by the plugin API, which
 * cannot name World beside its own World class.
 */
public class ServerWorld
{
    /**
     * This is random only until the constructor reads serverdata.dat. A seed found there replaces
     * it before any terrain is generated.
     */
    public static long seed = new Random().nextLong();
    
    /**
     * Defaults that are not final, so they can be replaced after startup.
     */
    public static int worldWidth = 1024;
    public static int worldHeight = 128;
    
    /**
     * One list for the whole process, reached through every ServerWorld.signs reference.
     */
    public static List<String> signs = new ArrayList<String>();
    public static boolean bossDefeated = false;
}
