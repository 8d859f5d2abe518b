package com.ralvotia.pluginsystem;

import com.ralvotia.cube2d.server.NoiseGenerator;

/**
 * This class allows for plugins to easily access noise.
 * 
 */
public class Noise {
	/**
	 * Wrapped generator; the same seed always gives the same samples.
	 */
	private NoiseGenerator noise;
	
	/**
	 * Function to create a new object to help with noise.
	 * 
	 * @param seed The seed to use, noise output will be the same using this seed.
	 */
	public Noise(long seed){
		this.noise = new NoiseGenerator(seed);
	}
	
	/**
	 * Generates noise using the predefined seed and coordinates.
	 * 
	 * @param x The x coordinate to be noised.
	 * @return The output noise value.
	 */
	public double getNoise(double x){
		// One-dimensional noise is the two-dimensional sample taken along y = 0.
		return this.noise.sample(x, 0);
	}
	
	/**
	 * Generates noise using the predefined seed and coordinates.
	 * 
	 * @param x The x coordinate to be noised.
	 * @param y The y coordinate to be noised.
	 * @return The output noise value.
	 */
	public double getNoise(double x, double y){
		return this.noise.sample(x, y);
	}
}
