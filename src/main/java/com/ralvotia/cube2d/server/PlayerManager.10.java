package com.ralvotia.cube2d.server;
import com.ralvotia.pluginsystem.Player;
import com.ralvotia.pluginsystem.Players;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Holds per-player fields alongside static helpers that act on the shared online-player list and
 * the whitelist, admin and ban files.
 */
public class PlayerManager {
	int id = -1;
	String name = "";
	String address = "";
	int port = 0;
	String message = "";

	/**
	 * Adds or removes a name in ServerWhitelist.txt, one name per line, matched without regard to
	 * case. Throws when the whitelist is disabled.
	 */
	public static void setWhitelisted(String username, boolean allowed) {
		// check that whitelist is enabled
		if (Component.whitelistEnabled) {
			// check if the player is online
			boolean isonline = false;
			for (int i = 0; i < Component.onlinePlayers.size(); i++) {
				Player2 player = Component.onlinePlayers.get(i);
				if (username.equalsIgnoreCase(player.username)) {
					isonline = true;
					// An online player is always added, even when allowed is false, so removal
					// only ever applies to players who are offline.
					allowed = true;
					// check if player already whitelisted
					boolean isalreadywhitelisted = false;
					// A missing or unreadable file counts as "not yet listed", so the name is then
					// appended and the file created.
					try {
						BufferedReader br = new BufferedReader(
								new FileReader("./ServerWhitelist.txt"));
						try {
							String line;
							while ((line = br.readLine()) != null) {
								if (line.equalsIgnoreCase(player.username)) {
									isalreadywhitelisted = true;
								}
							}
						} finally {
							br.close();
						}
					} catch (Exception ignored) {
					}
					// add player if not whitelisted and should be
					if (!isalreadywhitelisted) {
						BufferedWriter out = null;
						try {
							// Opened in append mode so existing entries are kept. The name is
							// written with a trailing newline to keep one entry per line.
							out = new BufferedWriter(new FileWriter(
									"./ServerWhitelist.txt", true));
							out.write(player.username + "\n");
						} catch (IOException ignored) {
						} finally {
							if (out != null) {
								try {
									out.close();
								} catch (IOException ignored) {
								}
							}
						}
					}
					// update whitelist display
					if (!Component.headless && Component.whitelistEnabled) {
						Component.whitelistLabel.setText("Whitelisted Players: "
								+ Component.getWhitelistCount());
					}
					// Returns after the first online match, so the offline branch below never runs
					// for an online player.
					return;
				}
			}
			if (!isonline) {
				// get the real username
				String realusername = Component.findSavedUsername(new File("./Players"),
						username);
				// if should whitelist then add
				if (allowed) {
					boolean isalreadywhitelisted = false;
					try {
						BufferedReader br = new BufferedReader(
								new FileReader("./ServerWhitelist.txt"));
						try {
							String line;
							while ((line = br.readLine()) != null) {
								if (line.equalsIgnoreCase(realusername)) {
									isalreadywhitelisted = true;
								}
							}
						} finally {
							br.close();
						}
					} catch (Exception ignored) {
					}
					// add player if not whitelisted and should be
					if (!isalreadywhitelisted) {
						BufferedWriter out = null;
						try {
							out = new BufferedWriter(new FileWriter(
									"./ServerWhitelist.txt", true));
							out.write(realusername + "\n");
						} catch (IOException ignored) {
						} finally {
							if (out != null) {
								try {
									out.close();
								} catch (IOException ignored) {
								}
							}
						}
					}
					// update whitelist display
					if (!Component.headless && Component.whitelistEnabled) {
						Component.whitelistLabel.setText("Whitelisted Players: "
								+ Component.getWhitelistCount());
						return;
					}
				}
				// or if should unwhitelist find the real username and remove
				// from whitelist
				else {
					// Rebuilds the whole file in memory. The last case-insensitive match supplies
					// the exact spelling that gets stripped out.
					String whitelisttoparse = "";
					String whitelistedusername = realusername;
					boolean add = false;
					try {
						BufferedReader br = new BufferedReader(
								new FileReader("./ServerWhitelist.txt"));
						try {
							String line;
							while ((line = br.readLine()) != null) {
								if (line.equalsIgnoreCase(realusername)) {
									whitelistedusername = line;
									add = true;
								}
								whitelisttoparse = whitelisttoparse + line
										+ "\n";
							}
						} finally {
							br.close();
						}
					} catch (Exception ignored) {
					}
					// remove player from the whitelist if they are on it
					if (add) {
						BufferedWriter out = null;
						try {
							// Opened without append so the rebuilt content replaces the file. It
							// is written only when a match was found, so an absent name leaves the
							// file untouched.
							out = new BufferedWriter(new FileWriter(
									"./ServerWhitelist.txt", false));
							// The stored spelling plus its newline is removed, which relies on
							// every line ending in "\n" as rebuilt above.
							out.write(whitelisttoparse.replaceAll(
									whitelistedusername + "\n", ""));
						} catch (IOException ignored) {
						} finally {
							if (out != null) {
								try {
									out.close();
								} catch (IOException ignored) {
								}
							}
						}
					}
					// update whitelist display
					if (!Component.headless && Component.whitelistEnabled) {
						Component.whitelistLabel.setText("Whitelisted Players: "
								+ Component.getWhitelistCount());
						return;
					}
				}
			}
		} else {
			throw new IllegalArgumentException(
					"Cannot set whitelist as it is not enabled on the server");
		}
	}

	/**
	 * Kicks an online player. An empty reason falls back to the default message. Throws if the
	 * player is not online or is already leaving.
	 */
	public static void kick(String username, String reason) {
		// multi-use assets
		boolean isonline = false;
		String displaymessage = "You have been kicked";
		double sessionminutesplayed;
		// generate kick message
		if (!reason.isEmpty()) {
			displaymessage = reason;
		}
		// cycle online players
		for (int i = 0; i < Component.onlinePlayers.size(); i++) {
			Player2 player = Component.onlinePlayers.get(i);
			// check if the online player matches that which we are kicking
			if (username.equalsIgnoreCase(player.username)) {
				isonline = true;
				// check if they are already leaving
				if (player.chatMuted) {
					throw new IllegalStateException(
							"Cannot kick player as they are already in the process of leaving");
				} else {
					// kick the player
					try {
						player.chatMuted = true;
						// dispatch player leave event
						EventDispatcher.dispatchLeave(player.username, true, displaymessage);
						// get minutes played this session, send kicked message
						// and log player off
						sessionminutesplayed = (System.currentTimeMillis() - Component.onlinePlayers
								.get(i).connectTime) / 60000.0;
						// The kicked packet goes to the player before removal, while their ip and
						// port can still be read from the list.
						Component.sendPacket("!~~Kicked~~! " + displaymessage,
								InetAddress.getByName(Component.onlinePlayers.get(i).ip),
								Component.onlinePlayers.get(i).port);
						Component.logger.logInfo(Component.onlinePlayers.get(i).username
								+ " quit the server: " + displaymessage);
						Component.sendToAll("!~~Msg~~! " + Component.onlinePlayers.get(i).username
								+ " left the server!");
						Component.savePlayerData(Component.onlinePlayers.get(i).username, false);
						// After removal, index i points at a different player, so the loop must
						// break rather than continue.
						Component.onlinePlayers.remove(Component.onlinePlayers.get(i));
						DecimalFormat format = new DecimalFormat("#,###");
						if (!Component.headless) {
							Component.playersLabel.setText("Players Connected: "
									+ format.format(Component.onlinePlayers.size()) + "/"
									+ Component.maxPlayers);
						}
						Component.refreshPlayerDisplay();
						String playerlist = "!~~PlayerList~~! ";
						for (int k = 0; k < Component.onlinePlayers.size(); k++) {
							playerlist = playerlist + Component.onlinePlayers.get(k).username
									+ ", ";
						}
						// Drops the trailing ", ". With no players left, the list is just the bare
						// "!~~PlayerList~~! " header.
						playerlist = Component.stripSuffix(playerlist, ", ");
						Component.sendToAll(playerlist);
						Component.totalMinutesPlayed += sessionminutesplayed;
						Component.saveServerStats();
						break;
					} catch (UnknownHostException e) {
						// Thrown when the stored ip cannot be resolved. By then chatMuted is
						// already set, so later kick or transfer calls on this player throw as
						// "already leaving".
						throw new IllegalStateException(
								"Cannot kick player due to unexpected error", e);
					}
				}
			}
		}
		if (!isonline) {
			throw new IllegalStateException(
					"Cannot kick player as they are not online");
		}
	}

	/**
	 * Same steps as kick, but sends the target ip:port so the client can reconnect there, and uses
	 * "Transferred to" as the leave reason.
	 */
	public static void transfer(String username, String ip, int port) {
		// multi-use assets
		boolean isonline = false;
		double sessionminutesplayed;
		// cycle online players
		for (int i = 0; i < Component.onlinePlayers.size(); i++) {
			Player2 player = Component.onlinePlayers.get(i);
			// check if the online player matches that which we are transferring
			if (username.equalsIgnoreCase(player.username)) {
				isonline = true;
				// check if they are already leaving
				if (player.chatMuted) {
					throw new IllegalStateException(
							"Cannot transfer player as they are already in the process of leaving");
				} else {
					// kick the player
					try {
						player.chatMuted = true;
						// dispatch player leave event
						EventDispatcher.dispatchLeave(player.username, true, "Transferred to " + ip + ":" + port);
						// get minutes played this session, send transfer message
						// and log player off
						sessionminutesplayed = (System.currentTimeMillis() - Component.onlinePlayers
								.get(i).connectTime) / 60000.0;
						Component.sendPacket(
								"!~~Transfer~~! " + ip + ":" + port,
								InetAddress.getByName(Component.onlinePlayers.get(i).ip),
								Component.onlinePlayers.get(i).port);
						Component.logger.logInfo(Component.onlinePlayers.get(i).username
								+ " quit the server: Transferred to " + ip + ":" + port);
						Component.sendToAll("!~~Msg~~! " + Component.onlinePlayers.get(i).username
								+ " left the server!");
						Component.savePlayerData(Component.onlinePlayers.get(i).username, false);
						Component.onlinePlayers.remove(Component.onlinePlayers.get(i));
						DecimalFormat format = new DecimalFormat("#,###");
						if (!Component.headless) {
							Component.playersLabel.setText("Players Connected: "
									+ format.format(Component.onlinePlayers.size()) + "/"
									+ Component.maxPlayers);
						}
						Component.refreshPlayerDisplay();
						String playerlist = "!~~PlayerList~~! ";
						for (int k = 0; k < Component.onlinePlayers.size(); k++) {
							playerlist = playerlist + Component.onlinePlayers.get(k).username
									+ ", ";
						}
						playerlist = Component.stripSuffix(playerlist, ", ");
						Component.sendToAll(playerlist);
						Component.totalMinutesPlayed += sessionminutesplayed;
						Component.saveServerStats();
						break;
					} catch (UnknownHostException e) {
						throw new IllegalStateException(
								"Cannot kick transferred player due to unexpected error", e);
					}
				}
			}
		}
		if (!isonline) {
			throw new IllegalStateException(
					"Cannot kick player as they are not online");
		}
	}

	/**
	 * Saves every online entry matching the name, adding the elapsed session time to the server
	 * total.
	 */
	public static void savePlayer(String username) {
		// multi-use assets
		boolean isonline = false;
		double sessionminutesplayed;
		// cycle online players
		for (int i = 0; i < Component.onlinePlayers.size(); i++) {
			Player2 player = Component.onlinePlayers.get(i);
			// check if the online player matches that which we are saving
			if (username.equalsIgnoreCase(player.username)) {
				isonline = true;
				// get the minutes played this session
				long currentmillis = System.currentTimeMillis();
				sessionminutesplayed = (currentmillis - player.connectTime) / 60000.0;
				// save player
				Component.savePlayerData(player.username, false);
				Component.totalMinutesPlayed += sessionminutesplayed;
				// Resetting connectTime means the next save or leave counts only the minutes since
				// this save, so no time is added twice.
				player.connectTime = currentmillis;
				Component.saveServerStats();
			}
		}
		if (!isonline) {
			throw new IllegalStateException(
					"Cannot save player data as they are not online");
		}
	}
	
	public static int countSavedPlayers() {
		File savedplayersinternal = new File("./Players");
		return Component.countPlayerFiles(savedplayersinternal);
	}

	/**
	 * Despite its name, the list starts with all online players, followed by saved .dat players
	 * who are not online. The online check ignores case.
	 */
	public static ArrayList<Player> getOfflinePlayers() {
		File playersfolder = new File("./Players");
		ArrayList<Player> usernames = new ArrayList<Player>();
		// parse through online players and add to list
		for (int i = 0; i < Component.onlinePlayers.size(); i++) {
			usernames.add(Players.getPlayer(Component.onlinePlayers.get(i).username));
		}
		// then add every saved player that is not online
		if (playersfolder.isDirectory()) {
			File[] players = playersfolder.listFiles();
			if (players != null) {
				for (File player : players) {
					if (player.getName().endsWith(".dat")) {
						// The username is the file name without ".dat", e.g. "Bob.dat" gives
						// "Bob".
						String username = Component.stripSuffix(player.getName(), ".dat");
						boolean isonline = false;
						for (int i = 0; i < Component.onlinePlayers.size(); i++) {
							Player2 onlineplayer = Component.onlinePlayers.get(i);
							if (onlineplayer.username
									.equalsIgnoreCase(username)) {
								isonline = true;
							}
						}
						if (!isonline) {
							usernames.add(Players.getPlayer(username));
						}
					}
				}
				return usernames;
			} else {
				return usernames;
			}
		} else {
			return usernames;
		}
	}

	public static ArrayList<Player> getOnlinePlayers() {
		ArrayList<Player> usernames = new ArrayList<Player>();
		// parse through online players and add to list
		for (int i = 0; i < Component.onlinePlayers.size(); i++) {
			usernames.add(Players.getPlayer(Component.onlinePlayers.get(i).username));
		}
		return usernames;
	}

	public static void broadcast(String message) {
		for (int i = 0; i < Component.onlinePlayers.size(); i++) {
			Player2 dest = Component.onlinePlayers.get(i);
			try {
				// A failed send to one player is ignored so the rest still receive the message.
				Component.sendMessage(message, dest);
			} catch (Exception ignored) {
			}
		}
		if (!Component.headless) {
			// New messages are prepended, so the console shows the newest at the top.
			Component.consoleArea.setText(message + "\n" + Component.consoleArea.getText());
		}
		Component.logger.logInfo("[Msg] " + message);
	}

	/**
	 * Reads one name per line and skips blank lines. A missing file yields an empty list. getBans
	 * and getWhitelist follow the same rules.
	 */
	public static ArrayList<Player> getAdmins() {
		ArrayList<Player> players = new ArrayList<Player>();
		try {
			BufferedReader br = new BufferedReader(new FileReader(
					"./ServerAdminList.txt"));
			try {
				String line;
				while ((line = br.readLine()) != null) {
					if (!line.isEmpty()) {
						players.add(Players.getPlayer(line));
					}
				}
			} finally {
				br.close();
			}
		} catch (Exception ignored) {
		}
		return players;
	}

	public static ArrayList<Player> getBans() {
		ArrayList<Player> players = new ArrayList<Player>();
		try {
			BufferedReader br = new BufferedReader(new FileReader(
					"./ServerBanList.txt"));
			try {
				String line;
				while ((line = br.readLine()) != null) {
					if (!line.isEmpty()) {
						players.add(Players.getPlayer(line));
					}
				}
			} finally {
				br.close();
			}
		} catch (Exception ignored) {
		}
		return players;
	}

	public static ArrayList<Player> getWhitelist() {
		ArrayList<Player> players = new ArrayList<Player>();
		try {
			BufferedReader br = new BufferedReader(new FileReader(
					"./ServerWhitelist.txt"));
			try {
				String line;
				while ((line = br.readLine()) != null) {
					if (!line.isEmpty()) {
						players.add(Players.getPlayer(line));
					}
				}
			} finally {
				br.close();
			}
		} catch (Exception ignored) {
		}
		return players;
	}
}
