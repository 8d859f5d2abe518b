/*
 * Rectangle taking the given bounds and storing the caller's coords array by reference.
 */
package com.ralvotia.cube2d.server;

import java.awt.Rectangle;

public final class TileRectangle extends Rectangle {

    public int[] coords = new int[2];

    public TileRectangle(Rectangle rect, int[] coords) {
        super.setBounds(rect);
        this.coords = coords;
    }
}
