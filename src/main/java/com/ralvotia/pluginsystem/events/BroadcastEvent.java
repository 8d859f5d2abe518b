package com.ralvotia.pluginsystem.events;

/**
 * Event for a broadcast to all players. Cancelling it keeps the broadcast from being sent.
 */
public class BroadcastEvent {
	private final String message;
	private boolean cancelled = false;
	
	public BroadcastEvent(String message) {
		this.message = message;
	}
	
	public String getMessage() {
		return message;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	/**
	 * The flag can be set back to false. The value last set is the one that counts.
	 */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
