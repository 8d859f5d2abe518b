/*
 * MobEntity subtype that forwards every constructor argument and ticks exactly like MobEntity.
 */
package com.ralvotia.cube2d.server;

public final class SpawnArea extends MobEntity {

	public SpawnArea(double x, double y, int width, int height, int[] properties, int type, boolean active) {
		super(x, y, width, height, properties, type, active);
	}

	@Override
	public final void tick() {
		super.tick();
	}
}
