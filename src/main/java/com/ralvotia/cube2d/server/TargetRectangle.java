/*
 * Rectangle copying the given bounds and keeping the caller's coords array itself, not a copy.
 */
package com.ralvotia.cube2d.server;

import java.awt.Rectangle;

public final class TargetRectangle extends Rectangle {

    public int[] coords = new int[]{-1, -1};

    public TargetRectangle(Rectangle rect, int[] coords) {
        super.setBounds(rect);
        this.coords = coords;
    }
}
