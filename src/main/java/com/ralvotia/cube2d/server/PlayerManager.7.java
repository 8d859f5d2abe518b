package com.ralvotia.cube2d.server;
import java.io.File;
import java.net.InetAddress;
import java.text.DecimalFormat;

/**
 * Handles player-related tasks.
 */

public class PlayerManager {
	

	/**
	 * Removes a connected player, tells the other players, updates the counters and adds the
	 * session length to the total play time. Only clients found in Component.players are handled,
	 * so a repeated quit does nothing.
	 */
	public static void handleQuit(Client player) {
		try {
			player.lastPacketTime = System.currentTimeMillis();
			
			// Check if the sender is a connected player
			boolean isRegistered = false;
			// Compares by reference, so only the very same Client object counts as registered.
			for (int h=0; h<Component.players.size(); h++) {
				if (Component.players.get(h) == player) {
					isRegistered = true;
				}
			}
			
			if (isRegistered == true) {			
				player.disconnected = true;
				
				EventManager.dispatchLeave(player.name, false, "Disconnected");
				Logger.logInfo(player.name + " quit the server: " + "Disconnected");
				Component.broadcast("!~~Msg~~! " + player.name + " left the server!");
				
				// Get time spent playing this session
				double timeSpent = (System.currentTimeMillis() - player.joinTime)/60000.0;
				
				Component.setPlayerOnline(player.name, false);
				// The player is removed before the count label and the player list are built, so
				// neither includes the leaving player.
				Component.players.remove(player);
				
				// Process player tasks
				DecimalFormat df = new DecimalFormat("#,###");
				if (Component.headless == false) {
					Component.playersLabel.setText("Players Connected: " + df.format(Component.players.size()) + "/" + Component.maxPlayers);
				}
				Component.updatePlayerCount();
				
				String playerList = "!~~PlayerList~~! ";
				for (int i=0; i<Component.players.size(); i++) {
			playerList += Component.players.get(i).name + ", ";
				}
				
				// Drops the trailing separator; with nobody left the message is just the tag.
				playerList = Component.removeSuffix(playerList, ", ");
				Component.broadcast(playerList);
				
				Component.totalPlayMinutes += timeSpent;
				Component.saveStats();
			}
		} catch (Exception ex) {
			// At most one error is logged per 500 ms, so errors that follow closely are swallowed
			// without trace.
			if (System.currentTimeMillis() - Component.lastErrorTime > 500) {
			Component.lastErrorTime = System.currentTimeMillis();
				Logger.logError("Couldn't process quit request:");
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Only identified admins get a reply; anyone else gets nothing.
	 */
	public static void handleAnalytics(Client player) {
		try {
			player.lastPacketTime = System.currentTimeMillis();
			
			// Check if the sender is identified
			boolean isRegistered = (player.identified && player.admin);
			if (isRegistered == true) {
				// Send general stats
				String generalStats = "!~~Analytics1~~! "; 
				generalStats += Component.totalJoins + ", ";
				// Total play minutes are rounded down to a whole number for display.
				generalStats += (int) Math.floor(Component.totalPlayMinutes) + ", ";
				generalStats += Component.countFiles(new File("./Players"));
				Component.send(generalStats, InetAddress.getByName(player.address), player.port);
				
				// Send weekly player changes
				for (int m=3; m>=0; m--) {
					String weeklyChanges = "!~~Analytics2~~! " + m + ": ";
					for (int i=6; i>=0; i--) {
						// Day number counts days since the epoch in UTC; e.g. i=6, m=3 goes back
						// 6+21=27 days from today.
						int ds = (int)(System.currentTimeMillis()/86400000) - ((i) + (m * 7));
						
						int change = 0;
						// Days with no recorded entry report 0; if a day appears more than once,
						// the last entry wins.
						for (int l=0; l<Component.dailyPlayerChanges.size(); l++) {
							int[] act = Component.dailyPlayerChanges.get(l);
							if (ds == act[0]) {
								change = act[1];
							}
						}
						
						weeklyChanges += ds + "," + change + ",";
					}
					// Strips the trailing comma left by the last pair.
					if (weeklyChanges.length()-1 >= 0) {
						weeklyChanges = weeklyChanges.substring(0,weeklyChanges.length()-1);
					}
					Component.send(weeklyChanges, InetAddress.getByName(player.address), player.port);
				}
				
				// Send weekly new players
				for (int m=3; m>=0; m--) {
					String newPlayers = "!~~Analytics3~~! " + m + ": ";
					for (int i=6; i>=0; i--) {
						int ds = (int)(System.currentTimeMillis()/86400000) - ((i) + (m * 7));
						
						int change = 0;
						for (int l=0; l<Component.dailyNewPlayers.size(); l++) {
							int[] act = Component.dailyNewPlayers.get(l);
							if (ds == act[0]) {
								change = act[1];
							}
						}
						
						newPlayers += ds + "," + change + ",";
					}
					if (newPlayers.length()-1 >= 0) {
						newPlayers = newPlayers.substring(0,newPlayers.length()-1);
					}
					Component.send(newPlayers, InetAddress.getByName(player.address), player.port);
				}
			}
		} catch (Exception ex) {
			if (System.currentTimeMillis() - Component.lastErrorTime > 500) {
			Component.lastErrorTime = System.currentTimeMillis();
				Logger.logError("Couldn't process analytics request:");
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends the 16 tile columns of one chunk strip to the player, taking tiles from the layer the
	 * player is in (surface or underworld).
	 */
	public static void sendChunkStrip(String msg, Client player) {
		try {
			player.lastPacketTime = System.currentTimeMillis();
			
			// Get if player on surface or underworld
			boolean underWorld = player.underworld;
			
			// Get chunk number
			int stripToLoad = Integer.parseInt(msg);
			
			// Check if it's valid (adjacent to player chunk or a strip next to) and doesn't cause a crash
			int lowBound = (int) Math.floor(Math.floor((player.x - 20) / (16.0 * Tiles.size)));
			int highBound = (int) Math.floor(Math.floor((player.x + 20) / (16.0 * Tiles.size)));
			// A strip is only served if it lies within two strips of the strip under the player's
			// left edge (x-20) or right edge (x+20); any other request is dropped silently with no
			// reply.
			if (stripToLoad == lowBound + 2 || stripToLoad == lowBound + 1 || stripToLoad == lowBound || stripToLoad == lowBound - 1 || stripToLoad == lowBound - 2 ||
					stripToLoad == highBound + 2 || stripToLoad == highBound + 1 || stripToLoad == highBound || stripToLoad == highBound - 1 || stripToLoad == highBound - 2) {
				// Only strips -32 to 31 are read from the world arrays; a strip outside that range
				// that still passes the proximity check gets a generated filler strip instead of
				// an array access.
				if (stripToLoad >= -32 && stripToLoad < 32) {
					// Strip n covers columns (n+32)*16 up to (n+32)*16+15, so strip -32 starts at
					// column 0 and strip 31 ends at column 1023; e.g. strip 0 covers columns 512
					// to 527.
					for (int k=((stripToLoad + 32) << 4); k<((stripToLoad + 32) << 4) + 16; k++) {
						// The column label is k minus half the world width, so it is centred on
						// zero; the header also says which layer the strip belongs to.
						String msgToSend = "!~~ChunkStrip~~! " + (k - WorldConfig.width / 2) + ", " + underWorld + ": ";
						
						// Surface
						if (underWorld == false) {
							// Strip message
							for (int m=0; m<Component.world.surfaceTiles[0].length; m++) {
								if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_0) {
									msgToSend += "0";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_1) {
									msgToSend += "1";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_2) {
									msgToSend += "2";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_3) {
									msgToSend += "3";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_4) {
									msgToSend += "4";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_5) {
									msgToSend += "5";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_6) {
									msgToSend += "6";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_7) {
									msgToSend += "7";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_8) {
									msgToSend += "8";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_9) {
									msgToSend += "9";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_A) {
									msgToSend += "A";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_B) {
									msgToSend += "B";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_C) {
									msgToSend += "C";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_D) {
									msgToSend += "D";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_E) {
									msgToSend += "E";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_F) {
									msgToSend += "F";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_G) {
									msgToSend += "G";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_H) {
									msgToSend += "H";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_I) {
									msgToSend += "I";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_J) {
									msgToSend += "J";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_K) {
									msgToSend += "K";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_L) {
									msgToSend += "L";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_M) {
									msgToSend += "M";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_N) {
									msgToSend += "N";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_O) {
									msgToSend += "O";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_P) {
									msgToSend += "P";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_Q) {
									msgToSend += "Q";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_R) {
									msgToSend += "R";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_S) {
									msgToSend += "S";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_T) {
									msgToSend += "T";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_U) {
									msgToSend += "U";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_V) {
									msgToSend += "V";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_W) {
									msgToSend += "W";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_X) {
									msgToSend += "X";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_Y) {
									msgToSend += "Y";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_a) {
									msgToSend += "a";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_b) {
									msgToSend += "b";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_c) {
									msgToSend += "c";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_d) {
									msgToSend += "d";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_e) {
									msgToSend += "e";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_f) {
									msgToSend += "f";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_g) {
									msgToSend += "g";
								}
								else if (Component.world.surfaceTiles[k][m].type == Tiles.TYPE_h) {
									msgToSend += "h";
								}
								else {
									msgToSend += "Z";
								}
							}
						}
						// Underworld
						else {
							// Strip message
							for (int m=0; m<Component.world.underworldTiles[0].length; m++) {
								if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_0) {
									msgToSend += "0";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_1) {
									msgToSend += "1";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_2) {
									msgToSend += "2";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_3) {
									msgToSend += "3";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_4) {
									msgToSend += "4";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_5) {
									msgToSend += "5";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_6) {
									msgToSend += "6";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_7) {
									msgToSend += "7";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_8) {
									msgToSend += "8";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_9) {
									msgToSend += "9";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_A) {
									msgToSend += "A";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_B) {
									msgToSend += "B";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_C) {
									msgToSend += "C";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_D) {
									msgToSend += "D";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_E) {
									msgToSend += "E";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_F) {
									msgToSend += "F";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_G) {
									msgToSend += "G";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_H) {
									msgToSend += "H";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_I) {
									msgToSend += "I";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_J) {
									msgToSend += "J";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_K) {
									msgToSend += "K";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_L) {
									msgToSend += "L";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_M) {
									msgToSend += "M";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_N) {
									msgToSend += "N";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_O) {
									msgToSend += "O";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_P) {
									msgToSend += "P";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_Q) {
									msgToSend += "Q";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_R) {
									msgToSend += "R";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_S) {
									msgToSend += "S";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_T) {
									msgToSend += "T";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_U) {
									msgToSend += "U";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_V) {
									msgToSend += "V";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_W) {
									msgToSend += "W";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_X) {
									msgToSend += "X";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_Y) {
									msgToSend += "Y";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_a) {
									msgToSend += "a";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_b) {
									msgToSend += "b";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_c) {
									msgToSend += "c";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_d) {
									msgToSend += "d";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_e) {
									msgToSend += "e";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_f) {
									msgToSend += "f";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_g) {
									msgToSend += "g";
								}
								else if (Component.world.underworldTiles[k][m].type == Tiles.TYPE_h) {
									msgToSend += "h";
								}
								else {
									msgToSend += "Z";
								}
							}
						}
						
						// Light message
						if (underWorld == false) {
							// The column's light value is appended straight after the tile
							// characters with no separator.
							msgToSend += String.valueOf(Component.world.surfaceLight[k]);
						}
						else {
							msgToSend += String.valueOf(Component.world.underworldLight[k]);
						}
						
						// Each column goes out as its own message, so one strip request sends 16
						// messages.
						Component.send(msgToSend, InetAddress.getByName(player.address), player.port);
					}
				}
				else {
					// Columns here lie outside the world arrays, so the index k is only used to
					// label the strip, never to read tiles.
					for (int k=((stripToLoad + 32) << 4); k<((stripToLoad + 32) << 4) + 16; k++) {
						String msgToSend = "!~~ChunkStrip~~! " + (k - WorldConfig.width / 2) + ", " + underWorld + ": ";
						
						// Loading a blank strip
						if (underWorld == false) {
							// Strip message
							for (int m=0; m<Component.world.underworldTiles[0].length; m++) {
								// Rows 0-58 are sent as Z, rows 59-95 as 7, row 96 as 2, the last
								// row (WorldConfig.height - 1) as I, and the rest as 0; the
								// last-row test only matches if the array height equals
								// WorldConfig.height.
								if (m > 95) {
									if (m == 96) {
										msgToSend += "2";
									}
									else if (m == WorldConfig.height - 1) {
										msgToSend += "I";
									}
									else {
										msgToSend += "0";
									}
								}
								else if (m >= 59) {
									msgToSend += "7";
								}
								else {
									msgToSend += "Z";
								}
							}
						}
						else {
							for (int m=0; m<Component.world.underworldTiles[0].length; m++) {
								msgToSend += "Z";
							}
						}
						
						// Light message
						if (underWorld == false) {
							// Filler strips carry a fixed light character, 4 on the surface and 3
							// in the underworld, in place of a stored light value.
							msgToSend += "4";
						}
						else {
							msgToSend += "3";
						}
						
						Component.send(msgToSend, InetAddress.getByName(player.address), player.port);
					}
				}
			}
		} catch (Exception ex) {
			if (System.currentTimeMillis() - Component.lastErrorTime > 500) {
			Component.lastErrorTime = System.currentTimeMillis();
				Logger.logError("Couldn't process chunk load request:");
				ex.printStackTrace();
			}
		}		
	}
	
	int typeSet = -1;
	String username = "";
	String password = "";
	int count = 0;
	String title = "";
}
