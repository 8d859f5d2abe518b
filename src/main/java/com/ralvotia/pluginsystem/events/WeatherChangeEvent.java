/*
 * Reports the new weather as one raining boolean, taken from the constructor's newWeather, and
 * lets handlers set cancelled, which starts false.
 */
package com.ralvotia.pluginsystem.events;

public class WeatherChangeEvent {
	private final boolean raining;
	private boolean cancelled = false;
	
	public WeatherChangeEvent(boolean newWeather) {
		this.raining = newWeather;
	}
	
	public boolean isNowRaining() {
		return raining;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
