package com.ralvotia.cube2d.server;

/**
 * The name that the handlers and the plugin API use for the tile constants of Tiles.
 */
public final class Blocks extends Tiles
{
}
