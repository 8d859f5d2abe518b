package com.ralvotia.pluginsystem.events;

import com.ralvotia.pluginsystem.Player;
import com.ralvotia.pluginsystem.Players;

/**
 * Event for a chat line from a player. Cancelling it keeps the line from being sent.
 */
public class ChatEvent {
	/**
	 * Only the name is kept. The Player is looked up again on every getPlayer call.
	 */
	private final String speaker;
	private final String message;
	private boolean cancelled = false;
	
	public ChatEvent(String speaker, String message) {
		this.speaker = speaker;
		this.message = message;
	}
	
	public Player getPlayer() {
		return Players.getPlayer(speaker);
	}
	
	public String getMessage() {
		return message;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
