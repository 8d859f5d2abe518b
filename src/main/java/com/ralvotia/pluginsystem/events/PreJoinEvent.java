/*
 * Gives handlers a connecting username, InetAddress and port, and lets them accept or deny through
 * denyMessage. An empty message means accepted, and the latest call wins: deny("Banned") followed
 * by accept() leaves getDeniedMessage returning "".
 */
package com.ralvotia.pluginsystem.events;

import java.net.InetAddress;

public class PreJoinEvent {
	private final String playername;
	private final InetAddress address;
	private final int port;
	private String denyMessage = "";
	
	public PreJoinEvent(String playername, InetAddress address, int port) {
		this.playername = playername;
		this.address = address;
		this.port = port;
	}
	
	public String getUsername() {
		return playername;
	}
	
	public InetAddress getAddress() {
		return address;
	}
	
	public int getPort() {
		return port;
	}
	
	public String getDeniedMessage() {
		return denyMessage;
	}
	
	public void accept() {
		denyMessage = "";
	}
	
	/**
	 * Rejects null with IllegalArgumentException; deny("") leaves the same state as accept().
	 */
	public void deny(String denyMessage) {
		if (denyMessage == null)
			throw new IllegalArgumentException("denyMessage cannot be null");
		
		this.denyMessage = denyMessage;
	}
}
