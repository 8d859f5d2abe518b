/*
 * Handles the network requests of connected clients and the player queries of the plugin layer,
 * and reads and changes shared static state on Component: the players list, the world cell arrays,
 * the sign list and the analytics counters. The request handlers parse raw message text on fixed
 * separators such as ", " and ": ". They then check authentication, reach and permission, fire a
 * cancellable event through EventDispatcher, and answer with "!~~Tag~~!" lines sent to one client
 * or broadcast to all. Refused block changes are echoed back with the stored cell, so the client's
 * local view reverts. The join request must come first, because it builds the Client, adds it to
 * players and loads its saved file, and most handlers act only after handleAuthentication has set
 * authenticated. Admin, ban and whitelist membership live in plain text files with one name per
 * line, which several methods append to or rewrite in full.
 */
package com.ralvotia.cube2d.server;

import com.ralvotia.pluginsystem.Block;
import com.ralvotia.pluginsystem.Player;
import com.ralvotia.pluginsystem.Players;
import com.ralvotia.pluginsystem.entity.Entities;
import com.ralvotia.pluginsystem.entity.Entity;
import com.ralvotia.pluginsystem.events.EntityDamageEvent;
import com.ralvotia.pluginsystem.events.PlayerDamageEvent;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.sql.PreparedStatement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Handles player-related tasks.
 */
// Helpers that look up and change connected players, their health, strength, position and
// inventory, the entities in the world and the text stored on signs.
public class PlayerManager {

    /**
     * Hashes the message bytes, taken in the platform's default charset, with MD5 and returns
     * lowercase hex of two characters per byte, 32 characters in all. handleAuthentication
     * compares this string with the stored password, so the format must not change. Any exception
     * here, including an unavailable algorithm, returns null, and callers treat null as a failure.
     */
    private static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] b = md.digest(message.getBytes());

            int size = b.length;
            StringBuffer h = new StringBuffer();
            for (int i = 0; i < size; i++) {
                // Masking with 255 turns the signed byte into 0 to 255. Without the mask a byte of
                // -1 would become "ffffffff" from toHexString instead of "ff".
                int u = b[i] & 255;
                // toHexString gives a single digit below 16, so a zero is prefixed. The value 10
                // becomes "0a", not "a", which keeps every byte at two characters and the digest
                // at a fixed length.
                if (u < 16) {
                    h.append("0" + Integer.toHexString(u));
                } else {
                    h.append(Integer.toHexString(u));
                }
            }
            return h.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Admits or refuses a joining client with a chain of checks, and on success builds its Client,
     * registers it, loads its saved file and sends the opening state. Every refusal sends the
     * handshake line followed by one reason tag to the given address and port, then returns before
     * players is touched. All refusal kinds share lastDenyLogTime, so across all of them at most
     * one warning is logged per 250 ms.
     */
    public static void handleJoinRequest(String clientVersion, String clientUsername, String clientLastIP, int clientLastPort) {
        try {
            // The whitelist and ban files are read before any check. When the whitelist is on and
            // its file cannot be read, the exception is swallowed and whitelisted stays false, so
            // every name is then refused at the whitelist step.
            boolean whitelisted = false;
            if (Component.whitelistEnabled) {
                try (BufferedReader in = new BufferedReader(new FileReader("./ServerWhitelist.txt"));) {
                    String line;
                    // Matching ignores case, so "Bob" on the list admits "bob". The loop keeps
                    // reading after a hit, which has no effect on the result.
                    while ((line = in.readLine()) != null) {
                        if (line.equalsIgnoreCase(clientUsername)) {
                            whitelisted = true;
                        }
                    }
                } catch (Exception ignore) {
                }
            } else {
                whitelisted = true;
            }
            // A missing or unreadable ban file is caught and leaves banned false, so nobody counts
            // as banned in that case.
            boolean banned = false;
            try (BufferedReader in = new BufferedReader(new FileReader("./ServerBanList.txt"));) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.equalsIgnoreCase(clientUsername)) {
                        banned = true;
                    }
                }
            } catch (Exception ignore) {
            }
            // The first check that matches decides the reply, in this order: joining too quickly,
            // name in use, address in use, version, capacity, whitelist, ban, name characters,
            // name length, then the plugin veto. A banned player on an old client therefore gets
            // Version, not Banned.
            if (Component.joinedTooQuickly(clientLastIP)) {
                // The 250 ms gap only limits the warning. The refusal below is still sent when the
                // log line is skipped.
                if (System.currentTimeMillis() - Component.lastDenyLogTime > 250) {
                    Component.lastDenyLogTime = System.currentTimeMillis();
                    Component.logger.logWarning("Denied logon as they have joined too quickly on this IP");
                }
                // The refusal sends the handshake line with nothing after it and then a separate
                // reason tag. The success path instead appends Login or Register to the same
                // handshake line.
                Component.send("!!^^" + Component.handshakeKey + "^^!!", InetAddress.getByName(clientLastIP), clientLastPort);
                Component.send("!~~Quickly~~!", InetAddress.getByName(clientLastIP), clientLastPort);
                return;
            }
            if (Component.playerExists(clientUsername)) {
                if (System.currentTimeMillis() - Component.lastDenyLogTime > 250) {
                    Component.lastDenyLogTime = System.currentTimeMillis();
                    Component.logger.logWarning("Denied logon as they are already in the server");
                }
                Component.send("!!^^" + Component.handshakeKey + "^^!!", InetAddress.getByName(clientLastIP), clientLastPort);
                Component.send("!~~Playing~~!", InetAddress.getByName(clientLastIP), clientLastPort);
                return;
            }
            // A repeated name and a repeated IP and port both answer with the Playing tag, so the
            // client gets the same reply for either cause.
            if (Component.isAddressConnected(clientLastIP, clientLastPort)) {
                if (System.currentTimeMillis() - Component.lastDenyLogTime > 250) {
                    Component.lastDenyLogTime = System.currentTimeMillis();
                    Component.logger.logWarning("Denied logon as they are already connected with this IP/Port");
                }
                Component.send("!!^^" + Component.handshakeKey + "^^!!", InetAddress.getByName(clientLastIP), clientLastPort);
                Component.send("!~~Playing~~!", InetAddress.getByName(clientLastIP), clientLastPort);
                return;
            }
            // Versions are compared ignoring case, so "1.2A" and "1.2a" match.
            if (!clientVersion.equalsIgnoreCase(Component.version)) {
                if (System.currentTimeMillis() - Component.lastDenyLogTime > 250) {
                    Component.lastDenyLogTime = System.currentTimeMillis();
                    Component.logger.logWarning("Denied logon as they are on a different version: " + clientVersion);
                }
                Component.send("!!^^" + Component.handshakeKey + "^^!!", InetAddress.getByName(clientLastIP), clientLastPort);
                Component.send("!~~Version~~!", InetAddress.getByName(clientLastIP), clientLastPort);
                return;
            }
            // The test uses >=, so with maxPlayers of 10 and 10 players listed, the eleventh join
            // is refused with Full.
            if (Component.players.size() >= Component.maxPlayers) {
                if (System.currentTimeMillis() - Component.lastDenyLogTime > 250) {
                    Component.lastDenyLogTime = System.currentTimeMillis();
                    Component.logger.logWarning("Denied logon as the server is full");
                }
                Component.send("!!^^" + Component.handshakeKey + "^^!!", InetAddress.getByName(clientLastIP), clientLastPort);
                Component.send("!~~Full~~!", InetAddress.getByName(clientLastIP), clientLastPort);
                return;
            }
            if (!whitelisted) {
                if (System.currentTimeMillis() - Component.lastDenyLogTime > 250) {
                    Component.lastDenyLogTime = System.currentTimeMillis();
                    Component.logger.logWarning("Denied logon as they are not whitelisted");
                }
                Component.send("!!^^" + Component.handshakeKey + "^^!!", InetAddress.getByName(clientLastIP), clientLastPort);
                Component.send("!~~Unwhitelisted~~!", InetAddress.getByName(clientLastIP), clientLastPort);
                return;
            }
            if (banned) {
                if (System.currentTimeMillis() - Component.lastDenyLogTime > 250) {
                    Component.lastDenyLogTime = System.currentTimeMillis();
                    Component.logger.logWarning("Denied logon as they are banned");
                }
                Component.send("!!^^" + Component.handshakeKey + "^^!!", InetAddress.getByName(clientLastIP), clientLastPort);
                Component.send("!~~Banned~~!", InetAddress.getByName(clientLastIP), clientLastPort);
                return;
            }
            // The pattern needs at least one character from A to Z, a to z, 0 to 9 or underscore.
            // An empty name fails here, and so does "a-b" or a name with a space, before the
            // length test is reached.
            if (!clientUsername.matches("[a-zA-Z0-9_]+")) {
                if (System.currentTimeMillis() - Component.lastDenyLogTime > 250) {
                    Component.lastDenyLogTime = System.currentTimeMillis();
                    Component.logger.logWarning("Denied logon as they are not using an A-Z 0-9 _ Username");
                }
                Component.send("!!^^" + Component.handshakeKey + "^^!!", InetAddress.getByName(clientLastIP), clientLastPort);
                Component.send("!~~UsernameError~~!", InetAddress.getByName(clientLastIP), clientLastPort);
                return;
            }
            // Length is tested only after the pattern, so "ab" passes the pattern and is refused
            // here with UsernameError2. Names of exactly 3 and exactly 18 characters are both
            // accepted.
            if (clientUsername.length() < 3 || clientUsername.length() > 18) {
                if (System.currentTimeMillis() - Component.lastDenyLogTime > 250) {
                    Component.lastDenyLogTime = System.currentTimeMillis();
                    Component.logger.logWarning("Denied logon as they have a Too long/short Username (Must be 3-18)");
                }
                Component.send("!!^^" + Component.handshakeKey + "^^!!", InetAddress.getByName(clientLastIP), clientLastPort);
                Component.send("!~~UsernameError2~~!", InetAddress.getByName(clientLastIP), clientLastPort);
                return;
            }
            // Plugins get the last say. A non-empty reason refuses the join and is sent after the
            // Kicked tag; an empty string admits the player. A null reason throws at isEmpty and
            // ends in the outer catch, with no reply sent.
            String reason = EventDispatcher.dispatchPreJoin(clientUsername, InetAddress.getByName(clientLastIP), clientLastPort);
            if (!reason.isEmpty()) {
                if (System.currentTimeMillis() - Component.lastDenyLogTime > 250) {
                    Component.lastDenyLogTime = System.currentTimeMillis();
                    Component.logger.logWarning("Denied logon due to: " + reason);
                }
                Component.send("!!^^" + Component.handshakeKey + "^^!!", InetAddress.getByName(clientLastIP), clientLastPort);
                Component.send("!~~Kicked~~! " + reason, InetAddress.getByName(clientLastIP), clientLastPort);
                return;
            }
            // From here the join is accepted. The position starts at 0, 0 and is replaced below by
            // the surface scan or by the saved file.
            Client c = new Client();
            c.ip = clientLastIP;
            c.port = clientLastPort;
            c.username = clientUsername;
            c.positionX = 0;
            c.positionY = 0;
            c.lastActivityTime = System.currentTimeMillis();
            c.joinTime = System.currentTimeMillis();
            // recentLogins holds PendingLogin entries keyed by IP. An existing entry has its
            // lastJoinTime refreshed to now; otherwise a new entry is added with the current time.
            boolean exists = Component.hasRecentLogin(c.ip);
            if (exists) {
                // Every entry whose ip equals c.ip is refreshed, so if one IP has several entries
                // they all get the same time.
                for (int i = 0; i < Component.recentLogins.size(); i++) {
                    if (Component.recentLogins.get(i).ip.equals(c.ip)) {
                        Component.recentLogins.get(i).lastJoinTime = System.currentTimeMillis();
                    }
                }
            } else {
                PendingLogin pl = new PendingLogin();
                pl.ip = c.ip;
                pl.lastJoinTime = System.currentTimeMillis();
                Component.recentLogins.add(pl);
            }
            // Each slot gets a rectangle laid out in a row, centred on zero and starting as air.
            // Slot i sits at x = -(inventorySlots * (slotSize + slotGap)) / 2 + i * (slotSize +
            // slotGap). With 8 slots, a size of 32 and a gap of 4, slot 0 is at -144 and slot 1 at
            // -108.
            for (int i = 0; i < c.items.length; i++) {
                c.items[i] = new TileRectangle(new Rectangle(0 - (Blocks.inventorySlots * (Blocks.slotSize + Blocks.slotGap)) / 2 + i * (Blocks.slotSize + Blocks.slotGap), 0 - (Blocks.slotSize + Blocks.slotMargin), Blocks.slotSize, Blocks.slotSize), Blocks.air);
            }
            // When startItemsGiven is set, the first five slots get starter items with counts 2,
            // 10, 4, 1 and 1. A saved inventory line read further down replaces all slots for a
            // returning player.
            if (Component.startItemsGiven) {
                c.items[0].coords = Blocks.firstStarterItem;
                c.items[1].coords = Blocks.secondStarterItem;
                c.items[2].coords = Blocks.thirdStarterItem;
                c.items[3].coords = Blocks.fourthStarterItem;
                c.items[4].coords = Blocks.fifthStarterItem;
                c.itemCounts[0] = 2;
                c.itemCounts[1] = 10;
                c.itemCounts[2] = 4;
                c.itemCounts[3] = 1;
                c.itemCounts[4] = 1;
            }
            Component.logger.logInfo(clientUsername + " connected with IP:Port " + c.ip + ":" + c.port);
            Component.broadcast("!~~Msg~~! " + clientUsername + " joined the server!");
            // c is added before the file is read, because the loader below finds the player by
            // scanning players by name. The player count and list sent from here on already
            // include c.
            Component.players.add(c);
            // The "#,###" pattern groups thousands, so 1234 is shown as "1,234" on the players
            // label.
            DecimalFormat myFormat = new DecimalFormat("#,###");
            if (!Component.headless) {
                Component.playersLabel.setText("Players Connected: " + myFormat.format(Component.players.size()) + "/" + Component.maxPlayers);
                Component.uniquePlayersLabel.setText("Unique Players: " + Component.countPlayerFiles(new File("./Players")));
            }
            Component.refreshPlayerList();
            // "NonExist" is the marker for no stored password. If the lookup throws, the marker
            // stays and the client is told to Register rather than Login.
            String check = "NonExist";
            try {
                check = Component.authDatabase.getPasswordFor(c.username);
            } catch (Exception ex) {
            }
            String authString = "Login";
            if (check.equals("NonExist")) {
                authString = "Register";
            }
            // The suffix tells the client which form to show. Whatever it then sends is hashed and
            // checked, or stored, by handleAuthentication.
            Component.send("!!^^" + Component.handshakeKey + "^^!!" + authString, InetAddress.getByName(c.ip), c.port);
            // Builds "name, " for each player and passes the result with the ", " separator to
            // removeTrailing before broadcasting it to everyone.
            String temp = "!~~PlayerList~~! ";
            for (int i = 0; i < Component.players.size(); i++) {
                temp += Component.players.get(i).username + ", ";
            }
            Component.broadcast(Component.removeTrailing(temp, ", "));
            // Scans the middle column, worldWidth / 2, from row 0 until the first cell that is not
            // air, and takes the row two above it. A first solid cell at row 50 gives surface 48,
            // and one at row 1 gives -1. A column of only air leaves surface at 0.
            int surface = 0;
            for (int i = 0; i < World.worldHeight; i++) {
                if (Component.world.overworldCells[World.worldWidth / 2][i].coords != Blocks.air) {
                    surface = i - 2;
                    break;
                }
            }
            // x is 0. The handlers shift it by worldWidth / 2, which lands on the same middle
            // column the scan used.
            c.positionX = 0 * Blocks.blockSize;
            // With a blockSize of 20, surface 48 puts the player at y 960 pixels. A saved "Y: "
            // line read below replaces this.
            c.positionY = surface * Blocks.blockSize;
            try {
                // findPlayerFile can return null for a new name, so null is tested before
                // exists(). A null file takes the "player is new" branch.
                File file = Component.findPlayerFile(new File("./Players"), c.username);
                if (file != null && file.exists()) {
                    try (BufferedReader br = new BufferedReader(new FileReader(file));) {
                        Component.logger.logInfo("Loading Player data for " + c.username);
                        String line;
                        // Each line is parsed inside its own try, so a bad line logs an error and
                        // the following lines still load. Lines are matched by prefix, and any
                        // line without a known prefix is read as the inventory line.
                        while ((line = br.readLine()) != null) {
                            try {
                                if (line.startsWith("Health: ")) {
                                    // c is already in players, so this loop reaches the same
                                    // object. Any other entry whose name differs only in case
                                    // would be set as well.
                                    for (int i = 0; i < Component.players.size(); i++) {
                                        if (Component.players.get(i).username.equalsIgnoreCase(c.username)) {
                                            Component.players.get(i).health = Integer.parseInt(line.substring("Health: ".length()));
                                        }
                                    }
                                } else if (line.startsWith("Strength: ")) {
                                    for (int i = 0; i < Component.players.size(); i++) {
                                        if (Component.players.get(i).username.equalsIgnoreCase(c.username)) {
                                            Component.players.get(i).strength = Integer.parseInt(line.substring("Strength: ".length()));
                                        }
                                    }
                                } else if (line.startsWith("XP: ")) {
                                    // XP lines are skipped
                                } else if (line.startsWith("X: ")) {
                                    for (int i = 0; i < Component.players.size(); i++) {
                                        if (Component.players.get(i).username.equalsIgnoreCase(c.username)) {
                                            // The file value is turned into pixels as floor(v * 20
                                            // + 26). "X: 2.5" gives floor(76.0) = 76.
                                            Component.players.get(i).positionX = (int) Math.floor(Double.parseDouble(line.substring("X: ".length())) * 20 + 26);
                                        }
                                    }
                                } else if (line.startsWith("Y: ")) {
                                    for (int i = 0; i < Component.players.size(); i++) {
                                        if (Component.players.get(i).username.equalsIgnoreCase(c.username)) {
                                            // The file value is turned into pixels as floor(-(v -
                                            // 47) * 20). "Y: 40" gives floor(140.0) = 140, and any
                                            // value above 47 gives a negative row position.
                                            Component.players.get(i).positionY = (int) Math.floor(-(Double.parseDouble(line.substring("Y: ".length())) - 47) * 20);
                                        }
                                    }
                                } else if (line.startsWith("Dimension: ")) {
                                    for (int i = 0; i < Component.players.size(); i++) {
                                        if (Component.players.get(i).username.equalsIgnoreCase(c.username)) {
                                            // parseBoolean returns true only for "true", in any
                                            // case. Any other text reads as false, which keeps the
                                            // player in the overworld cells.
                                            Component.players.get(i).inUnderworld = Boolean.parseBoolean(line.substring("Dimension: ".length()));
                                        }
                                    }
                                } else {
                                    // Inventory line: "counts|item names"
                                    String[] l = line.split("\\|");
                                    // The inventory line is "counts|names", each list separated by
                                    // ", ". A line without "|" throws at l[1], and a list shorter
                                    // than the slots throws inside the loops; that exception is
                                    // logged per line.
                                    String[] a = l[0].split(", ");
                                    String[] t = l[1].split(", ");
                                    for (int i = 0; i < Component.players.size(); i++) {
                                        if (Component.players.get(i).username.equalsIgnoreCase(c.username)) {
                                            for (int i2 = 0; i2 < Component.players.get(i).itemCounts.length; i2++) {
                                                // All counts are stored before any name is read. If
                                                // the name list is short, the counts already written
                                                // stay when the exception stops the second loop.
                                                Component.players.get(i).itemCounts[i2] = Integer.parseInt(a[i2]);
                                            }
                                            for (int i2 = 0; i2 < Component.players.get(i).itemCounts.length; i2++) {
                                                Component.players.get(i).items[i2].coords = Blocks.fromName(t[i2]);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Component.logger.logError("Exception while reading Player data:");
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    Component.logger.logInfo("The Player \"" + c.username + "\" doesn't have a player data file, this player is new.");
                }
            } catch (Exception e) {
                Component.logger.logError("Exception while reading Player data:");
                e.printStackTrace();
            }
            // Counts come first and names after the "|". Counts 2 and 10 with dirt and stone in
            // the first two slots start "!~~Inventory~~! 2, 10|dirt, stone".
            String items = "!~~Inventory~~! " + c.itemCounts[0];
            for (int i = 1; i < c.itemCounts.length; i++) {
                items += ", " + c.itemCounts[i];
            }
            items += "|" + Blocks.toName(c.items[0].coords);
            for (int i = 1; i < c.items.length; i++) {
                items += ", " + Blocks.toName(c.items[i].coords);
            }
            // The opening state is sent in this order: inventory, strength, health, teleport to
            // the pixel position, then dimension. The values come from the file when it has them,
            // and otherwise from the defaults set above.
            Component.send(items, InetAddress.getByName(c.ip), c.port);
            Component.send("!~~Strength~~! " + c.strength, InetAddress.getByName(c.ip), c.port);
            Component.send("!~~HealthSet~~! " + c.health, InetAddress.getByName(c.ip), c.port);
            Component.send("!~~Teleport~~! " + c.positionX + ", " + c.positionY, InetAddress.getByName(c.ip), c.port);
            Component.send("!~~Dimension~~! " + c.inUnderworld, InetAddress.getByName(c.ip), c.port);
            boolean a = false;
            // Membership in the admin list sets admin, which is then sent as the permissions
            // flag. A missing file means no admins.
            try (BufferedReader in = new BufferedReader(new FileReader("./ServerAdminList.txt"));) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.equalsIgnoreCase(c.username)) {
                        a = true;
                    }
                }
            } catch (Exception ignore) {
            }
            // Only ever sets admin to true; it never clears a value already set.
            if (a) {
                c.admin = true;
            }
            // Permissions is sent once here. setAdmin resends it when the flag changes while the
            // player is online.
            Component.send("!~~Permissions~~! " + c.admin, InetAddress.getByName(c.ip), c.port);
            // The GUI kick and ban buttons are enabled on each join, because there is now at least
            // one player to act on.
            if (!Component.headless) {
                Component.kickButton.setEnabled(true);
                Component.banButton.setEnabled(true);
            }
            // joinCount is the all-time counter that handleAnalytics sends first. joinChart is the
            // list whose [day, count] pairs handleAnalytics reads for the daily series.
            Component.joinCount++;
            Component.addStat(1, Component.joinChart);
            Component.onPlayerJoined();
            // The join event fires last, after every state message has been sent to the client.
            EventDispatcher.dispatchJoin(c.username);
        } catch (Exception ex) {
            // Join failures use their own gate, lastJoinErrorTime, separate from the lastErrorTime
            // the other handlers share. One stack trace is printed per 500 ms at most.
            if (System.currentTimeMillis() - Component.lastJoinErrorTime > 500) {
                Component.lastJoinErrorTime = System.currentTimeMillis();
                Component.logger.logError("Couldn't process join request:");
                ex.printStackTrace();
            }
        }
    }





	// Message format: "x, y: slot"
	public static void handleBlockPlace(String message, Client client)
	{
		// Handles a request to place the item from slot i at column x and row y, where x is
		// relative to the middle column. Out-of-bounds requests are dropped silently. In-bounds
		// requests either announce the placed cell or cells, or resend what is stored there, and
		// always end by resending the inventory.
		try {
			// Activity is stamped before the authentication test, so requests that are refused or
			// dropped still count as activity.
			client.lastActivityTime=System.currentTimeMillis();
			if(client.authenticated)
			{
				
				String coords=message.replaceAll("\\:.*", "");
				String[] msg = coords.split(", ");
				int x = Integer.parseInt(msg[0]);
				int y = Integer.parseInt(msg[1]);
				// The player's tile uses the point 10 pixels right of and 20 pixels below the
				// stored position. With a tileSize of 20 and a positionY of 95, the row is
				// floor(115 / 20) = 5.
				int tileX=(int) Math.floor(((double)client.positionX+10)/Blocks.tileSize);
				int tileY=(int) Math.floor(((double)client.positionY+20)/Blocks.tileSize);
				// The slot is the text after ": ". A message without it throws at index 1 and ends
				// in the catch with no reply.
				int i = Integer.parseInt(message.split(": ")[1]);
				// x is shifted by worldWidth / 2 before the bound test. With a worldWidth of 1024,
				// x from -512 to 511 is accepted. Rows must lie in 0 to worldHeight - 1 and the
				// slot in 0 to SLOT_COUNT - 1.
				if(!(x+World.worldWidth/2<0 || x+World.worldWidth/2>=World.worldWidth || y<0 || y>=World.worldHeight || i<0 || i>=Blocks.SLOT_COUNT))
				{
					// The slot's name is captured before anything changes, because a successful
					// place may empty the slot when its last item is used.
					String item = Blocks.nameOf(client.items[i].coords);
					
					
					TargetRectangle[][] zone;
					if(!client.inUnderworld)
					{
						zone = Component.world.overworldCells;
					}
					else
					{
						zone = Component.world.endCells;
					}
					

					if(!Component.buildingAllowed&&!client.admin)
					{
						// While building is disabled, the client is sent back the current cell so
						// its local view reverts. Admins skip this check and go on to the
						// range test.
						Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+World.worldWidth/2][Integer.parseInt(msg[1])].coords));
					}
					else
					{
						// Placement is only accepted within 5 tiles of the player, from a slot
						// that holds at least one item
						if(x>=tileX-5&&x<=tileX+5&&y>=tileY-5&&y<=tileY+5&&client.itemCounts[i]>0)
						{
							// A DOUBLE_BLOCK needs DOUBLE_BLOCK_BASE at both x - 1 and x + 2 in
							// the same row. The bound test below makes sure both columns exist. On
							// success the item is announced at x and DOUBLE_BLOCK at x + 1.
							if(client.items[i].coords==Blocks.DOUBLE_BLOCK)
							{
								// Both the x - 1 and x + 2 columns must fall inside 0 to
								// worldWidth - 1 after the shift. Otherwise the cells at x and x +
								// 1 are resent.
								if(Integer.parseInt(msg[0])-1+World.worldWidth/2>=0&&Integer.parseInt(msg[0])+2+World.worldWidth/2<World.worldWidth)
								{
									if(zone[Integer.parseInt(msg[0])-1+World.worldWidth/2][Integer.parseInt(msg[1])].coords==Blocks.DOUBLE_BLOCK_BASE)
									{
										if(zone[Integer.parseInt(msg[0])+2+World.worldWidth/2][Integer.parseInt(msg[1])].coords==Blocks.DOUBLE_BLOCK_BASE)
										{
											// The event gets the row flipped as worldHeight - 1 -
											// y. With a worldHeight of 128, row 10 is reported as
											// 117 and row 0 as 127.
											boolean[] test = EventDispatcher.dispatchBlockPlace(client.username, x, World.worldHeight-1-y, client.inUnderworld, getBlockFromData(client.items[i].coords));
											// If test[0] is true the request is dropped, with no
											// cell message and no count change. Otherwise test[1]
											// true places the item, and false resends the stored
											// cells.
											if(test[0]){}
											else if(test[1])
											{
												// When the count is 1 the slot is set to EMPTY
												// before the decrement. It then reads as empty with
												// a count of 0 instead of keeping the item type with
												// 0.
												if(client.itemCounts[i]==1)
												{
													client.items[i].coords=Blocks.EMPTY;
												}
												client.itemCounts[i]--;
												Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+item);
												Component.broadcast("!~~Block~~! "+(Integer.parseInt(msg[0])+1)+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(Blocks.DOUBLE_BLOCK));
											}
											else
											{
												// The refused place resends the stored content of x
												// and, when it exists, x + 1. This undoes both
												// halves the client may have drawn.
												Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+World.worldWidth/2][Integer.parseInt(msg[1])].coords));
												if(Integer.parseInt(msg[0])+1+World.worldWidth/2<World.worldWidth)
												{
													Component.broadcast("!~~Block~~! "+(Integer.parseInt(msg[0])+1)+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+1+World.worldWidth/2][Integer.parseInt(msg[1])].coords));


												}
											}

										}
										else
										{
											Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+World.worldWidth/2][Integer.parseInt(msg[1])].coords));
											if(Integer.parseInt(msg[0])+1+World.worldWidth/2<World.worldWidth)
											{
												Component.broadcast("!~~Block~~! "+(Integer.parseInt(msg[0])+1)+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+1+World.worldWidth/2][Integer.parseInt(msg[1])].coords));


											}
										}
									}
									else
									{
										Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+World.worldWidth/2][Integer.parseInt(msg[1])].coords));
										if(Integer.parseInt(msg[0])+1+World.worldWidth/2<World.worldWidth)
										{
											Component.broadcast("!~~Block~~! "+(Integer.parseInt(msg[0])+1)+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+1+World.worldWidth/2][Integer.parseInt(msg[1])].coords));


										}
									}
								}
								else
								{
									Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+World.worldWidth/2][Integer.parseInt(msg[1])].coords));
									if(Integer.parseInt(msg[0])+1+World.worldWidth/2<World.worldWidth)
									{
										Component.broadcast("!~~Block~~! "+(Integer.parseInt(msg[0])+1)+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+1+World.worldWidth/2][Integer.parseInt(msg[1])].coords));


									}
								}
							}
							else if(client.items[i].coords==Blocks.TALL_BLOCK)
							{
								// A TALL_BLOCK needs row y - 1 to exist and be EMPTY, and the
								// target cell to be EMPTY, PASSABLE or REPLACEABLE. On success the
								// item is announced at y and TALL_BLOCK_TOP at y - 1.
								if(Integer.parseInt(msg[1])-1>=0)
								{
									if(zone[Integer.parseInt(msg[0])+World.worldWidth/2][Integer.parseInt(msg[1])-1].coords==Blocks.EMPTY)
									{
										if(zone[Integer.parseInt(msg[0])+World.worldWidth/2][Integer.parseInt(msg[1])].coords==Blocks.EMPTY||zone[Integer.parseInt(msg[0])+World.worldWidth/2][Integer.parseInt(msg[1])].coords==Blocks.PASSABLE||zone[Integer.parseInt(msg[0])+World.worldWidth/2][Integer.parseInt(msg[1])].coords==Blocks.REPLACEABLE)
										{
											boolean[] test = EventDispatcher.dispatchBlockPlace(client.username, x, World.worldHeight-1-y, client.inUnderworld, getBlockFromData(client.items[i].coords));
											if(test[0]){}
											else if(test[1])
											{
												if(client.itemCounts[i]==1)
												{
													client.items[i].coords=Blocks.EMPTY;
												}
												client.itemCounts[i]--;
												Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+item);
												Component.broadcast("!~~Block~~! "+msg[0]+", "+(Integer.parseInt(msg[1])-1)+", "+client.inUnderworld+": "+Blocks.nameOf(Blocks.TALL_BLOCK_TOP));
											}
											else
											{
												Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+World.worldWidth/2][Integer.parseInt(msg[1])].coords));
												Component.broadcast("!~~Block~~! "+msg[0]+", "+(Integer.parseInt(msg[1])-1)+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+World.worldWidth/2][Integer.parseInt(msg[1])-1].coords));

											}

										}
										else
										{
											Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+World.worldWidth/2][Integer.parseInt(msg[1])].coords));
											Component.broadcast("!~~Block~~! "+msg[0]+", "+(Integer.parseInt(msg[1])-1)+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+World.worldWidth/2][Integer.parseInt(msg[1])-1].coords));

										}
									}
									else
									{
										Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+World.worldWidth/2][Integer.parseInt(msg[1])].coords));
										Component.broadcast("!~~Block~~! "+msg[0]+", "+(Integer.parseInt(msg[1])-1)+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+World.worldWidth/2][Integer.parseInt(msg[1])-1].coords));

									}
								}
								else
								{
									// At row 0 there is no row y - 1, so only the target cell is
									// resent.
									Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+World.worldWidth/2][Integer.parseInt(msg[1])].coords));

								}
							}
							else
							{
								// Any other item goes into a cell that is EMPTY, PASSABLE or
								// REPLACEABLE. Any other content is resent to undo the client's
								// local place.
								if(zone[Integer.parseInt(msg[0])+World.worldWidth/2][Integer.parseInt(msg[1])].coords==Blocks.EMPTY||zone[Integer.parseInt(msg[0])+World.worldWidth/2][Integer.parseInt(msg[1])].coords==Blocks.PASSABLE||zone[Integer.parseInt(msg[0])+World.worldWidth/2][Integer.parseInt(msg[1])].coords==Blocks.REPLACEABLE)
								{
									boolean[] test = EventDispatcher.dispatchBlockPlace(client.username, x, World.worldHeight-1-y, client.inUnderworld, getBlockFromData(client.items[i].coords));
									if(test[0]){}
									else if(test[1])
									{
										// Placing a sign marks the client with signPlaced and stores
										// the cell and world in signX, signY and signInEnd.
										if(client.items[i].coords==Blocks.SPAWN_BLOCK)
										{
											client.signPlaced=true;
											client.signX=Integer.parseInt(msg[0]);
											client.signY=Integer.parseInt(msg[1]);
											client.signInEnd=client.inUnderworld;
										}
										if(client.itemCounts[i]==1)
										{
											client.items[i].coords=Blocks.EMPTY;
										}
										client.itemCounts[i]--;
										Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+item);

									}
									else
									{
										Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+World.worldWidth/2][Integer.parseInt(msg[1])].coords));

									}

								}
								else
								{
									Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+World.worldWidth/2][Integer.parseInt(msg[1])].coords));

								}
							}

						}
						else
						{
							// This branch covers a target more than 5 tiles from the player on
							// either axis, and an empty slot with count 0. The cell is resent
							// unchanged.
							Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+World.worldWidth/2][Integer.parseInt(msg[1])].coords));

						}
					}
					// The whole inventory is resent after every in-bounds request, whether it was
					// placed, refused or cancelled, so the client's counts follow the server's.
					String inv = "!~~Inventory~~! "+client.itemCounts[0];
					for(int i1=1;i1<client.itemCounts.length;i1++)
					{
						inv+=", "+client.itemCounts[i1];
					}
					inv+="|"+Blocks.nameOf(client.items[0].coords);
					for(int i1=1;i1<client.items.length;i1++)
					{
						inv+=", "+Blocks.nameOf(client.items[i1].coords);
					}
					Component.send(inv, InetAddress.getByName(client.ip), client.port);




				}
			}
		} catch (Exception e) {
			// lastErrorTime is shared with the other request handlers. Across all of them at most
			// one stack trace is printed per 500 ms.
			if(System.currentTimeMillis()-Component.lastErrorTime>500)
			{
				Component.lastErrorTime=System.currentTimeMillis();
				Component.logger.logError("Couldn't process block place request:");
				e.printStackTrace();
			}
		}
	}
	
	



	/**
	 * Breaks the cell at column x and row y for an authenticated player within 5 tiles, where
	 * building is allowed or the player is an admin. The block goes into the inventory, strength
	 * may rise for some kinds, the broken cell and any linked pair half are announced as air, and
	 * the inventory is resent.
	 */
	public static void breakBlock(String data, Client player) {
		try {
			player.lastActivityTime = System.currentTimeMillis();
			if (player.authenticated) {
				// Everything from the first colon onward is cut off, so for "3, 7: 2" the position
				// is "3, 7", and the slot is read separately below as 2.
				String position = data.replaceAll("\\:.*", "");
				int x = Integer.parseInt(position.split(", ")[0]), y = Integer.parseInt(position.split(", ")[1]);
				// This is the tile column and row under the player's offset point. With a tileSize
				// of 20 and positionX of 95, the column is floor(105 / 20) = 5. The range check
				// uses it to limit breaking to 5 tiles each way.
				int playerX = (int) Math.floor((player.positionX + 10.0) / Tiles.tileSize);
				int playerY = (int) Math.floor((player.positionY + 20.0) / Tiles.tileSize);
				// The slot is only bounds-checked. The broken item goes to whichever slot stacks
				// it or the first AIR slot, not to this one.
				int slot = Integer.parseInt(data.split(": ")[1]);
				
				if (x + (World.worldWidth / 2) >= 0 && x + (World.worldWidth / 2) < World.worldWidth && y >= 0 && y < World.worldHeight && slot >= 0 && slot < Tiles.SLOT_COUNT) {
					TargetRectangle[][] cells;
					if (!player.inUnderworld) cells = Component.world.overworldCells;
					else cells = Component.world.endCells;
					
					// Unless building is allowed or the player is an admin, nothing is broken, and the
					// client is sent back the tile actually stored there.
					if (!Component.buildingAllowed && !player.admin) {
						Component.broadcast("!~~Block~~! " + position.split(", ")[0] + ", " + position.split(", ")[1] + ", " + player.inUnderworld + ": " + Tiles.getTileName(cells[Integer.parseInt(position.split(", ")[0]) + (World.worldWidth / 2)][Integer.parseInt(position.split(", ")[1])].coords));
					}
					else if (x >= playerX - 5 && x <= playerX + 5 && y >= playerY - 5 && y <= playerY + 5) {
						// Seven kinds cannot be broken: HARD_ROCK, BARRIER, WATER, LAVA,
						// PORTAL_MAGIC, ACTIVE_CORE and AIR. A request for one of them is answered
						// by resending the stored cell.
						if (
							cells[x + (World.worldWidth / 2)][y].coords != Tiles.HARD_ROCK &&
							cells[x + (World.worldWidth / 2)][y].coords != Tiles.BARRIER && 
							cells[x + (World.worldWidth / 2)][y].coords != Tiles.WATER && 
							cells[x + (World.worldWidth / 2)][y].coords != Tiles.LAVA && 
							cells[x + (World.worldWidth / 2)][y].coords != Tiles.PORTAL_MAGIC && 
							cells[x + (World.worldWidth / 2)][y].coords != Tiles.ACTIVE_CORE && 
							cells[x + (World.worldWidth / 2)][y].coords != Tiles.AIR
						) {
							// The block given to the plugin is read before anything changes.
							// getBlockFromData turns any kind it has no entry for into
							// UNKNOWN_TYPE.
							boolean[] event = EventDispatcher.dispatchBlockBreak(player.username, x, World.worldHeight - 1 - y, player.inUnderworld, getBlockFromData(cells[x + (World.worldWidth / 2)][y].coords));
							// If event[0] is true the request is dropped with no cell message.
							// Otherwise event[1] chooses between breaking the cell and resending
							// it.
							if (!event[0]) {
								if (event[1]) {
									// Add item to player's inventory
									int[] item = cells[x + (World.worldWidth / 2)][y].coords;
									// Breaking a PAIR_LOWER yields a PAIR_UPPER item, so either
									// half of the pair gives the same inventory item.
									if (cells[x + (World.worldWidth / 2)][y].coords == Tiles.PAIR_LOWER) item = Tiles.PAIR_UPPER;
									boolean found = false;
									// First pass: add one to the first slot that already holds
									// this item, and stop.
									for (int i2 = 0; i2 < player.items.length; i2 ++) {
										if (player.items[i2].coords == item) {
											found = true;
											player.itemCounts[i2] ++;
											break;
										}
									}
									// Second pass: only when nothing stacked, the first AIR slot
									// takes the item with count 1. When no slot matches and none
									// is AIR, nothing is added, yet the cell is still announced as
									// air.
									for (int i2 = 0; i2 < player.items.length; i2 ++) {
										if (player.items[i2].coords == Tiles.AIR && item != Tiles.HARD_ROCK && item != Tiles.BARRIER && item != Tiles.WATER && item != Tiles.LAVA && item != Tiles.PORTAL_MAGIC && item != Tiles.ACTIVE_CORE && item != Tiles.AIR && !found) {
											player.items[i2].coords = item;
											player.itemCounts[i2] = 1;
											break;
										}
									}
									// Removing the stored text means a new sign placed later at
									// this cell starts without the old text.
									if (cells[x + (World.worldWidth / 2)][y].coords == Tiles.SIGN) {
										try {
											for (int i2 = 0; i2 < World.signs.size(); i2 ++) {
												// Sign entries are keyed as "column, y - 39,
												// world:", where the column is already shifted by
												// worldWidth / 2. This must stay in step with the
												// add in editSign and the +39 parse in getSign.
												if (World.signs.get(i2).startsWith((x + (World.worldWidth / 2)) + ", " + (y - 39) + ", " + player.inUnderworld + ":")) {
													World.signs.remove(i2);
													i2 --;
												}
											}
										}
										catch (Exception ex) {
											Component.logger.logWarning("Cannot remove sign data from cache");
										}
									}
									
									// Leaves raise strength with a chance of 1 in 2, by 1 or 2.
									// The event receives the uncapped sum and may cancel it. The
									// cap is applied after adding, so 499 + 2 becomes 500.
									if (cells[x + (World.worldWidth / 2)][y].coords == Tiles.LEAVES) {
										if (new Random().nextInt(2) == 0) {
											int g = new Random().nextInt(2) + 1;
											if (!EventDispatcher.dispatchStrengthChange(player.username, player.strength + g)) {
												player.strength += g;
										    	if (player.strength > 500) player.strength = 500;
												Component.send("!~~Strength~~! " + player.strength, InetAddress.getByName(player.ip), player.port);
											}
										}
									}
									else if (cells[x + (World.worldWidth / 2)][y].coords == Tiles.LOG) {
										// Logs raise strength with a chance of 1 in 4, by exactly
										// 1, capped at 500.
										if (new Random().nextInt(4) == 0) {
											if (!EventDispatcher.dispatchStrengthChange(player.username, player.strength + 1)) {
												player.strength ++;
										    	if (player.strength > 500) player.strength = 500;
												Component.send("!~~Strength~~! " + player.strength, InetAddress.getByName(player.ip), player.port);
											}
										}
									}
									else if (cells[x + (World.worldWidth / 2)][y].coords == Tiles.PLANKS) {
										// Planks use the same rule as logs: a chance of 1 in 4, a
										// raise of 1, capped at 500.
										if (new Random().nextInt(4) == 0) {
											if (!EventDispatcher.dispatchStrengthChange(player.username, player.strength + 1)) {
												player.strength ++;
										    	if (player.strength > 500) player.strength = 500;
												Component.send("!~~Strength~~! " + player.strength, InetAddress.getByName(player.ip), player.port);
											}
										}
									}
									else if (cells[x + (World.worldWidth / 2)][y].coords == Tiles.LADDER) {
										// Ladders raise strength with a chance of 1 in 3, by 1 or
										// 2.
										if (new Random().nextInt(3) == 0) {
											int g = new Random().nextInt(2) + 1;
											if (!EventDispatcher.dispatchStrengthChange(player.username, player.strength + g)) {
												player.strength += g;
										    	if (player.strength > 500) player.strength = 500;
												Component.send("!~~Strength~~! " + player.strength, InetAddress.getByName(player.ip), player.port);
											}
										}
									}
									else if (cells[x + (World.worldWidth / 2)][y].coords == Tiles.CACTUS) {
										// Cactus raises strength with a chance of 1 in 2, by 1 or
										// 2.
										if (new Random().nextInt(2) == 0) {
											int g = new Random().nextInt(2) + 1;
											if (!EventDispatcher.dispatchStrengthChange(player.username, player.strength + g)) {
												player.strength += g;
										    	if (player.strength > 500) player.strength = 500;
												Component.send("!~~Strength~~! " + player.strength, InetAddress.getByName(player.ip), player.port);
											}
										}
									}
									else if (cells[x + (World.worldWidth / 2)][y].coords == Tiles.SNOWY_GRASS) {
										// Snowy grass raises strength with a chance of 1 in 3, by
										// 1 or 2.
										if (new Random().nextInt(3) == 0) {
											int g = new Random().nextInt(2) + 1;
											if (!EventDispatcher.dispatchStrengthChange(player.username, player.strength + g)) {
												player.strength += g;
										    	if (player.strength > 500) player.strength = 500;
												Component.send("!~~Strength~~! " + player.strength, InetAddress.getByName(player.ip), player.port);
											}
										}
									}
									else if (cells[x + (World.worldWidth / 2)][y].coords == Tiles.ICE) {
										// Ice raises strength with a chance of 1 in 3, by 1 or 2.
										if (new Random().nextInt(3) == 0) {
											int g = new Random().nextInt(2) + 1;
											if (!EventDispatcher.dispatchStrengthChange(player.username, player.strength + g)) {
												player.strength += g;
										    	if (player.strength > 500) player.strength = 500;
												Component.send("!~~Strength~~! " + player.strength, InetAddress.getByName(player.ip), player.port);
											}
										}
									}
									
									// Breaking one half of a pair clears the other half too. A
									// PAIR_UPPER at row y clears a PAIR_LOWER at y - 1, and a
									// PAIR_LOWER at y clears a PAIR_UPPER at y + 1. These reads
									// happen before the cell's own air broadcast below.
									if (cells[x + (World.worldWidth / 2)][y].coords == Tiles.PAIR_UPPER) {
										if (y - 1 >= 0) {
											if (cells[x + (World.worldWidth / 2)][y - 1].coords == Tiles.PAIR_LOWER) Component.broadcast("!~~Block~~! " + position.split(", ")[0] + ", " + (y - 1) + ", " + player.inUnderworld + ": air");
										}
									}
									else if (cells[x + (World.worldWidth / 2)][y].coords == Tiles.PAIR_LOWER) {
										if (y + 1 < World.worldHeight) {
											if (cells[x + (World.worldWidth / 2)][y + 1].coords == Tiles.PAIR_UPPER) Component.broadcast("!~~Block~~! " + position.split(", ")[0] + ", " + (y + 1) + ", " + player.inUnderworld + ": air");
										}
									}
									Component.broadcast("!~~Block~~! " + position.split(", ")[0] + ", " + position.split(", ")[1] + ", " + player.inUnderworld + ": air");
								}
								else Component.broadcast("!~~Block~~! " + position.split(", ")[0] + ", " + position.split(", ")[1] + ", " + player.inUnderworld + ": " + Tiles.getTileName(cells[Integer.parseInt(position.split(", ")[0]) + (World.worldWidth / 2)][Integer.parseInt(position.split(", ")[1])].coords));
							}
						}
						else Component.broadcast("!~~Block~~! " + position.split(", ")[0] + ", " + position.split(", ")[1] + ", " + player.inUnderworld + ": " + Tiles.getTileName(cells[Integer.parseInt(position.split(", ")[0]) + (World.worldWidth / 2)][Integer.parseInt(position.split(", ")[1])].coords));
					}
					else {
						Component.broadcast("!~~Block~~! " + position.split(", ")[0] + ", " + position.split(", ")[1] + ", " + player.inUnderworld + ": " + Tiles.getTileName(cells[Integer.parseInt(position.split(", ")[0]) + (World.worldWidth / 2)][Integer.parseInt(position.split(", ")[1])].coords));
					}
	                
					// The inventory is resent for every in-bounds request, whether the break
					// happened, was refused or was cancelled.
					String s = "!~~Inventory~~! " + player.itemCounts[0];
                	for (int si = 1; si < player.itemCounts.length; si ++) s += ", " + player.itemCounts[si];
                	s += "|" + Tiles.getTileName(player.items[0].coords);
                	for (int si = 1; si < player.items.length; si ++) s += ", " + Tiles.getTileName(player.items[si].coords);
                	Component.send(s, InetAddress.getByName(player.ip), player.port);
				}
			}
		}
		catch (Exception ex) {
			if (System.currentTimeMillis() - Component.lastErrorTime > 500) {
				Component.lastErrorTime = System.currentTimeMillis();
            	Component.logger.logError("Couldn't process block break request:");
        		ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Acts on the block already in a cell within 5 tiles and does not place one. A CUTTER turns a
	 * held LOG stack into PLANKS, a FURNACE turns SAND into GLASS, and a CHEST hands out a random
	 * stack at most once a minute. Building must be allowed or the player must be an admin, and
	 * the inventory is resent for every in-bounds request.
	 */
	public static void placeBlock(String data, Client player) {
		try {
			player.lastActivityTime = System.currentTimeMillis();
			if (player.authenticated) {
				String position = data.replaceAll("\\:.*", "");
				int x = Integer.parseInt(position.split(", ")[0]), y = Integer.parseInt(position.split(", ")[1]);
				int playerX = (int) Math.floor((player.positionX + 10.0) / Tiles.tileSize);
				int playerY = (int) Math.floor((player.positionY + 20.0) / Tiles.tileSize);
				int slot = Integer.parseInt(data.split(": ")[1]);

				if (x + (World.worldWidth / 2) >= 0 && x + (World.worldWidth / 2) < World.worldWidth && y >= 0 && y < World.worldHeight && slot >= 0 && slot < Tiles.SLOT_COUNT) {
					TargetRectangle[][] cells;
					if (!player.inUnderworld) cells = Component.world.overworldCells;
					else cells = Component.world.endCells;
					
					// Interacting needs building allowed or an admin. Otherwise only the
					// inventory is resent.
					if (Component.buildingAllowed || player.admin) {
						if (x >= playerX - 5 && x <= playerX + 5 && y >= playerY - 5 && y <= playerY + 5) {
							// Each log gives three planks, so 5 logs become 15 planks. With a
							// PLANKS slot present, the planks join it and the log slot becomes AIR
							// with 0. Otherwise the log slot itself turns into PLANKS with the
							// tripled count.
							if (cells[x + (World.worldWidth / 2)][y].coords == Tiles.CUTTER) {
								boolean event = EventDispatcher.dispatchBlockInteract(player.username, x, World.worldHeight - 1 - y, player.inUnderworld, getBlockFromData(Tiles.CUTTER));
								if (!event && player.items[slot].coords == Tiles.LOG) {
									boolean found = false;
									// The loop does not break. With two PLANKS slots the first
									// gets the planks, and the second then adds the log count that
									// is already zero.
									for (int i2 = 0; i2 < player.items.length; i2 ++) {
										if (player.items[i2].coords == Tiles.PLANKS) {
											found = true;
											player.items[slot].coords = Tiles.AIR;
											player.itemCounts[i2] += (player.itemCounts[slot] * 3);
											player.itemCounts[slot] = 0;
										}
									}
									if (!found) {
										player.items[slot].coords = Tiles.PLANKS;
										player.itemCounts[slot] = player.itemCounts[slot] * 3;
									}
								}
							}
							else if (cells[x + (World.worldWidth / 2)][y].coords == Tiles.FURNACE) {
								boolean event = EventDispatcher.dispatchBlockInteract(player.username, x, World.worldHeight - 1 - y, player.inUnderworld, getBlockFromData(Tiles.FURNACE));
								// Sand becomes glass one for one. With a GLASS slot present, 4
								// sand adds 4 to it and the sand slot empties. Otherwise the sand
								// slot is relabelled GLASS and keeps its count.
								if (!event && player.items[slot].coords == Tiles.SAND) {
									boolean found = false;
									for (int i2 = 0; i2 < player.items.length; i2 ++) {
										if (player.items[i2].coords == Tiles.GLASS) {
											found = true;
											player.items[slot].coords = Tiles.AIR;
											player.itemCounts[i2] += player.itemCounts[slot];
											player.itemCounts[slot] = 0;
										}
									}
									if (!found) {
										player.items[slot].coords = Tiles.GLASS;
									}
								}
							}
							else if (cells[x + (World.worldWidth / 2)][y].coords == Tiles.CHEST) {
								boolean event = EventDispatcher.dispatchBlockInteract(player.username, x, World.worldHeight - 1 - y, player.inUnderworld, getBlockFromData(Tiles.CHEST));
								if (!event) {
									// Hand out a random item stack, at most once a minute
									if (System.currentTimeMillis() - player.lastChestTime >= 1000 * 60) {
										// lastChestTime is per player and is set before the roll.
										// The next minute is counted from this opening even when
										// no slot can take the item.
										player.lastChestTime = System.currentTimeMillis();
										int[] item;
										int amount;
										// nextInt(9) yields 0 to 8, so each of the nine branches
										// is chosen with a chance of 1 in 9 and the final else
										// cannot be reached. The amounts are nextInt(n) + 1, from
										// 1 to n; for example wool gives 1 to 8 and ladders 1 to
										// 6.
										int g = new Random().nextInt(9);
										if (g == 0) {
											item = Tiles.DYNAMITE;
											amount = new Random().nextInt(2) + 1;
										}
										else if (g == 1) {
											item = Tiles.SIGN;
											amount = new Random().nextInt(3) + 1;
										}
										else if (g == 2) {
											item = Tiles.TORCH;
											amount = new Random().nextInt(3) + 1;
										}
										else if (g == 3) {
											item = Tiles.CUTTER;
											amount = new Random().nextInt(2) + 1;
										}
										else if (g == 4) {
											item = Tiles.FURNACE;
											amount = new Random().nextInt(2) + 1;
										}
										else if (g == 5) {
											item = Tiles.WHITE_WOOL;
											amount = new Random().nextInt(8) + 1;
										}
										else if (g == 6) {
											item = Tiles.LADDER;
											amount = new Random().nextInt(6) + 1;
										}
										else if (g == 7) {
											item = Tiles.PAIR_UPPER;
											amount = new Random().nextInt(3) + 1;
										}
										else if (g == 8) {
											// Values 0 to 25 pass, so PORTAL_FRAME is chosen with a
											// chance of 26 in 100.
											if (new Random().nextInt(100) <= 25) {
												item = Tiles.PORTAL_FRAME;
												amount = 1;
											}
											else {
												item = Tiles.ICE;
												amount = new Random().nextInt(2) + 1;
											}
										}
										else {
											item = Tiles.CUTTER;
											amount = new Random().nextInt(2) + 1;
										}
										// The stack goes onto a slot holding the same array, or
										// else into the first AIR slot. When neither exists the
										// roll is used up and nothing is given.
										boolean found = false;
										for (int i2 = 0; i2 < player.items.length; i2 ++) {
											if (player.items[i2].coords == item) {
												found = true;
												player.itemCounts[i2] += amount;
												break;
											}
										}
										if (!found) {
											for (int i2 = 0; i2 < player.items.length; i2 ++) {
												if (player.items[i2].coords == Tiles.AIR) {
													player.items[i2].coords = item;
													player.itemCounts[i2] = amount;
													break;
												}
											}
										}
									}
								}
							}
						}
					}
                	
                	String s = "!~~Inventory~~! " + player.itemCounts[0];
                	for (int si = 1; si < player.itemCounts.length; si ++) s += ", " + player.itemCounts[si];
                	s += "|" + Tiles.getTileName(player.items[0].coords);
                	for (int si = 1; si < player.items.length; si ++) s += ", " + Tiles.getTileName(player.items[si].coords);
                	Component.send(s, InetAddress.getByName(player.ip), player.port);
				}
			}
		}
		catch (Exception ex) {
			if (System.currentTimeMillis() - Component.lastErrorTime > 500) {
				Component.lastErrorTime = System.currentTimeMillis();
            	Component.logger.logError("Couldn't process block function request:");
        		ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Attaches text to the sign this player has just placed. Only the exact cell and world
	 * recorded in the pending sign fields are accepted. A request naming another cell leaves the
	 * pending state in place, so the player can still edit the right sign later.
	 */
	public static void editSign(String data, Client player) {
		try {
			player.lastActivityTime = System.currentTimeMillis();
			// Edits are accepted only while signPlaced is set, and the match below clears that flag
			// after a successful match.
			if (player.authenticated && player.signPlaced) {
				String position = data.replaceAll("\\:.*", "");
				// info is the second piece of split(": "), so text that itself contains ": " is
				// cut there. "hi: there" is stored as "hi".
				String info = data.split(": ")[1];
				int x = Integer.parseInt(position.split(", ")[0]), y = Integer.parseInt(position.split(", ")[1]);
				
				if (x + (World.worldWidth / 2) >= 0 && x + (World.worldWidth / 2) < World.worldWidth && y >= 0 && y < World.worldHeight) {
					TargetRectangle[][] cells;
					if (!player.inUnderworld) cells = Component.world.overworldCells;
					else cells = Component.world.endCells;
					
					if (Component.buildingAllowed || player.admin) {
						// The pending sign is tracked in signX, signY and signInEnd. The
						// request must name exactly that x, y and world.
						if (x == player.signX && y == player.signY && player.inUnderworld == player.signInEnd) {
							// If the cell no longer holds a sign, nothing is stored and the
							// pending fields stay set.
							if (cells[x + (World.worldWidth / 2)][y].coords == Tiles.SIGN) {
								boolean event = EventDispatcher.dispatchSignEdit(player.username, x, World.worldHeight - 1 - y, player.inUnderworld, info);
								// Entries are appended without removing any older entry for the
								// same cell. getSign and getSignText return the first match. A
								// cancelled edit stores nothing, but the pending state is still
								// cleared below.
								if (!event) World.signs.add((x + (World.worldWidth / 2)) + ", " + (y - 39) + ", " + player.inUnderworld + ": " + info);
								
								player.signPlaced = false;
								player.signX = 0;
								player.signY = 0;
								player.signInEnd = false;
							}
						}
					}
				}
			}
		}
		catch (Exception ex) {
			if (System.currentTimeMillis() - Component.lastErrorTime > 500) {
				Component.lastErrorTime = System.currentTimeMillis();
            	Component.logger.logError("Couldn't process sign edit request:");
        		ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends the stored text of the sign at x, y in the player's current world to that player only.
	 * A cell that is not a sign, or a sign with no entry, gets no reply.
	 */
	public static void getSign(String data, Client player) {
		try {
			player.lastActivityTime = System.currentTimeMillis();
			if (player.authenticated) {
				// This request is just "x, y" with no colon part, so it is split directly.
				int x = Integer.parseInt(data.split(", ")[0]), y = Integer.parseInt(data.split(", ")[1]);
				
				if (x + (World.worldWidth / 2) >= 0 && x + (World.worldWidth / 2) < World.worldWidth && y >= 0 && y < World.worldHeight) {
					TargetRectangle[][] cells;
					if (!player.inUnderworld) cells = Component.world.overworldCells;
					else cells = Component.world.endCells;
					
					if (cells[x + (World.worldWidth / 2)][y].coords == Tiles.SIGN) {
						for (int i2 = 0; i2 < World.signs.size(); i2 ++) {
							try {
								String entry = World.signs.get(i2);
								// A malformed entry throws inside the inner try and is skipped, so
								// the scan goes on to later entries. Text after a second ": " in
								// an entry is not sent.
								String[] split = entry.split(": ");
								String[] position = split[0].split(", ");
								// This reverses the key from editSign, shifting x by worldWidth /
								// 2 and adding 39 back to y. Only the first matching entry is
								// sent.
								if (x + (World.worldWidth / 2) == Integer.parseInt(position[0]) && y == Integer.parseInt(position[1]) + 39 && player.inUnderworld == Boolean.parseBoolean(position[2])) {
									Component.send("!~~Sign~~! " + x + ", " + y + ", " + player.inUnderworld + ": " + split[1], InetAddress.getByName(player.ip), player.port);
									break;
								}
							}
							catch (Exception ex) {}
						}
					}
				}
			}
		}
		catch (Exception ex) {
			if (System.currentTimeMillis() - Component.lastErrorTime > 500) {
				Component.lastErrorTime = System.currentTimeMillis();
            	Component.logger.logError("Couldn't process get sign request:");
        		ex.printStackTrace();
			}
		}
	}
	

	

	/**
	 * Detonates a placed DYNAMITE cell. After the reach, permission, explosives and event checks,
	 * it clears a round area of radius about 4 and broadcasts each cleared cell as air, then sends
	 * the explosion sound to the requesting client. A target outside the world or not holding
	 * dynamite is dropped with no reply.
	 */
	public static void handleDynamiteExplosion(String msg, Client client) {
		try {
			client.lastActivityTime=System.currentTimeMillis();
			if(!client.authenticated){
				return;
			}
			msg=msg.replaceAll("\\:.*", "");
			String[] split = msg.split(", ");
			int x = Integer.parseInt(split[0]);
			int y = Integer.parseInt(split[1]);
			// These tile coordinates use the same offsets as the block handlers (10 pixels right,
			// 20 down) and are used only for the 5-tile reach test.
			int playerX = (int) Math.floor((client.positionX+10.0)/Blocks.tileSize);
			int playerY = (int) Math.floor((client.positionY+20.0)/Blocks.tileSize);
			int[] sentTileType;
			
			if(x+ServerWorld.worldWidth/2 < 0 || x+ServerWorld.worldWidth/2 >= ServerWorld.worldWidth || y < 0 || y >= ServerWorld.worldHeight){
				// target outside the world
				return;
			}
			TargetRectangle[][] activeDimension;
			if (client.inUnderworld == false) {
				activeDimension = Component.world.overworldCells;
			}
			else {
				activeDimension = Component.world.endCells;
			}
			sentTileType = activeDimension[x + ServerWorld.worldWidth / 2][y].coords;
			if(sentTileType != Blocks.DYNAMITE){
				// only a placed dynamite tile can explode
				return;
			}
			if(Component.buildingAllowed || client.admin){
					if(x >= playerX - 5 && x <= playerX + 5 && y >= playerY - 5 && y <= playerY + 5){
						// With explosives disabled, the cell is only announced as air; this branch
						// does not write the array.
						if(Component.explosivesEnabled){
							boolean eventCancelled = EventDispatcher.dispatchDynamiteExplode(client.username, x, ServerWorld.worldHeight - 1 - y, client.inUnderworld);
							if(!eventCancelled){
								// The centre is cleared first, whatever its kind. The grid below
								// then covers it again.
								activeDimension[x + ServerWorld.worldWidth / 2][y].coords = Blocks.AIR;
								// The 9 by 9 grid spans offsets -4 to 4. A cell is in the blast
								// when its distance from the centre is at most 4.35. Offset (4, 1)
								// has a distance of sqrt(17), about 4.12, and is cleared; (4, 2)
								// has sqrt(20), about 4.47, and is kept.
								for (int i = 0; i < 9; i++) {
									for (int j = 0; j < 9; j++) {
										double distance = Math.sqrt((j - 4) * (j - 4) + (i - 4) * (i - 4));
										if (distance <= 4.35) {
											// An offset beyond the edge of the array throws an
											// index exception, which the empty catch skips. A
											// blast near the edge therefore clears only the cells
											// that exist.
											try {
												// BEDROCK, OBSIDIAN and BARRIER survive the blast
												// and are not broadcast.
												if (activeDimension[x + ServerWorld.worldWidth / 2 + i - 4][y + j - 4].coords != Blocks.BEDROCK && activeDimension[x + ServerWorld.worldWidth / 2 + i - 4][y + j - 4].coords != Blocks.OBSIDIAN && activeDimension[x + ServerWorld.worldWidth / 2 + i - 4][y + j - 4].coords != Blocks.BARRIER) {
													activeDimension[x + ServerWorld.worldWidth / 2 + i - 4][y + j - 4].coords = Blocks.AIR;
													Component.broadcast("!~~Block~~! " + (x+i-4) + ", " + (y+j-4) + ", " + client.inUnderworld + ": air");
												}
											} catch (Exception e) {
											}
										}
									}
								}
								// The sound tag goes only to the requesting client through send,
								// not to everyone.
								String sendToClients = "!~~ExplodeSound~~!";
								Component.send(sendToClients,InetAddress.getByName(client.ip), client.port);
							}
						}
						else{
							Component.broadcast("!~~Block~~! " + x + ", " + y + ", " + client.inUnderworld + ": air");
						}
					}
					else{
						// A target more than 5 tiles away is resent as dynamite, so the client
						// shows it again.
						Component.broadcast("!~~Block~~! " + x + ", " + y + ", " + client.inUnderworld + ": " + Blocks.getTileName(Blocks.DYNAMITE));
					}
			}
			else{
				Component.broadcast("!~~Block~~! " + x + ", " + y + ", " + client.inUnderworld + ": " + Blocks.getTileName(Blocks.DYNAMITE));
			}
		} catch (Exception e) {
			if (System.currentTimeMillis() - Component.lastErrorTime > 500) {
				Component.lastErrorTime = System.currentTimeMillis();
				Component.logger.logError("Couldn't process Dynamite Explosion request:");
				e.printStackTrace();
			}
			return;
		}
	}

	/**
	 * Activates a CORRUPTION_ACTIVATOR when a fixed shape surrounds it: CORRUPTION_ROOF at y + 1,
	 * and CORRUPTION_SURFACE at x - 1 and at x + 1 in both row y and row y + 1. On success it
	 * raises strength by 4 to 6, broadcasts a corrupted disc around the cell, sets the centre pair
	 * to altar and roof, and tries to spawn a boss. A shape that does not match gets no reply.
	 */
	public static void handleCorruptionActivation(String msg, Client client) {
		try {
			client.lastActivityTime=System.currentTimeMillis();
			if(!client.authenticated){
				return;
			}
			msg=msg.replaceAll("\\:.*", "");
			String[] split = msg.split(", ");
			int x = Integer.parseInt(split[0]);
			int y = Integer.parseInt(split[1]);
			int playerX = (int) Math.floor((client.positionX+10.0)/Blocks.tileSize);
			int playerY = (int) Math.floor((client.positionY+20.0)/Blocks.tileSize);
			int[] sentTileType;
			if(x+ServerWorld.worldWidth/2 < 0 || x+ServerWorld.worldWidth/2 >= ServerWorld.worldWidth || y < 0 || y >= ServerWorld.worldHeight){
				// target outside the world
				return;
			}
			TargetRectangle[][] activeDimension;
			if (!client.inUnderworld) {
				activeDimension = Component.world.overworldCells;
			}
			else {
				activeDimension = Component.world.endCells;
			}
			sentTileType = activeDimension[x + ServerWorld.worldWidth / 2][y].coords;
			if(sentTileType != Blocks.CORRUPTION_ACTIVATOR){
				// only a placed activator tile can be activated
				return;
			}
			if(Component.buildingAllowed || client.admin){
					if(x >= playerX - 5 && x <= playerX + 5 && y >= playerY - 5 && y <= playerY + 5){
						boolean eventCancelled = EventDispatcher.dispatchCorruptionActivate(client.username, x, ServerWorld.worldHeight - 1 - y, client.inUnderworld);
						if(!eventCancelled){
							// didMeetConditions becomes true only when row y + 1 exists. Any
							// missing piece of the shape then turns it off, so a partial shape
							// does nothing.
							boolean didMeetConditions = false;
							int correct = 0;
							if (y+1 < ServerWorld.worldHeight) {
								didMeetConditions = true;
								if (activeDimension[x + ServerWorld.worldWidth / 2][y + 1].coords != Blocks.CORRUPTION_ROOF) {
									correct = 0;
								}
								else {
									correct = 1;
								}
								int correctR = 0;
								// A side column beyond the world edge leaves its flag at 0, so an
								// activator in the first or last column can never match.
								if (x + 1 + ServerWorld.worldWidth / 2 < ServerWorld.worldWidth) {
									if (activeDimension[x + 1 + ServerWorld.worldWidth / 2][y].coords == Blocks.CORRUPTION_SURFACE && activeDimension[x + 1 + ServerWorld.worldWidth / 2][y + 1].coords == Blocks.CORRUPTION_SURFACE) {
										correctR = 1;
									}
								}
								int correctL = 0;
								if (x - 1 + ServerWorld.worldWidth / 2 >= 0) {
									if (activeDimension[x - 1 + ServerWorld.worldWidth / 2][y].coords == Blocks.CORRUPTION_SURFACE && activeDimension[x - 1 + ServerWorld.worldWidth / 2][y + 1].coords == Blocks.CORRUPTION_SURFACE) {
										correctL = 1;
									}
								}
								if (correct == 0 || correctL == 0 || correctR == 0) {
									didMeetConditions = false;
								}
							}
							if (didMeetConditions) {
								// nextInt(3) + 4 gives a raise of 4, 5 or 6, capped at 500 after
								// adding.
								int strengthDelta = new Random().nextInt(3) + 4;
								boolean eventCancelledStrength = EventDispatcher.dispatchStrengthChange(client.username, client.strength + strengthDelta);
								if(!eventCancelledStrength){
									client.strength += strengthDelta;
									if (client.strength > 500) {
										client.strength = 500;
									}
									Component.send("!~~Strength~~! " + client.strength, InetAddress.getByName(client.ip), client.port);
								}
								// A single Random supplies the per-cell draws, so every cell in
								// the grid gets its own draw for the edge and the shell.
								Random rng = new Random();
								// The 25 by 25 grid covers offsets -12 to 12. Each cell's radius
								// is 12 minus up to 1.65, which roughens the edge. A cell at
								// distance 10.5 is included only when the draw is at most about
								// 0.909, because 12 - 1.65 * d >= 10.5 gives that bound.
								for (int i = 0; i < 25; i++) {
									for (int j = 0; j < 25; j++) {
										double distance = Math.sqrt((i - 12) * (i - 12) + (j - 12) * (j - 12));
										double risk = (12 - rng.nextDouble() * 1.65);
										if(distance <= risk){
											try {
												if(x+i-12+ServerWorld.worldWidth/2 >= 0 && x+i-12+ServerWorld.worldWidth/2 < ServerWorld.worldWidth && y+j-12 >= 0 && y+j-12 < ServerWorld.worldHeight){
													// The centre column's rows y and y + 1 are skipped
													// here, because they are set to altar and roof after
													// the loop.
													if((x+i-12) != x || y+j-12 < y || y+j-12 > y+1){
														int[] t = activeDimension[x + ServerWorld.worldWidth / 2  + i - 12][y + j - 12].coords;
														// Seven kinds are left as they are: BEDROCK,
														// OBSIDIAN, BARRIER, STONE_BRICK,
														// CORRUPTION_SURFACE, CORRUPTION_ACTIVATOR and
														// CORRUPTION_ALTAR.
														if(t != Blocks.BEDROCK && t != Blocks.OBSIDIAN && t != Blocks.BARRIER && t != Blocks.STONE_BRICK && t != Blocks.CORRUPTION_SURFACE && t != Blocks.CORRUPTION_ACTIVATOR && t != Blocks.CORRUPTION_ALTAR){
															// Solid cells become CORRUPTION_STONE. Air becomes
															// CORRUPTION_SURFACE only in a shell whose inner
															// bound is between 7.75 and 8.75 and whose outer
															// bound is between 9.35 and 10.35, each drawn on its
															// own. This method writes no cells; each change goes
															// out as a broadcast with "*" after the name.
															if(t != Blocks.AIR){
																Component.broadcast("!~~Block~~! " + (x+i-12) + ", " + (y+j-12) + ", " + client.inUnderworld + ": " + Blocks.getTileName(Blocks.CORRUPTION_STONE)+"*");
															}
															else{
																if(distance <= 10.35-rng.nextDouble() && distance > 8.75-rng.nextDouble()){
																	Component.broadcast("!~~Block~~! " + (x+i-12) + ", " + (y+j-12) + ", " + client.inUnderworld + ": " + Blocks.getTileName(Blocks.CORRUPTION_SURFACE)+"*");
																}
															}
														}
													}
												}
											} catch (Exception e) {
											}
										}
									}
								}
								Component.broadcast("!~~Block~~! " + (x) + ", " + (y) + ", " + client.inUnderworld + ": " + Blocks.getTileName(Blocks.CORRUPTION_ALTAR));
								if (y+1 < ServerWorld.worldHeight) {
									Component.broadcast("!~~Block~~! " + (x) + ", " + (y+1) + ", " + client.inUnderworld + ": " + Blocks.getTileName(Blocks.CORRUPTION_ROOF));
								}
								World world = Component.world;
							    // The boss is placed at the activator's column in pixels, two rows
							    // above it, one tile wide and two tall, with a random int
							    // argument. A false return leaves no boss, and the requester is
							    // told so.
							    if (!world.spawnEntity((x + ServerWorld.worldWidth/2) * Blocks.tileSize, (y - 2) * Blocks.tileSize, Blocks.tileSize, Blocks.tileSize*2, Blocks.CORRUPTION_BOSS_DATA, new Random().nextInt(), client.inUnderworld)) {
									Component.message("Corruption boss was not spawned as the entity limit is reached.", client);
								}
							}
						}
						
					}
					else{
						Component.broadcast("!~~Block~~! " + x + ", " + y + ", " + client.inUnderworld + ": " + Blocks.getTileName(Blocks.CORRUPTION_ACTIVATOR));
					}
			}
			else{
				Component.broadcast("!~~Block~~! " + x + ", " + y + ", " + client.inUnderworld + ": " + Blocks.getTileName(Blocks.CORRUPTION_ACTIVATOR));
			}
		} catch (Exception e) {
			if (System.currentTimeMillis() - Component.lastErrorTime > 500) {
				Component.lastErrorTime = System.currentTimeMillis();
				Component.logger.logError("Couldn't process Corruption activation request:");
				e.printStackTrace();
			}
			return;
		}
	}

	/**
	 * Applies one point of damage to whatever a click at pixel x, y hits, once the click is within
	 * 5 tiles of the player. With PvE on, every mob in the same world whose box holds the point is
	 * hit; with PvP on, every other player whose 20 by 40 box holds it. One click can hit several
	 * targets.
	 */
	public static void handleAttack(String msg, Client client) {
		try {
			client.lastActivityTime=System.currentTimeMillis();
			if(!client.authenticated){
				return;
			}
			// Dividing the pixel click by tileSize gives its tile, used only for the reach test.
			// The hit boxes use the raw pixel values read below.
			int clickedx = (int) Math.floor(Integer.parseInt(msg.split(", ")[0])/(double)Blocks.tileSize);
			int clickedy = (int) Math.floor(Integer.parseInt(msg.split(", ")[1])/(double)Blocks.tileSize);
			int playerX = (int) Math.floor((client.positionX+10.0)/Blocks.tileSize);
			int playerY = (int) Math.floor((client.positionY+20.0)/Blocks.tileSize);
			int rawclickedx = Integer.parseInt(msg.split(", ")[0]);
			int rawclickedy = Integer.parseInt(msg.split(", ")[1]);
			if (clickedx < playerX - 5 || clickedx > playerX + 5 || clickedy < playerY - 5 || clickedy > playerY + 5) {
				/*Too far away*/
				return;
			}
			if (Component.pveEnabled) {
				for (int i = 0; i < Component.entities.size(); i++) {
					MobEntity mob = Component.entities.get(i);
					// The click is compared with mob.x minus worldWidth / 2 * tileSize. With a
					// worldWidth of 1024 and a tileSize of 20 that is 10240, so a mob at x 10260
					// and width 20 covers clicks from 20 to 39.
					if (client.inUnderworld == mob.inUnderworld && rawclickedx >= (mob.x - ServerWorld.worldWidth/2*Blocks.tileSize) && rawclickedx < (mob.x - ServerWorld.worldWidth/2*Blocks.tileSize) + mob.width && rawclickedy >= mob.y && rawclickedy < mob.y + mob.height) {
						boolean eventCancelled = EventDispatcher.dispatchEntityDamage(mob.entityId, 1, EntityDamageEvent.DamageCause.PLAYER_ATTACK, client.username);
						if(!eventCancelled){
							// The reward is tested when health is exactly 1, before the decrement
							// further down. The hit that takes health from 1 to 0 is the one that
							// pays.
							if (mob.health == 1) {
								// nextInt(4) + 2 gives a raise of 2 to 5 for the kill, capped at
								// 500.
								int strengthDelta = new Random().nextInt(4) + 2;
								boolean eventCancelledStrength = EventDispatcher.dispatchStrengthChange(client.username, client.strength + strengthDelta);
								if(!eventCancelledStrength){
									client.strength += strengthDelta;
									if (client.strength > 500) {
										client.strength = 500;
									}
									Component.send("!~~Strength~~! " + client.strength, InetAddress.getByName(client.ip), client.port);
								}
								if (mob.bossType == Blocks.CORRUPTION_BOSS) {
									int[] reward = Blocks.LOOT_BASIC;
									// A roll from 0 to 39. Rolls 0 to 3 give LOOT_EMPTY (4 in 40),
									// rolls 4 to 9 give one other reward each (1 in 40 apiece),
									// and rolls 10 to 39 keep LOOT_BASIC (30 in 40).
									int roll = new Random().nextInt(40);
									if (roll == 0 || roll == 1 || roll == 2 || roll ==3) {
										reward = Blocks.LOOT_EMPTY;
									}
									else if (roll == 4) {
										reward = Blocks.LOOT_ORE;
									}
									else if (roll == 5) {
										reward = Blocks.LOOT_GEM;
									}
									else if (roll == 6) {
										reward = Blocks.LOOT_WEAPON;
									}
									else if (roll == 7) {
										reward = Blocks.LOOT_ARMOR;
									}
									else if (roll == 8) {
										reward = Blocks.LOOT_POTION;
									}
									else if (roll == 9) {
										reward = Blocks.LOOT_RARE;
									}

									boolean found = false;
									for (int j = 0; j < client.items.length; j++) {
										if (client.items[j].coords == reward) {
											found = true;
											client.itemCounts[j]++;
											break;
										}
									}
									if (!found) {
										for (int j = 0; j < client.items.length; j++) {
											if (client.items[j].coords == Blocks.AIR) {
												client.items[j].coords = reward;
												client.itemCounts[j] = 1;
												break;
											}
										}
									}
									// The inventory is resent only in the boss branch, because
									// only there did a slot change.
									String rewardMsg = "!~~Inventory~~! " + client.itemCounts[0];
									for (int j = 1; j < client.itemCounts.length; j++) {
										rewardMsg += ", " + client.itemCounts[j];
									}
									rewardMsg += "|" + Blocks.getTileName(client.items[0].coords);
									for (int j = 1; j < client.items.length; j++) {
										rewardMsg += ", " + Blocks.getTileName(client.items[j].coords);
									}
									Component.send(rewardMsg,InetAddress.getByName(client.ip), client.port);
								}
							}
							// lastAttacker and deathCause are set on every hit that is not
							// cancelled, not only on the kill.
							mob.lastAttacker = client.username;
							mob.deathCause = 0;
							// The guard keeps mob health at 0 or above. A hit on a mob already at
							// 0 still records the attacker.
							if (mob.health > 0) {
								mob.health--;
							}
						}
					}
				}
			}
			if (Component.pvpEnabled) {
				for (int i = 0; i < Component.players.size(); i++) {
					Client anotherPlayer = Component.players.get(i);
					if (!anotherPlayer.username.equalsIgnoreCase(client.username)) {
						if (client.inUnderworld == anotherPlayer.inUnderworld) {
							// Players use a fixed box of 20 by 40 pixels from positionX and
							// positionY, with no worldWidth shift, unlike mobs.
							if (rawclickedx >= anotherPlayer.positionX && rawclickedx < anotherPlayer.positionX + 20 && rawclickedy >= anotherPlayer.positionY && rawclickedy < anotherPlayer.positionY + 40) {
								boolean eventCancelled = EventDispatcher.dispatchPlayerDamage(anotherPlayer.username, 1, PlayerDamageEvent.DamageCause.PLAYER_ATTACK, 0, client.username);
								if(!eventCancelled){
									anotherPlayer.attackerName = client.username;
									anotherPlayer.lastMessage = client.username;
									anotherPlayer.targetId = 0;
									// The attacker's name is stored on the victim before
									// DeathHandler.hurt is called with a damage of 1.
									DeathHandler.hurt(1, Priority.highest, anotherPlayer);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			if (System.currentTimeMillis() - Component.lastErrorTime > 500) {
				Component.lastErrorTime = System.currentTimeMillis();
				Component.logger.logError("Couldn't process attack request:");
				e.printStackTrace();
			}
			return;
		}
	}

	/**
	 * Checks or creates the password of a client that is not yet authenticated. The sent text is
	 * hashed with md5Hex and compared with the stored hash, or inserted as a new row when no
	 * password exists. A client that is already authenticated only has its activity stamped.
	 */
	public static void handleAuthentication(String msg, Client client) {
		try {
			client.lastActivityTime=System.currentTimeMillis();
			if(!client.authenticated){
				boolean exists = false;
				// msg is replaced by its hex digest before anything else. A null result means
				// hashing failed, and it is answered with an error message in both branches.
				msg=md5Hex(msg);
				String password = "NonExist";
				try {
					password = Component.authDatabase.getPasswordFor(client.username);
				} catch (Exception e) {
				}
				// "NonExist" is the no-password marker. A lookup that throws also leaves it in
				// place, and the request then goes to the register branch.
				if (!password.equals("NonExist")) {
					exists = true;
				}
				if(exists){
					if(msg != null){
						// Plain string equality with the stored hash. A mismatch sends a message
						// and leaves the client unauthenticated, so it can try again.
						if (msg.equals(password)) {
							client.authenticated = true;
							Component.send("!~~Authed~~!", InetAddress.getByName(client.ip), client.port);
							Component.broadcast("!~~Msg~~! " + client.username + " logged in.");
							Component.logger.logInfo(client.username + " authenticated to the server (via Login)");
							EventDispatcher.dispatchLogin(client.username, false);
						}
						else{
							Component.message("Incorrect password entered!", client);
						}
					}
					else{
						Component.message("Something went wrong", client);
					}
				}
				else{
					try {
						if(msg != null){
							// The username and hash are bound as the two ? parameters. The
							// statement is also kept in Component.authStatement so the catch below
							// can close it after a failure.
							PreparedStatement insert = Component.authConnection.prepareStatement("INSERT INTO AUTHDATA (USERNAME,PASSWORD) VALUES (?, ?)");
							Component.authStatement = insert;
							insert.setString(1, client.username);
							insert.setString(2, msg);
							insert.executeUpdate();
							Component.authStatement.close();
							client.authenticated = true;
							Component.send("!~~Authed~~!", InetAddress.getByName(client.ip), client.port);
							Component.broadcast("!~~Msg~~! " + client.username + " logged in.");
							Component.logger.logInfo(client.username + " authenticated to the server (via Register)");
							EventDispatcher.dispatchLogin(client.username, true);
						}
						else{
							Component.message("Something went wrong!", client);
						}
					} catch (Exception e) {
						try { Component.authStatement.close(); } catch (Exception ignored) {}
						Component.message("Something went wrong!", client);
						Component.logger.logError("Registration task on " + client.username + " failed:");
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			if (System.currentTimeMillis() - Component.lastErrorTime > 500) {
				Component.lastErrorTime = System.currentTimeMillis();
				Component.logger.logError("Couldn't process authentication request:");
				e.printStackTrace();
			}
			return;
		}
	}
	


	/**
	 * Checks a requested pixel position "x, y" against a speed limit and against collisions along
	 * the way. It stores the target, or the last clear point before a collision, and sends a
	 * correction with updatePosition when the stored position differs from what the client asked
	 * for. Every request is offered to plugins as a move event, which can cancel it.
	 */
	public static void handleMovement(String message, Client sender) {
		try {
			sender.lastActivityTime = System.currentTimeMillis();
			long elapsed = System.currentTimeMillis() - sender.lastMovementTime;
			// Moves arriving within 100 ms of the last accepted one are dropped silently, so
			// lastMovementTime only advances on accepted requests and elapsed is always above 100 past
			// this point.
			if (elapsed > 100) {
				sender.lastMovementTime = System.currentTimeMillis();
			} else {
				return;
			}
			if (sender.authenticated) {
				// The allowed distance grows with the time since the last accepted move
				int maxvelocity = (int) Math.round(((float) elapsed / 6.25));
				// The limit is elapsed / 6.25, rounded and clamped to 16 to 160 pixels. 101 ms
				// gives 16, 200 ms gives 32, and anything from 1000 ms gives 160.
				if (maxvelocity < 16) {
					maxvelocity = 16;
				}
				if (maxvelocity > 160) {
					maxvelocity = 160;
				}
				int px = Integer.parseInt(message.split(", ")[0]), py = Integer
						.parseInt(message.split(", ")[1]);

				// Each axis is checked on its own, so a diagonal move may use the full limit on
				// both axes at once.
				if (sender.positionX - px <= maxvelocity
						&& sender.positionX - px >= -maxvelocity
						&& sender.positionY - py <= maxvelocity
						&& sender.positionY - py >= -maxvelocity) {
					boolean moveLeftBlocked = false;
					boolean moveRightBlocked = false;
					boolean moveUpBlocked = false;
					boolean moveDownBlocked = false;
					// These are old minus new, so a positive value means the target lies toward
					// smaller x or smaller y.
					int accumulatedPX = sender.positionX - px;
					int accumulatedPY = sender.positionY - py;
					int validatePX = sender.positionX;
					int validatePY = sender.positionY;
					// The path is sampled in maxvelocity steps starting at the old position. With
					// a limit of 32 and a move of 16 pixels, step i lies floor(0.5 * i) along, and
					// the last sample, i = 31, is at 15, not 16.
					for (int i = 0; i < maxvelocity; i++) {
						int ipx = sender.positionX
								- (int) ((float) (sender.positionX - px)
										/ maxvelocity * i);
						int ipy = sender.positionY
								- (int) ((float) (sender.positionY - py)
										/ maxvelocity * i);
						if (accumulatedPX != 0) {
							if (accumulatedPX >= 0) {
								// Positive accumulatedPX means the target is left of the current x;
								// the three probes at y+3, y+20 and y+37 sample the left edge
								// (x+3) of the hitbox.
								moveLeftBlocked = (Component.world.isBlockedAt(ipx
										+ 3
										+ (World.worldWidth / 2)
										* Blocks.tileSize, ipy + 3,
										sender.inUnderworld, sender)
										|| Component.world.isBlockedAt(ipx
												+ 3
												+ (World.worldWidth / 2)
												* Blocks.tileSize, ipy + 20,
												sender.inUnderworld, sender) || Component.world
										.isBlockedAt(ipx
												+ 3
												+ (World.worldWidth / 2)
												* Blocks.tileSize, ipy + 37,
												sender.inUnderworld, sender));
							} else {
								// Moving toward larger x probes the right edge at x + 17, at the
								// same three heights as the left side.
								moveRightBlocked = (Component.world.isBlockedAt(ipx
										+ 17
										+ (World.worldWidth / 2)
										* Blocks.tileSize, ipy + 3,
										sender.inUnderworld, sender)
										|| Component.world.isBlockedAt(ipx
												+ 17
												+ (World.worldWidth / 2)
												* Blocks.tileSize, ipy + 20,
												sender.inUnderworld, sender) || Component.world
										.isBlockedAt(ipx
												+ 17
												+ (World.worldWidth / 2)
												* Blocks.tileSize, ipy + 37,
												sender.inUnderworld, sender));
							}
						}
						if (accumulatedPY != 0) {
							if (accumulatedPY >= 0) {
								// Vertical moves probe the top row, y + 3, or the bottom row, y +
								// 37, at both x + 3 and x + 17, so a move is blocked if either
								// corner would enter a blocked cell.
								moveUpBlocked = (Component.world.isBlockedAt(
										ipx + 3
												+ (World.worldWidth / 2)
												* Blocks.tileSize, ipy + 3,
										sender.inUnderworld, sender) || Component.world
										.isBlockedAt(ipx
												+ 17
												+ (World.worldWidth / 2)
												* Blocks.tileSize, ipy + 3,
												sender.inUnderworld, sender));
							} else {
								moveDownBlocked = (Component.world.isBlockedAt(
										ipx + 3
												+ (World.worldWidth / 2)
												* Blocks.tileSize, ipy + 37,
												sender.inUnderworld, sender) || Component.world
										.isBlockedAt(ipx
												+ 17
												+ (World.worldWidth / 2)
												* Blocks.tileSize, ipy + 37,
												sender.inUnderworld, sender));
							}
						}
						// The block flags are not cleared between steps. The loop stops at the
						// first blocked sample, and the flags keep the result for the tests below.
						if (moveLeftBlocked || moveRightBlocked || moveUpBlocked
								|| moveDownBlocked) {
							break;
						}
						// validatePX and validatePY keep the last clear sample. A blocked move
						// ends there.
						validatePX = ipx;
						validatePY = ipy;
					}

					// Any actual movement clears inLava, unless touchedLava is set, in which case
					// touchedLava is consumed and inLava is set instead.
					if (accumulatedPX != 0 || accumulatedPY != 0) {
						if (sender.touchedLava) {
							sender.touchedLava = false;
							sender.inLava = true;
						} else {
							sender.inLava = false;
						}
					}

					// A clear path takes the exact requested target, not the last sample.
					if (!moveLeftBlocked && !moveRightBlocked && !moveUpBlocked
							&& !moveDownBlocked) {
						// The event uses tiles of 20 pixels with y flipped. px 400 and py 960 with
						// a worldHeight of 128 give (20.0, 80.0).
						if (!EventDispatcher.dispatchPlayerMove(sender.username, px / 20.0, World.worldHeight - py / 20.0)) {
							sender.positionX = px;
							sender.positionY = py;
						} else {
							// A cancelled move leaves the stored position unchanged and sends it
							// back to the client.
							Component.updatePosition(sender.positionX, sender.positionY, sender);
							return;
						}
					} else {
						if (!EventDispatcher.dispatchPlayerMove(sender.username, validatePX / 20.0, World.worldHeight - validatePY / 20.0)) {
							sender.positionX = validatePX;
							sender.positionY = validatePY;
							// A blocked move is cut short at the last clear sample, and the client
							// is told the corrected position.
							Component.updatePosition(validatePX, validatePY, sender);
						} else {
							Component.updatePosition(sender.positionX, sender.positionY, sender);
							return;
						}
					}

				} else {

					// Moved farther than allowed: send the player back, and warn above 160 pixels

					int oldPX = sender.positionX, oldPY = sender.positionY;

					// A move beyond the limit is always reset. It is logged only beyond 160
					// pixels, in tiles, with x negated so that a move toward larger x shows as
					// positive.
					if (sender.positionX - px > 160
							|| sender.positionX - px < -160
							|| sender.positionY - py > 160
							|| sender.positionY - py < -160) {
						Component.logger.logWarning(sender.username
								+ " moved at a high velocity ("
								+ (double) ((sender.positionX - px) * -1) / (Blocks.tileSize) + ","
								+ (double) (sender.positionY - py) / (Blocks.tileSize) + ")!");
					}

					Component.updatePosition(oldPX, oldPY, sender);
				}

			} else {
				// Unauthenticated players cannot move; any differing request is answered with their
				// stored position.
				int px = Integer.parseInt(message.split(", ")[0]), py = Integer
						.parseInt(message.split(", ")[1]);

				if (px != sender.positionX || py != sender.positionY) {
					Component.updatePosition(sender.positionX, sender.positionY, sender);
				}
			}
			
			
		} catch (Exception ex) {
			if (System.currentTimeMillis() - Component.lastLogTime > 500) {
				Component.lastLogTime = System.currentTimeMillis();
				Component.logger.logError("Couldn't process movement request:");
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Rebroadcasts a client's appearance under its name, at most once every 2.5 seconds. The seven
	 * comma-separated numbers are parsed as ints, so a value that is not a number throws and
	 * nothing is sent.
	 */
	public static void handleCharacterUpdate(String message, Client sender) {
		try {
			sender.lastActivityTime = System.currentTimeMillis();
			// The timestamp is set before parsing, so a malformed update still uses up the
			// 2.5-second window.
			if (System.currentTimeMillis() - sender.lastCharacterTime > 2500) {
				sender.lastCharacterTime = System.currentTimeMillis();
			} else {
				return;
			}
			// This message is split on "," without a space, unlike most other requests here.
			String[] vars = message.split(",");
			if (sender.authenticated) {
				int face = Integer.parseInt(vars[0]), eyes = Integer
						.parseInt(vars[1]), outfit = Integer.parseInt(vars[2]), fxPiece = Integer
						.parseInt(vars[3]), color = Integer.parseInt(vars[4]), bodyColor = Integer
						.parseInt(vars[5]), wing = Integer.parseInt(vars[6]);
				Component.broadcast("!~~Character~~! " + face + "," + eyes + ","
						+ outfit + "," + fxPiece + "," + color + "," + bodyColor
						+ "," + wing + ": " + sender.username);
			} else {
				// Unauthenticated players always broadcast this fixed appearance, ignoring the
				// values they sent.
				Component.broadcast("!~~Character~~! " + 0 + "," + 1
						+ "," + 0 + "," + 0 + ","
						+ 1 + "," + 2 + "," + 1
						+ ": " + sender.username);
			}

		} catch (Exception ex) {
			if (System.currentTimeMillis() - Component.lastLogTime > 500) {
				Component.lastLogTime = System.currentTimeMillis();
				Component.logger.logError("Couldn't process character update request:");
				ex.printStackTrace();
			}
		}
	}
	


    /**
     * Returns the text with every "!~~" removed, so the line that follows a sender's "!~~Msg~~!"
     * tag contains no further marker. Removal can join pieces into a new marker, so the loop
     * repeats.
     */
    private static String stripMarkers(String text) {
        String stripped = text;
        // "!!~~~~" loses its inner "!~~" on the first pass and becomes "!~~", which the second
        // pass then removes.
        while (stripped.contains("!~~")) {
            stripped = stripped.replace("!~~", "");
        }
        return stripped;
    }
    /**
     * Handles one chat line from a client. Plain text is broadcast with the sender's name, unless
     * a plugin chat event cancels it. Text starting with "/" is run as a command: built-in names
     * are checked first, then plugin commands. Most built-ins need admin; /help and /msg work for
     * anyone.
     */
    public static void handleChat(String chat, Client client) {
        try {
            client.lastActivityTime = System.currentTimeMillis();
            boolean allowed = false;
            String prefix = "";

            // chat is rate limited to one message every 500 ms per client
            try {
                // The gap must be strictly greater than 500 ms. The timestamp only moves on an
                // accepted line, so dropped lines do not push the window back. A client that is
                // not authenticated never gets a line through.
                if (client.authenticated && System.currentTimeMillis() - client.lastChatTime > 500L) {
                    client.lastChatTime = System.currentTimeMillis();
                    allowed = true;

                    if(client.admin == true) prefix = "{Admin} ";
                }
            } catch (Exception ex) {
                allowed = false;
            }

            if (allowed) {
                String text = chat;
                String name = client.username;

                if (!text.startsWith("/")) {
                    boolean cancelled;

                    // plugin event handlers return true to cancel the default action
                    if (!(cancelled = EventDispatcher.dispatchChat(name, text))) {
                        // Only the message text goes through stripMarkers. The name and the admin
                        // prefix are added as they are.
                        Component.broadcast("!~~Msg~~! " + prefix + name + ": " + stripMarkers(text));
                    }
                } else {
                    try {
                        Component.logger.logInfo(name + " performed the command: " + text);
                        // Arguments are split on single spaces, so a doubled space produces an
                        // empty argument and changes arg.length. "/tp  5 6" has four parts and
                        // gets the usage message.
                        String [ ] arg = text.split(" ");

                        try {
                            if (arg[0].equalsIgnoreCase("/settime")) {
                                if (client.admin) {
                                    if (arg.length == 2) {
                                        // Time is floored, so "/settime 1500.7" sets 1500.0. A
                                        // value that is not a number throws and ends in the
                                        // command error message.
                                        Component.time = Math.floor(Double.parseDouble(arg [1]));
                                        Component.message("Set time to " + Math.floor(Double.parseDouble(arg[1])), client);
                                        Component.logger.logInfo("The world time was set to a Tick count of " + Math.floor(Double.parseDouble(arg[1])));
                                    } else {
                                        Component.message("Please use the command as /settime <Time In Ticks>", client);
                                    }
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg[0].equalsIgnoreCase("/setweather")) {
                                if (client.admin) {
                                    if (arg.length == 2) {
                                        if (arg[1].equals("rain")) {
                                            // weatherTimer is reset before the event fires. A
                                            // cancelled change keeps the current weather, but the
                                            // timer stays reset.
                                            Component.weatherTimer = 0;

                                            boolean cancelled;
                                            if (!(cancelled = EventDispatcher.dispatchWeatherChange(true))) {
                                                // Rain gets a weatherChange of 10000 to 24999, and
                                                // clear weather 80000 to 179999.
                                                Component.weatherChange = 10000 + new Random().nextInt(15000);
                                                Component.raining = true;
                                                Component.message("Set Weather to Rain", client);
                                                Component.logger.logInfo("The world weather was set to Rain");
                                            }
                                        } else if (arg[1].equals("clear")) {
                                            Component.weatherTimer = 0;

                                            boolean cancelled;
                                            if (!(cancelled = EventDispatcher.dispatchWeatherChange(false))) {
                                                Component.weatherChange = 80000 + new Random().nextInt(100000);
                                                Component.raining = false;
                                                Component.message("Set Weather to Clear", client);
                                                Component.logger.logInfo("The world weather was set to Clear");
                                            }
                                        } else {
                                            Component.message("Please use the command as /setweather <rain/clear>", client);
                                        }
                                    } else {
                                        Component.message("Please use the command as /setweather <rain/clear>", client);
                                    }
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg[0].equalsIgnoreCase("/tp")) {
                                if (client.admin) {
                                    if (arg.length == 3) {
                                        double targetX = Double.parseDouble(arg[1]);
                                        // Only X is range-checked, between -50000000 and 50000000
                                        // exclusive; Y is taken as given. The move is only flagged
                                        // through commandTeleport and its X and Y here.
                                        if (Double.parseDouble(arg [1]) > -50000000 && Double.parseDouble(arg [1]) < 50000000) {
                                            client.commandTeleport = true;
                                            client.commandTeleportX = targetX;
                                            client.commandTeleportY = Double.parseDouble(arg [2]);
                                        } else {
                                            Component.message("Invalid Position", client);
                                            Component.logger.logInfo("Invalid position was entered");
                                        }
                                    } else {
                                        Component.message("Please use the command as /tp <X> <Y>", client);
                                    }
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg[0].equalsIgnoreCase("/fly")) {
                                if (client.admin) {
                                    Component.message("Fly mode has been toggled", client);
                                    Component.send("!~~Fly~~!", InetAddress.getByName(client.ip), client.port);
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg[0].equalsIgnoreCase("/sethealth")) {
                                if (client.admin) {
                                    if (arg.length == 2) {
                                        // Health is truncated to an int and is not clamped here.
                                        // setPlayerHealth, by contrast, keeps it within 0 to 100.
                                        client.health = (int) Double.parseDouble(arg[1]);
                                        Component.send("!~~HealthSet~~! " + client.health, InetAddress.getByName(client.ip), client.port);
                                        Component.message("Your health has been set to " + (int) Double.parseDouble(arg[1]), client);
                                    } else {
                                        Component.message("Please use the command as /sethealth <Health>", client);
                                    }
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg[0].equalsIgnoreCase("/seed")) {
                                if (client.admin) {
                                    Component.message("Seed: " + ServerWorld.seed, client);
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg [0].equalsIgnoreCase("/stats")) {
                                if (client.admin) {
                                    Runtime runtime = Runtime.getRuntime();
                                    DecimalFormat format = new DecimalFormat("#,###");
                                    // Used memory is total minus free, shown in MiB against the
                                    // maximum heap.
                                    Component.message("Memory Usage: " + (int) ((runtime.totalMemory() - runtime.freeMemory()) / (1024L * 1024L)) + "/" + (int) (runtime.maxMemory() / (1024L * 1024L)) + " MB", client);
                                    Component.message("Send: " + Component.sendRate + " P/S", client);
                                    Component.message("Recieve: " + Component.receiveRate + " P/S", client);
                                    String tps = String.format("%.2f", Component.tps);
                                    Component.message("Uptime: " + Component.formatUptime(System.currentTimeMillis() - Component.startTime), client);
                                    Component.message("Ticks per Second: " + tps, client);
                                    Component.message("Players Connected: " + format.format(Component.players.size()) + "/" + Component.maxPlayers, client);
                                    Component.message("Bans: " + Component.countBans(), client);
                                    if (Component.whitelistEnabled) Component.message("Whitelisted Players: " + Component.countWhitelisted(), client);
                                    Component.message("Unique Players: " + Component.countPlayerFiles(new File("./Players")), client);
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg [0].equalsIgnoreCase("/help")) {
                                if (arg.length < 2) {
                                    if (client.admin) {
                                        // The built-in names come first. Plugin commands are
                                        // appended while the whole line stays under 220
                                        // characters. After the first command that does not fit,
                                        // every later one is counted as hidden, even a short one.
                                        String list = "/tp, /sethealth, /settime, /setweather, /fly, /seed, /help, /stats, /kick, /ban, /unban, /whitelist, /unwhitelist, /admin, /unadmin, /broadcast, /stop, /msg, /plugins";
                                        int hiddenCount = 0;
                                        boolean overflow = false;

                                        for (int x1 = 0; x1 < Component.pluginManager.commands.size(); x1++) {
                                            String entry = ", " + "/" + Component.pluginManager.commands.get(x1).name;

                                            if ((list + entry).length() < 220 && !overflow) {
                                                list += entry;
                                            } else {
                                                overflow = true;
                                                hiddenCount++;
                                            }
                                        }

                                        if (overflow) {
                                            list += ", and " + hiddenCount + " more...";
                                        }

                                        Component.message(list, client);
                                    } else {
                                        // Non-admins see /help and /msg plus the plugin commands
                                        // not marked adminOnly, under the same 220-character rule.
                                        String list = "/help, /msg";
                                        int hiddenCount = 0;
                                        boolean overflow = false;

                                        for (int x1 = 0; x1 < Component.pluginManager.commands.size(); x1++) {
                                            if (!Component.pluginManager.commands.get(x1).adminOnly) {
                                                String entry = ", " + "/" + Component.pluginManager.commands.get(x1).name;

                                                if ((list + entry).length() < 220 && !overflow) {
                                                    list += entry;
                                                } else {
                                                    overflow = true;
                                                    hiddenCount++;
                                                }
                                            }
                                        }

                                        if (overflow) {
                                            list += ", and " + hiddenCount + " more...";
                                        }

                                        Component.message(list, client);
                                    }
                                } else {
                                    // The words after /help are joined with single spaces into a
                                    // plugin name that is matched ignoring case. "/help my plugin"
                                    // looks for "my plugin".
                                    String pluginName = "";
                                    for (int m = 1; m < arg.length; m++) {
                                        pluginName += arg[m];
                                        if (m != arg.length - 1) pluginName += " ";
                                    }

                                    LoadedPlugin plugin = null;
                                    for (int m = 0; m < Component.pluginManager.plugins.size(); m++) {
                                        if (Component.pluginManager.plugins.get(m).name.equalsIgnoreCase(pluginName)) {
                                            plugin = Component.pluginManager.plugins.get(m);
                                            break;
                                        }
                                    }

                                    if (plugin != null) {
                                        if (plugin.enabled) {
                                            boolean found = false;
                                            boolean overflow = false;
                                            int hiddenCount = 0;
                                            String list = "";
                                            for (int x1 = 0; x1 < Component.pluginManager.commands.size(); x1++) {
                                                RegisteredCommand command = Component.pluginManager.commands.get(x1);

                                                // A command belongs to the plugin when its plugin
                                                // field is the same instance object. Admin-only
                                                // commands are left out for non-admins.
                                                if (command.plugin == plugin.instance) {
                                                    if (command.adminOnly && !client.admin) continue;

                                                    found = true;

                                                    // The first command starts the list with no length
                                                    // test, so even a very long first name is shown.
                                                    if (list.isEmpty()) {
                                                        list = "/" + command.name;
                                                    } else {
                                                        String entry = ", " + "/" + command.name;

                                                        if ((list + entry).length() < 220 && !overflow) {
                                                            list += entry;
                                                        } else {
                                                            overflow = true;
                                                            hiddenCount++;
                                                        }
                                                    }
                                                }
                                            }

                                            if (overflow) {
                                                list += ", and " + hiddenCount + " more...";
                                            }

                                            if (found) {
                                                Component.message(list, client);
                                            } else {
                                                Component.message("No commands found for this plugin", client);
                                            }
                                        } else {
                                            Component.message("This plugin is not enabled", client);
                                        }
                                    } else {
                                        Component.message("This plugin is not loaded", client);
                                    }
                                }
                            } else if (arg [0].equalsIgnoreCase("/kick")) {
                                if (client.admin) {
                                    // /kick needs at least one reason word. Every word from the
                                    // third on is joined with spaces into the reason.
                                    if (arg.length >= 3) {
                                        String reason = "";
                                        for (int m = 2; m < arg.length; m++) {
                                            reason += arg[m];
                                            if (m != arg.length - 1) reason += " ";
                                        }
                                        Component.kick(arg[1], false, client, reason);
                                    } else {
                                        Component.message("Please use the command as /kick <name> <reason>", client);
                                    }
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg [0].equalsIgnoreCase("/ban")) {
                                if (client.admin) {
                                    if (arg.length == 2) {
                                        Component.ban(arg[1], false, client);
                                    } else {
                                        Component.message("Please use the command as /ban <name>", client);
                                    }
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg [0].equalsIgnoreCase("/unban")) {
                                if (client.admin) {
                                    if (arg.length == 2) {
                                        Component.unban(arg[1], false, client);
                                    } else {
                                        Component.message("Please use the command as /unban <name>", client);
                                    }
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg [0].equalsIgnoreCase("/whitelist")) {
                                if (client.admin) {
                                    if (arg.length == 2) {
                                        Component.whitelist(arg[1], false, client);
                                    } else {
                                        Component.message("Please use the command as /whitelist <name>", client);
                                    }
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg [0].equalsIgnoreCase("/unwhitelist")) {
                                if (client.admin) {
                                    if (arg.length == 2) {
                                        Component.unwhitelist(arg[1], false, client);
                                    } else {
                                        Component.message("Please use the command as /unwhitelist <name>", client);
                                    }
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg [0].equalsIgnoreCase("/admin")) {
                                if (client.admin) {
                                    if (arg.length == 2) {
                                        Component.admin(arg[1], false, client);
                                    } else {
                                        Component.message("Please use the command as /admin <name>", client);
                                    }
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg [0].equalsIgnoreCase("/unadmin")) {
                                if (client.admin) {
                                    if (arg.length == 2) {
                                        Component.unadmin(arg[1], false, client);
                                    } else {
                                        Component.message("Please use the command as /unadmin <name>", client);
                                    }
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg[0].equalsIgnoreCase("/broadcast")) {
                                if (client.admin) {
                                    if (arg.length >= 2) {
                                        String broadcast = "";

                                        for (int m = 1; m < arg.length; m++) {
                                            broadcast += arg[m];
                                            if (m != arg.length - 1) broadcast += " ";
                                        }

                                        boolean cancelled;
                                        // Every "!" is removed before both the event and the
                                        // broadcast, so "Hi!" is sent as "Hi", and the plugin sees
                                        // the same stripped text.
                                        if (!(cancelled = EventDispatcher.dispatchBroadcast(broadcast.replaceAll("!", "")))) {
                                            Component.broadcast("!~~Msg~~! (Broadcast) " + broadcast.replaceAll("!", ""));
                                        }
                                    } else {
                                        Component.message("Please use the command as /broadcast <message>", client);
                                    }
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg[0].equalsIgnoreCase("/stop")) {
                                if (client.admin) {
                                    Component.message("Requesting the server to shutdown", client);
                                    // Only sets stopRequested. The actual shutdown happens where
                                    // that flag is read.
                                    Component.stopRequested = true;
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else if (arg[0].equalsIgnoreCase("/msg")) {
                                if (arg.length >= 3) {
                                    String target = arg[1];
                                    String privateMessage = "";

                                    for (int x1 = 2; x1 < arg.length; x1++) {
                                        privateMessage += arg[x1];
                                        if (x1 != arg.length - 1) privateMessage += " ";
                                    }

                                    boolean delivered = false;
                                    // The first online player whose name matches, ignoring case,
                                    // gets the message. The sender's copy uses that player's
                                    // stored spelling.
                                    for (int x1 = 0; x1 < Component.players.size(); x1++) {
                                        Client c = Component.players.get(x1);
                                        if (c.username.equalsIgnoreCase(target)) {
                                            delivered = true;

                                            Component.message("You -> " + c.username + ": " + stripMarkers(privateMessage), client);
                                            Component.message(client.username + " -> You: " + stripMarkers(privateMessage), c);
                                            break;
                                        }
                                    }

                                    if (!delivered) {
                                        Component.message("This player is not online", client);
                                    }
                                } else {
                                    Component.message("Please use the command as /msg <name> <message>", client);
                                }
                            } else if (arg[0].equalsIgnoreCase("/plugins")) {
                                if (client.admin) {
                                    if (!Component.pluginManager.plugins.isEmpty()) {
                                        String list = "Plugins (" + Component.pluginManager.plugins.size() + "): ";
                                        int hiddenCount = 0;
                                        boolean overflow = false;
                                        int disabledCount = 0;

                                        for (int x1 = 0; x1 < Component.pluginManager.plugins.size(); x1++) {
                                            LoadedPlugin plugin = Component.pluginManager.plugins.get(x1);
                                            String entry;

                                            if (!plugin.enabled) {
                                                disabledCount++;
                                                entry = "[!] ";
                                            } else {
                                                entry = "";
                                            }

                                            entry += plugin.name + ", ";

                                            // Entries end with ", " and are kept while the line
                                            // stays under 222 characters. Unlike /help, later
                                            // entries are still tested after one fails, so a short
                                            // name after a long one can still be listed. Disabled
                                            // plugins carry a "[!]" prefix.
                                            if ((list + entry).length() < 222) {
                                                list += entry;
                                            } else {
                                                overflow = true;
                                                hiddenCount++;
                                            }
                                        }

                                        if (overflow) {
                                            // With overflow the trailing ", " stays before "and N
                                            // more...". Without overflow it is handed to
                                            // removeTrailing.
                                            list += "and " + hiddenCount + " more...";
                                        } else {
                                            list = Component.removeTrailing(list, ", ");
                                        }

                                        Component.message(list, client);

                                        if (disabledCount != 0) Component.message(disabledCount + " plugin(s) are not enabled (with \"[!]\")", client);
                                    } else {
                                        Component.message("No plugins are loaded", client);
                                    }
                                } else {
                                    Component.message("You don't have permission to use this command", client);
                                }
                            } else {
                                boolean handled = false;

                                // Any command that is not built in goes to the plugin commands.
                                // The first whose "/" + name matches, ignoring case, runs with the
                                // remaining words as its arguments.
                                for (int x1 = 0; x1 < Component.pluginManager.commands.size(); x1++) {
                                    RegisteredCommand command = Component.pluginManager.commands.get(x1);

                                    if (arg[0].equalsIgnoreCase("/" + command.name)) {
                                        handled = true;
                                        Component.pluginManager.runCommand(command, Arrays.copyOfRange(arg, 1, arg.length), client);
                                        break;
                                    }
                                }

                                if (!handled) {
                                    Component.message("Unknown command, /help for commands", client);
                                }
                            }
                        } catch (Exception ex) {
                            // A failure inside a command, such as "/settime abc", tells the sender
                            // and logs the stack trace. The chat handler itself goes on normally.
                            Component.message("An internal error occurred while trying to perform the command", client);
                            Component.logger.logError("An internal error occurred while performing command:");
                            ex.printStackTrace();
                        }
                    } catch (Exception ignored) {}
                }
            }
        } catch (Exception ex) {
            if (System.currentTimeMillis() - Component.lastErrorTime > 500L) {
                Component.lastErrorTime = System.currentTimeMillis();
                Component.logger.logError("Couldn't process chat request:");
                ex.printStackTrace();
            }
        }
    }

	

	/**
	 * Removes a player that asked to leave, but only if this exact object is in players. It fires
	 * the leave event, saves data, removes the player, updates the GUI and the broadcast player
	 * list, and adds the session minutes to playTime.
	 */
	public static void handleQuit(Client player) {
		try {
			player.lastActivityTime = System.currentTimeMillis();
			
			// Check if the sender is a connected player
			boolean isRegistered = false;
			// Membership is tested with ==, so another Client with the same name does not count
			// and the quit is ignored.
			for (int h=0; h<Component.players.size(); h++) {
				if (Component.players.get(h) == player) {
					isRegistered = true;
				}
			}
			
			if (isRegistered == true) {			
				// leaving is set first; kick and transfer throw for a player already marked as
				// leaving.
				player.leaving = true;
				
				EventDispatcher.dispatchLeave(player.username, false, "Disconnected");
				Logger.logInfo(player.username + " quit the server: " + "Disconnected");
				Component.broadcast("!~~Msg~~! " + player.username + " left the server!");
				
				// Get time spent playing this session
				double timeSpent = (System.currentTimeMillis() - player.connectTime)/60000.0;
				
				Component.savePlayerData(player.username, false);
				Component.players.remove(player);
				
				// Process player tasks
				DecimalFormat df = new DecimalFormat("#,###");
				if (Component.headless == false) {
					Component.playersLabel.setText("Players Connected: " + df.format(Component.players.size()) + "/" + Component.maxPlayers);
				}
				Component.refreshPlayerList();
				
				String playerList = "!~~PlayerList~~! ";
				for (int i=0; i<Component.players.size(); i++) {
			playerList += Component.players.get(i).username + ", ";
				}
				
				playerList = Component.removeTrailing(playerList, ", ");
				Component.broadcast(playerList);
				
				// playTime collects minutes, so a session of 90 seconds adds 1.5. saveInventories
				// and savePlayer move connectTime forward after adding their share, so a span is
				// not counted twice.
				Component.playTime += timeSpent;
				Component.saveAnalytics();
			}
		} catch (Exception ex) {
			if (System.currentTimeMillis() - Component.lastErrorTime > 500) {
			Component.lastErrorTime = System.currentTimeMillis();
				Logger.logError("Couldn't process quit request:");
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends three kinds of stats to a client that is both authenticated and an admin: the totals,
	 * then four weeks of daily joins, then four weeks of daily new players, oldest week first.
	 * Anyone else gets no reply.
	 */
	public static void handleAnalytics(Client player) {
		try {
			player.lastActivityTime = System.currentTimeMillis();
			
			// Check if the sender is identified
			boolean isRegistered = (player.authenticated && player.admin);
			if (isRegistered == true) {
				// Send general stats
				String generalStats = "!~~Analytics1~~! "; 
				generalStats += Component.joinCount + ", ";
				// The totals are the all-time joins, playTime floored to whole minutes, and the
				// number of saved player files.
				generalStats += (int) Math.floor(Component.playTime) + ", ";
				generalStats += Component.countPlayerFiles(new File("./Players"));
				Component.send(generalStats, InetAddress.getByName(player.ip), player.port);
				
				// Send weekly player changes
				for (int m=3; m>=0; m--) {
					String weeklyChanges = "!~~Analytics2~~! " + m + ": ";
					for (int i=6; i>=0; i--) {
						int ds = (int)(System.currentTimeMillis()/86400000) - ((i) + (m * 7));
						
						int change = 0;
						// If several entries share a day, the last one wins; a day with no entry
						// sends 0.
						for (int l=0; l<Component.joinChart.size(); l++) {
							int[] act = Component.joinChart.get(l);
							if (ds == act[0]) {
								change = act[1];
							}
						}
						
						weeklyChanges += ds + "," + change + ",";
					}
					// Removes the final comma, so each week reads "m: " followed by 14 numbers, a
					// day and a count for each of 7 days.
					if (weeklyChanges.length()-1 >= 0) {
						weeklyChanges = weeklyChanges.substring(0,weeklyChanges.length()-1);
					}
					Component.send(weeklyChanges, InetAddress.getByName(player.ip), player.port);
				}
				
				// Send weekly new players
				for (int m=3; m>=0; m--) {
					String newPlayers = "!~~Analytics3~~! " + m + ": ";
					for (int i=6; i>=0; i--) {
						int ds = (int)(System.currentTimeMillis()/86400000) - ((i) + (m * 7));
						
						int change = 0;
						for (int l=0; l<Component.uniqueChart.size(); l++) {
							int[] act = Component.uniqueChart.get(l);
							if (ds == act[0]) {
								change = act[1];
							}
						}
						
						newPlayers += ds + "," + change + ",";
					}
					if (newPlayers.length()-1 >= 0) {
						newPlayers = newPlayers.substring(0,newPlayers.length()-1);
					}
					Component.send(newPlayers, InetAddress.getByName(player.ip), player.port);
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
	 * Sends one strip of 16 columns to the player, one message per column. Each message encodes
	 * every row as one character per cell kind and ends with the column's biome value. A strip is
	 * served only when it is within two of the strips under the player's left and right edges.
	 */
	public static void sendChunkStrip(String msg, Client player) {
		try {
			player.lastActivityTime = System.currentTimeMillis();
			
			// Get if player on surface or underworld
			boolean underWorld = player.inUnderworld;
			
			// Get chunk number
			int stripToLoad = Integer.parseInt(msg);
			
			// Check if it's valid (adjacent to player chunk or a strip next to) and doesn't cause a crash
			int lowBound = (int) Math.floor(Math.floor((player.positionX - 20) / (16.0 * Tiles.size)));
			// The two bounds are the strips under positionX - 20 and positionX + 20, each strip
			// being 16 * Tiles.size pixels wide. With a size of 20, a strip is 320 pixels, and
			// positionX 330 gives strips 0 and 1, so strips -2 to 3 are served.
			int highBound = (int) Math.floor(Math.floor((player.positionX + 20) / (16.0 * Tiles.size)));
			if (stripToLoad == lowBound + 2 || stripToLoad == lowBound + 1 || stripToLoad == lowBound || stripToLoad == lowBound - 1 || stripToLoad == lowBound - 2 ||
					stripToLoad == highBound + 2 || stripToLoad == highBound + 1 || stripToLoad == highBound || stripToLoad == highBound - 1 || stripToLoad == highBound - 2) {
				// Strips -32 to 31 map to array columns (strip + 32) << 4, that is (strip + 32) *
				// 16. Strip -32 covers columns 0 to 15, and strip 0 covers columns 512 to 527.
				if (stripToLoad >= -32 && stripToLoad < 32) {
					for (int k=((stripToLoad + 32) << 4); k<((stripToLoad + 32) << 4) + 16; k++) {
						// The column label sent is k - worldWidth / 2, the same column numbering
						// the block messages use.
						String msgToSend = "!~~ChunkStrip~~! " + (k - World.worldWidth / 2) + ", " + underWorld + ": ";
						
						// Surface
						if (underWorld == false) {
							// Strip message
							for (int m=0; m<Component.world.overworldCells[0].length; m++) {
								// Kinds are matched by reference against the Tiles TYPE arrays in
								// a fixed order. A cell that matches none is sent as "Z".
								if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_0) {
									msgToSend += "0";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_1) {
									msgToSend += "1";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_2) {
									msgToSend += "2";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_3) {
									msgToSend += "3";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_4) {
									msgToSend += "4";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_5) {
									msgToSend += "5";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_6) {
									msgToSend += "6";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_7) {
									msgToSend += "7";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_8) {
									msgToSend += "8";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_9) {
									msgToSend += "9";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_A) {
									msgToSend += "A";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_B) {
									msgToSend += "B";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_C) {
									msgToSend += "C";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_D) {
									msgToSend += "D";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_E) {
									msgToSend += "E";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_F) {
									msgToSend += "F";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_G) {
									msgToSend += "G";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_H) {
									msgToSend += "H";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_I) {
									msgToSend += "I";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_J) {
									msgToSend += "J";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_K) {
									msgToSend += "K";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_L) {
									msgToSend += "L";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_M) {
									msgToSend += "M";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_N) {
									msgToSend += "N";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_O) {
									msgToSend += "O";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_P) {
									msgToSend += "P";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_Q) {
									msgToSend += "Q";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_R) {
									msgToSend += "R";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_S) {
									msgToSend += "S";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_T) {
									msgToSend += "T";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_U) {
									msgToSend += "U";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_V) {
									msgToSend += "V";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_W) {
									msgToSend += "W";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_X) {
									msgToSend += "X";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_Y) {
									msgToSend += "Y";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_a) {
									msgToSend += "a";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_b) {
									msgToSend += "b";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_c) {
									msgToSend += "c";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_d) {
									msgToSend += "d";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_e) {
									msgToSend += "e";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_f) {
									msgToSend += "f";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_g) {
									msgToSend += "g";
								}
								else if (Component.world.overworldCells[k][m].coords == Tiles.TYPE_h) {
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
							for (int m=0; m<Component.world.endCells[0].length; m++) {
								if (Component.world.endCells[k][m].coords == Tiles.TYPE_0) {
									msgToSend += "0";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_1) {
									msgToSend += "1";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_2) {
									msgToSend += "2";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_3) {
									msgToSend += "3";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_4) {
									msgToSend += "4";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_5) {
									msgToSend += "5";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_6) {
									msgToSend += "6";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_7) {
									msgToSend += "7";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_8) {
									msgToSend += "8";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_9) {
									msgToSend += "9";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_A) {
									msgToSend += "A";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_B) {
									msgToSend += "B";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_C) {
									msgToSend += "C";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_D) {
									msgToSend += "D";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_E) {
									msgToSend += "E";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_F) {
									msgToSend += "F";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_G) {
									msgToSend += "G";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_H) {
									msgToSend += "H";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_I) {
									msgToSend += "I";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_J) {
									msgToSend += "J";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_K) {
									msgToSend += "K";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_L) {
									msgToSend += "L";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_M) {
									msgToSend += "M";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_N) {
									msgToSend += "N";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_O) {
									msgToSend += "O";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_P) {
									msgToSend += "P";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_Q) {
									msgToSend += "Q";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_R) {
									msgToSend += "R";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_S) {
									msgToSend += "S";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_T) {
									msgToSend += "T";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_U) {
									msgToSend += "U";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_V) {
									msgToSend += "V";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_W) {
									msgToSend += "W";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_X) {
									msgToSend += "X";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_Y) {
									msgToSend += "Y";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_a) {
									msgToSend += "a";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_b) {
									msgToSend += "b";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_c) {
									msgToSend += "c";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_d) {
									msgToSend += "d";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_e) {
									msgToSend += "e";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_f) {
									msgToSend += "f";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_g) {
									msgToSend += "g";
								}
								else if (Component.world.endCells[k][m].coords == Tiles.TYPE_h) {
									msgToSend += "h";
								}
								else {
									msgToSend += "Z";
								}
							}
						}
						
						// Light message
						if (underWorld == false) {
							// The column's overworldBiomes value is appended as text after the row
							// characters, with no separator.
							msgToSend += String.valueOf(Component.world.overworldBiomes[k]);
						}
						else {
							msgToSend += String.valueOf(Component.world.endBiomes[k]);
						}
						
						Component.send(msgToSend, InetAddress.getByName(player.ip), player.port);
					}
				}
				else {
					// A strip near the player but outside -32 to 31 gets filler columns. k is used
					// only for the label here, so no array index goes out of range.
					for (int k=((stripToLoad + 32) << 4); k<((stripToLoad + 32) << 4) + 16; k++) {
						String msgToSend = "!~~ChunkStrip~~! " + (k - World.worldWidth / 2) + ", " + underWorld + ": ";
						
						// Loading a blank strip
						if (underWorld == false) {
							// Strip message
							for (int m=0; m<Component.world.endCells[0].length; m++) {
								// Rows 0-58 are sent as Z, rows 59-95 as 7, row 96 as 2, the last
								// row (World.worldHeight - 1) as I, and the rest as 0; the
								// last-row test only matches if the array height equals
								// World.worldHeight.
								if (m > 95) {
									if (m == 96) {
										msgToSend += "2";
									}
									else if (m == World.worldHeight - 1) {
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
							// In the underworld the filler column is all "Z", one per row.
							for (int m=0; m<Component.world.endCells[0].length; m++) {
								msgToSend += "Z";
							}
						}
						
						// Light message
						if (underWorld == false) {
							// The filler's trailing value is fixed: "4" in the overworld and "3"
							// in the underworld.
							msgToSend += "4";
						}
						else {
							msgToSend += "3";
						}
						
						Component.send(msgToSend, InetAddress.getByName(player.ip), player.port);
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
	String title = "";


	int amount = 0;
	String extra = "";

	/**
	 * Returns the player a hostile mob is targeting, found through its targetName, or null when
	 * that name is empty. Ids are searched in entities order and the first match decides. A
	 * passive mob, or an id not found, throws IllegalStateException.
	 */
	public static Player getPlayerByEntityId(int id) {
		for (int i = 0; i < Component.entities.size(); i++) {
			MobEntity e = Component.entities.get(i);
			if (id == e.entityId) {
				// Only HOSTILE_MOB and HOSTILE_BOSS types can have a target. Any other type throws
				// even when targetName is set.
				if (e.bossType == Blocks.HOSTILE_MOB || e.bossType == Blocks.HOSTILE_BOSS) {
					if (!e.targetName.isEmpty()) {
						return Players.getPlayer(e.targetName);
					} else {
						return null;
					}
				} else {
					throw new IllegalStateException("Cannot get target from entity as this type is passive");
				}
			}
		}
		throw new IllegalStateException("Cannot get target from entity as they are not alive");
	}

	/**
	 * Wraps every mob whose inUnderworld equals onEnd through Entities.getEntity, in the order of
	 * Component.entities. With no such mob it returns an empty list.
	 */
	public static ArrayList<Entity> getEntities(boolean onEnd) {
		ArrayList<Entity> all = new ArrayList<Entity>();
		for (int i = 0; i < Component.entities.size(); i++) {
			MobEntity e = Component.entities.get(i);
			if (e.inUnderworld == onEnd) {
				all.add(Entities.getEntity(e.entityId));
			}
		}
		return all;
	}

	/**
	 * Sets or clears a sign's text using plugin coordinates, where y counts up from the bottom.
	 * Every stored entry for the cell is removed, and then a non-empty text is added, so an empty
	 * text only clears. Out-of-range positions and cells that are not signs throw
	 * IllegalArgumentException.
	 */
	public static void setSignText(int x, int y, boolean onEnd, String text) {
		if (y < 0 || y >= ServerWorld.worldHeight) {
			throw new IllegalArgumentException("Position is outside world bounds");
		}
		if (x + ServerWorld.worldWidth / 2 < 0 || x + ServerWorld.worldWidth / 2 >= ServerWorld.worldWidth) {
			throw new IllegalArgumentException("Cannot set sign text in the non-buildable area");
		}
		int[] data;
		if (!onEnd) {
			// The row is worldHeight - y - 1. With a worldHeight of 128, y 0 is row 127, and its
			// key stores 127 - 39 = 88.
			data = Component.world.overworldCells[x + ServerWorld.worldWidth / 2][ServerWorld.worldHeight - y - 1].coords;
		} else {
			data = Component.world.endCells[x + ServerWorld.worldWidth / 2][ServerWorld.worldHeight - y - 1].coords;
		}
		if (data == Blocks.SIGN) {
			// Sign entries are stored as "column, row - 39, dimension: text"
			try {
				for (int i = 0; i < ServerWorld.signs.size(); i++) {
					if (ServerWorld.signs
							.get(i).startsWith(x + ServerWorld.worldWidth / 2 + ", "
									+ (ServerWorld.worldHeight - 1 - y - 39) + ", " + onEnd + ":")) {
						// Every entry for this cell is removed; stepping back after a remove keeps the
						// entry that moved into index i from being skipped.
						ServerWorld.signs.remove(i);
						i--;
					}
				}
			} catch (Exception e) {
				Component.logger.logWarning("Cannot remove sign data from cache");
			}
			if (!text.isEmpty()) {
				ServerWorld.signs.add(x + ServerWorld.worldWidth / 2 + ", "
						+ (ServerWorld.worldHeight - 1 - y - 39) + ", " + onEnd + ": " + text);
			}
		} else {
			throw new IllegalArgumentException("Cannot set sign text for a non-sign block");
		}
	}

	/**
	 * Returns the first stored text for the sign at plugin x, y, or "" when none is stored. It
	 * uses the same row flip as setSignText and throws under the same conditions.
	 */
	public static String getSignText(int x, int y, boolean onEnd) {
		if (y < 0 || y >= ServerWorld.worldHeight) {
			throw new IllegalArgumentException("Position is outside world bounds");
		}
		if (x + ServerWorld.worldWidth / 2 < 0 || x + ServerWorld.worldWidth / 2 >= ServerWorld.worldWidth) {
			throw new IllegalArgumentException("Cannot get sign text in the non-buildable area");
		}
		int[] data;
		if (!onEnd) {
			data = Component.world.overworldCells[x + ServerWorld.worldWidth / 2][ServerWorld.worldHeight - y - 1].coords;
		} else {
			data = Component.world.endCells[x + ServerWorld.worldWidth / 2][ServerWorld.worldHeight - y - 1].coords;
		}
		if (data == Blocks.SIGN) {
			for (int i = 0; i < ServerWorld.signs.size(); i++) {
				try {
					String str = ServerWorld.signs.get(i);
					String[] metaSplit = str.split(": ");
					String[] pos = metaSplit[0].split(", ");
					// The row matches when it equals the stored value plus 39, so a key of 88
					// matches row 127. Malformed entries are skipped by the catch below.
					if (x + ServerWorld.worldWidth / 2 == Integer.parseInt(pos[0])
							&& ServerWorld.worldHeight - y - 1 == Integer.parseInt(pos[1]) + 39
							&& onEnd == Boolean.parseBoolean(pos[2])) {
						// Only the second piece of split(": ") is returned, so stored text
						// containing ": " comes back cut at that point.
						return metaSplit[1];
					}
				} catch (Exception e) {
				}
			}
			return "";
		} else {
			throw new IllegalArgumentException("Cannot get sign text for a non-sign block");
		}
	}

	/**
	 * Saves the world, then each online player's data. Each player's minutes since connectTime are
	 * added to playTime and connectTime is moved to now, so the next save counts only new time. An
	 * exception stops the loop for the remaining players, but analytics are still saved.
	 */
	public static void saveInventories() {
		Component.world.saveWorld(false);
		try {
			for (int i = 0; i < Component.players.size(); i++) {
				long curTime = System.currentTimeMillis();
				double timeInMinutes = (curTime - Component.players.get(i).connectTime) / 60000.0;
				Component.savePlayerData(Component.players.get(i).username, false);
				Component.playTime += timeInMinutes;
				// Resetting connectTime after adding is what stops handleQuit, kick or a later
				// save from counting the same minutes again.
				Component.players.get(i).connectTime = curTime;
			}
		} catch (Exception e) {
			Component.logger.logError("Failed to correctly save inventories: " + e.toString());
		}
		Component.saveAnalytics();
	}

	/**
	 * Maps a plugin Block to the server's shared block array by testing each constant in turn. The
	 * result is the same object the cells hold, so the == tests elsewhere match it. A Block with
	 * no entry, UNKNOWN_TYPE included, throws IllegalArgumentException.
	 */
	public static int[] getBlockData(Block block) {
		if (block == Block.AIR) {
			return Blocks.AIR;
		}
		if (block == Block.STONE) {
			return Blocks.STONE;
		}
		if (block == Block.GRASS) {
			return Blocks.GRASS;
		}
		if (block == Block.SAND) {
			return Blocks.SAND;
		}
		if (block == Block.DIRT) {
			return Blocks.DIRT;
		}
		if (block == Block.PLANKS) {
			return Blocks.PLANKS;
		}
		if (block == Block.LOG) {
			return Blocks.LOG;
		}
		if (block == Block.GLASS) {
			return Blocks.GLASS;
		}
		if (block == Block.HARD_ROCK) {
			return Blocks.HARD_ROCK;
		}
		if (block == Block.WATER) {
			return Blocks.WATER;
		}
		if (block == Block.BARRIER) {
			return Blocks.BARRIER;
		}
		if (block == Block.LEAVES) {
			return Blocks.LEAVES;
		}
		if (block == Block.LAVA) {
			return Blocks.LAVA;
		}
		if (block == Block.CACTUS) {
			return Blocks.CACTUS;
		}
		if (block == Block.DYNAMITE) {
			return Blocks.DYNAMITE;
		}
		if (block == Block.SIGN) {
			return Blocks.SIGN;
		}
		if (block == Block.CHEST) {
			return Blocks.CHEST;
		}
		if (block == Block.SNOWY_GRASS) {
			return Blocks.SNOWY_GRASS;
		}
		if (block == Block.TORCH) {
			return Blocks.TORCH;
		}
		if (block == Block.PORTAL_MAGIC) {
			return Blocks.PORTAL_MAGIC;
		}
		if (block == Block.CUTTER) {
			return Blocks.CUTTER;
		}
		if (block == Block.FURNACE) {
			return Blocks.FURNACE;
		}
		if (block == Block.WHITE_WOOL) {
			return Blocks.WHITE_WOOL;
		}
		if (block == Block.BLACK_WOOL) {
			return Blocks.BLACK_WOOL;
		}
		if (block == Block.BLUE_WOOL) {
			return Blocks.BLUE_WOOL;
		}
		if (block == Block.GREEN_WOOL) {
			return Blocks.GREEN_WOOL;
		}
		if (block == Block.RED_WOOL) {
			return Blocks.RED_WOOL;
		}
		if (block == Block.PURPLE_WOOL) {
			return Blocks.PURPLE_WOOL;
		}
		if (block == Block.YELLOW_WOOL) {
			return Blocks.YELLOW_WOOL;
		}
		if (block == Block.LIGHT_WOOL) {
			return Blocks.LIGHT_WOOL;
		}
		if (block == Block.ICE) {
			return Blocks.ICE;
		}
		if (block == Block.LADDER) {
			return Blocks.LADDER;
		}
		if (block == Block.BRICKS) {
			return Blocks.BRICKS;
		}
		if (block == Block.RED_FLOWER) {
			return Blocks.RED_FLOWER;
		}
		if (block == Block.YELLOW_FLOWER) {
			return Blocks.YELLOW_FLOWER;
		}
		if (block == Block.END_ROCK) {
			return Blocks.END_ROCK;
		}
		if (block == Block.PORTAL_FRAME) {
			return Blocks.PORTAL_FRAME;
		}
		if (block == Block.BOSS_EYE) {
			return Blocks.BOSS_EYE;
		}
		if (block == Block.ACTIVE_CORE) {
			return Blocks.ACTIVE_CORE;
		}
		if (block == Block.INACTIVE_CORE) {
			return Blocks.INACTIVE_CORE;
		}
		if (block == Block.CORRUPTION) {
			return Blocks.CORRUPTION;
		}
		if (block == Block.CORRUPTION_CRUST) {
			return Blocks.CORRUPTION_CRUST;
		}
		if (block == Block.DOOR_TOP) {
			return Blocks.DOOR_TOP;
		}
		if (block == Block.DOOR_BOTTOM) {
			return Blocks.DOOR_BOTTOM;
		}
		throw new IllegalArgumentException("Block type cannot be set to UNKNOWN_TYPE");
	}

	/**
	 * Reverse of getBlockData, comparing by reference, so an array that is equal but is a
	 * different object returns UNKNOWN_TYPE. Both methods list the same pairs, which lets a value
	 * round-trip; a kind added to one must be added to the other.
	 */
	public static Block getBlockFromData(int[] data) {
		if (data == Blocks.AIR) {
			return Block.AIR;
		}
		if (data == Blocks.STONE) {
			return Block.STONE;
		}
		if (data == Blocks.GRASS) {
			return Block.GRASS;
		}
		if (data == Blocks.SAND) {
			return Block.SAND;
		}
		if (data == Blocks.DIRT) {
			return Block.DIRT;
		}
		if (data == Blocks.PLANKS) {
			return Block.PLANKS;
		}
		if (data == Blocks.LOG) {
			return Block.LOG;
		}
		if (data == Blocks.GLASS) {
			return Block.GLASS;
		}
		if (data == Blocks.HARD_ROCK) {
			return Block.HARD_ROCK;
		}
		if (data == Blocks.WATER) {
			return Block.WATER;
		}
		if (data == Blocks.BARRIER) {
			return Block.BARRIER;
		}
		if (data == Blocks.LEAVES) {
			return Block.LEAVES;
		}
		if (data == Blocks.LAVA) {
			return Block.LAVA;
		}
		if (data == Blocks.CACTUS) {
			return Block.CACTUS;
		}
		if (data == Blocks.DYNAMITE) {
			return Block.DYNAMITE;
		}
		if (data == Blocks.SIGN) {
			return Block.SIGN;
		}
		if (data == Blocks.CHEST) {
			return Block.CHEST;
		}
		if (data == Blocks.SNOWY_GRASS) {
			return Block.SNOWY_GRASS;
		}
		if (data == Blocks.TORCH) {
			return Block.TORCH;
		}
		if (data == Blocks.PORTAL_MAGIC) {
			return Block.PORTAL_MAGIC;
		}
		if (data == Blocks.CUTTER) {
			return Block.CUTTER;
		}
		if (data == Blocks.FURNACE) {
			return Block.FURNACE;
		}
		if (data == Blocks.WHITE_WOOL) {
			return Block.WHITE_WOOL;
		}
		if (data == Blocks.BLACK_WOOL) {
			return Block.BLACK_WOOL;
		}
		if (data == Blocks.BLUE_WOOL) {
			return Block.BLUE_WOOL;
		}
		if (data == Blocks.GREEN_WOOL) {
			return Block.GREEN_WOOL;
		}
		if (data == Blocks.RED_WOOL) {
			return Block.RED_WOOL;
		}
		if (data == Blocks.PURPLE_WOOL) {
			return Block.PURPLE_WOOL;
		}
		if (data == Blocks.YELLOW_WOOL) {
			return Block.YELLOW_WOOL;
		}
		if (data == Blocks.LIGHT_WOOL) {
			return Block.LIGHT_WOOL;
		}
		if (data == Blocks.ICE) {
			return Block.ICE;
		}
		if (data == Blocks.LADDER) {
			return Block.LADDER;
		}
		if (data == Blocks.BRICKS) {
			return Block.BRICKS;
		}
		if (data == Blocks.RED_FLOWER) {
			return Block.RED_FLOWER;
		}
		if (data == Blocks.YELLOW_FLOWER) {
			return Block.YELLOW_FLOWER;
		}
		if (data == Blocks.END_ROCK) {
			return Block.END_ROCK;
		}
		if (data == Blocks.PORTAL_FRAME) {
			return Block.PORTAL_FRAME;
		}
		if (data == Blocks.BOSS_EYE) {
			return Block.BOSS_EYE;
		}
		if (data == Blocks.ACTIVE_CORE) {
			return Block.ACTIVE_CORE;
		}
		if (data == Blocks.INACTIVE_CORE) {
			return Block.INACTIVE_CORE;
		}
		if (data == Blocks.CORRUPTION) {
			return Block.CORRUPTION;
		}
		if (data == Blocks.CORRUPTION_CRUST) {
			return Block.CORRUPTION_CRUST;
		}
		if (data == Blocks.DOOR_TOP) {
			return Block.DOOR_TOP;
		}
		if (data == Blocks.DOOR_BOTTOM) {
			return Block.DOOR_BOTTOM;
		}
		return Block.UNKNOWN_TYPE;
	}

	/**
	 * Checks only the online list, ignoring case; saved files are not consulted.
	 */
	public static boolean isOnline(String player) {
		for (int i = 0; i < Component.players.size(); i++) {
			if (player.equalsIgnoreCase(Component.players.get(i).username)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True for a name that is online, ignoring case, or one with a saved file under ./Players. The
	 * file search runs only when no online player matches.
	 */
	public static boolean playerExists(String player) {
		for (int i = 0; i < Component.players.size(); i++) {
			if (player.equalsIgnoreCase(Component.players.get(i).username)) {
				return true;
			}
		}
		if (Component.findPlayerFile(new File("./Players"), player) == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns the authenticated flag of the first online match, ignoring case. An offline name
	 * throws instead of returning false.
	 */
	public static boolean isAuthenticated(String player) {
		for (int i = 0; i < Component.players.size(); i++) {
			Client c = Component.players.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				return c.authenticated;
			}
		}
		throw new IllegalStateException("Cannot get authentication status from player as they are not online");
	}

	/**
	 * Returns the stored spelling of a name matched ignoring case: the online Client's name first,
	 * and otherwise whatever findPlayerName finds in ./Players.
	 */
	public static String getPlayerName(String player) {
		for (int i = 0; i < Component.players.size(); i++) {
			Client c = Component.players.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				return c.username;
			}
		}
		return Component.findPlayerName(new File("./Players"), player);
	}

	/**
	 * Resolves the stored ip text of the first online match. A resolution failure is wrapped in
	 * IllegalStateException, as is an offline name.
	 */
	public static InetAddress getPlayerAddress(String player) {
		for (int i = 0; i < Component.players.size(); i++) {
			Client c = Component.players.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				try {
					return InetAddress.getByName(c.ip);
				} catch (UnknownHostException err) {
					throw new IllegalStateException("Cannot get player address IP due to unexpected error", err);
				}
			}
		}
		throw new IllegalStateException("Cannot get connected IP from player as they are not online");
	}

	public static int getPlayerPort(String player) {
		for (int i = 0; i < Component.players.size(); i++) {
			Client c = Component.players.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				return c.port;
			}
		}
		throw new IllegalStateException("Cannot get connected port from player as they are not online");
	}

	/**
	 * Pixels to tiles of 20, so positionX 400 gives 20.0.
	 */
	public static double getPlayerX(String player) {
		for (int i = 0; i < Component.players.size(); i++) {
			Client c = Component.players.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				return c.positionX / 20.0;
			}
		}
		throw new IllegalStateException("Cannot get position X from player as they are not online");
	}

	/**
	 * Flips y into tiles counted from the bottom: positionY 960 with a worldHeight of 128 gives
	 * 80.0. This is the same formula handleMovement uses for the move event.
	 */
	public static double getPlayerY(String player) {
		for (int i = 0; i < Component.players.size(); i++) {
			Client c = Component.players.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				return ServerWorld.worldHeight - (c.positionY / 20.0);
			}
		}
		throw new IllegalStateException("Cannot get position Y from player as they are not online");
	}

	public static boolean getPlayerDimension(String player) {
		for (int i = 0; i < Component.players.size(); i++) {
			Client c = Component.players.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				return c.inUnderworld;
			}
		}
		throw new IllegalStateException("Cannot get dimension from player as they are not online");
	}

	/**
	 * The target position goes into pluginTeleportX and pluginTeleportY, and pluginTeleport is set,
	 * so it is the tick loop that applies the move.
	 */
	public static void setPlayerPosition(String player, double x, double y, boolean smooth) {
		boolean found = false;
		for (int i = 0; i < Component.players.size(); i++) {
			Client c = Component.players.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				found = true;
				// Only the first online match is flagged, and the loop stops there.
				c.pluginTeleport = true;
				c.pluginTeleportX = x;
				c.pluginTeleportY = y;
				c.pluginTeleportSmooth = smooth;
				break;
			}
		}
		if (!found) {
			throw new IllegalStateException("Cannot set position for player as they are not online");
		}
	}

	public static int getPlayerHealth(String player) {
		for (int i = 0; i < Component.players.size(); i++) {
			Client c = Component.players.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				return c.health;
			}
		}
		throw new IllegalStateException("Cannot get health from player as they are not online");
	}

	/**
	 * Clamps health to 0 to 100 before storing it, so 150 becomes 100 and -5 becomes 0. A failed
	 * send is ignored, so the stored value changes even if the client is not told. An offline name
	 * throws.
	 */
	public static void setPlayerHealth(String player, int health) {
		boolean found = false;
		for (int i = 0; i < Component.players.size(); i++) {
			Client c = Component.players.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				found = true;
				if (health > 100) {
					health = 100;
				}
				if (health < 0) {
					health = 0;
				}
				c.health = health;
				// At zero health the player's targetId is set to -1 and its priority to
				// Priority.none.
				if (c.health == 0) {
					c.targetId = -1;
					c.priority = Priority.none;
				}
				try {
					Component.send("!~~HealthSet~~! " + c.health, InetAddress.getByName(c.ip), c.port);
				} catch (Exception e) {
				}
				break;
			}
		}
		if (!found) {
			throw new IllegalStateException("Cannot set health for player as they are not online");
		}
	}

	public static int getPlayerStrength(String player) {
		for (int i = 0; i < Component.players.size(); i++) {
			Client c = Component.players.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				return c.strength;
			}
		}
		throw new IllegalStateException("Cannot get strength from player as they are not online");
	}

	/**
	 * Clamps strength to 0 to 500 before storing it and sending the Strength tag. A failed send is
	 * ignored, and an offline name throws.
	 */
	public static void setPlayerStrength(String player, int strength) {
		boolean found = false;
		for (int i = 0; i < Component.players.size(); i++) {
			Client c = Component.players.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				found = true;
				if (strength > 500) {
					strength = 500;
				}
				if (strength < 0) {
					strength = 0;
				}
				c.strength = strength;
				try {
					Component.send("!~~Strength~~! " + c.strength, InetAddress.getByName(c.ip), c.port);
				} catch (Exception e) {
				}
				break;
			}
		}
		if (!found) {
			throw new IllegalStateException("Cannot set strength for player as they are not online");
		}
	}

	/**
	 * Adds a quantity of a block to a named online player. It stacks on the first slot holding the
	 * same array, or else fills the first AIR slot, and returns whether either happened. The
	 * inventory is resent in both cases. An unmapped Block throws from getBlockData before any
	 * change.
	 */
	public static boolean givePlayerBlock(String player, Block block, int quantity) {
		for (int i = 0; i < Component.players.size(); i++) {
			Client c = Component.players.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				try {
					int[] data = getBlockData(block);
					boolean found = false;
					boolean added = false;
					for (int j = 0; j < c.items.length; j++) {
						if (c.items[j].coords == data) {
							added = true;
							found = true;
							c.itemCounts[j] += quantity;
							break;
						}
					}
					for (int j = 0; j < c.items.length; j++) {
						// The second pass runs only when nothing stacked, and it never places AIR,
						// so giving AIR with no AIR slot to stack on returns false.
						if (c.items[j].coords == Blocks.AIR && data != Blocks.AIR && !found) {
							added = true;
							c.items[j].coords = data;
							c.itemCounts[j] = quantity;
							break;
						}
					}
					String send = "!~~Inventory~~! " + c.itemCounts[0];
					for (int j = 1; j < c.itemCounts.length; j++) {
						send += ", " + c.itemCounts[j];
					}
					send += "|" + Blocks.nameOf(c.items[0].coords);
					for (int j = 1; j < c.items.length; j++) {
						send += ", " + Blocks.nameOf(c.items[j].coords);
					}
					Component.send(send, InetAddress.getByName(c.ip), c.port);
					return added;
				} catch (UnknownHostException err) {
					throw new IllegalStateException("Cannot give block to player due to unexpected error", err);
				}
			}
		}
		throw new IllegalStateException("Cannot give block to player as they are not online");
	}

	/**
	 * Overwrites one slot of a named online player with a block and count, then resends the
	 * inventory. The slot test runs before any write, so a bad slot leaves the inventory
	 * unchanged.
	 */
	public static void setPlayerBlockInSlot(String player, int slot, Block block, int quantity) {
		boolean found = false;
		for (int i = 0; i < Component.players.size(); i++) {
			Client c = Component.players.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				found = true;
				try {
					// Only slots 0 to 7 are accepted. Any other slot throws
					// IllegalArgumentException out of this method.
					if (slot < 0 || slot >= 8) {
						throw new IllegalArgumentException("Cannot set block in slot for player as the slot is out of bounds");
					}
					c.items[slot].coords = getBlockData(block);
					c.itemCounts[slot] = quantity;
					String send = "!~~Inventory~~! " + c.itemCounts[0];
					for (int j = 1; j < c.itemCounts.length; j++) {
						send += ", " + c.itemCounts[j];
					}
					send += "|" + Blocks.nameOf(c.items[0].coords);
					for (int j = 1; j < c.items.length; j++) {
						send += ", " + Blocks.nameOf(c.items[j].coords);
					}
					Component.send(send, InetAddress.getByName(c.ip), c.port);
				} catch (UnknownHostException err) {
					throw new IllegalStateException("Cannot set block in slot for player due to unexpected error", err);
				}
			}
		}
		if (!found) {
			throw new IllegalStateException("Cannot set block in slot for player as they are not online");
		}
	}

	/**
	 * Returns the Block in slot 0 to 7 of an online player, with getBlockFromData turning unmapped
	 * kinds into UNKNOWN_TYPE. A bad slot or an offline name throws.
	 */
	public static Block getPlayerBlockInSlot(String player, int slot) {
		for (int i = 0; i < Component.players.size(); i++) {
			Client c = Component.players.get(i);
			if (player.equalsIgnoreCase(c.username)) {
				if (slot < 0 || slot >= 8) {
					throw new IllegalArgumentException("Cannot get block in slot from player as the slot is out of bounds");
				}
				return getBlockFromData(c.items[slot].coords);
			}
		}
		throw new IllegalStateException("Cannot get block in slot from player as they are not online");
	}




    /**
     * Returns the count in slot 0 to 7 of an online player, matched ignoring case. A bad slot or
     * an offline name throws.
     */
    public static int getSlotAmount(String playerUsername, int slotId) {
        for(int i = 0; i < Component.players.size(); i++) {
            Client clientHandler = Component.players.get(i);
            if(playerUsername.equalsIgnoreCase(clientHandler.username)) {
                if(slotId >= 0 && slotId < 8) {
                    return clientHandler.itemCounts[slotId];
                } else {
                    throw new IllegalArgumentException("Cannot get amount in slot from player as the slot is out of bounds");
                }
            }
        }
        throw new IllegalStateException("Cannot get amount in slot from player as they are not online");
    }

    /**
     * Delivers to the first online match only. A failure inside message is wrapped in
     * IllegalStateException, and an offline name throws.
     */
    public static void sendMessage(String playerUsername, String msg) {
        boolean isOnline = false;
        for(int i = 0; i < Component.players.size(); i++) {
            Client clientHandler = Component.players.get(i);
            if(playerUsername.equalsIgnoreCase(clientHandler.username)) {
                isOnline = true;
                try {
                    Component.message(msg, clientHandler);
                    break;
                } catch(Exception e) {
                    throw new IllegalStateException("Cannot send message due to unexpected error", e);
                }
            }
        }
        if(!isOnline) {
            throw new IllegalStateException("Cannot send message to player as they are not online");
        }
    }

    public static boolean isAdmin(String playerUsername) {
        // Online players carry their admin flag; offline ones are looked up in the admin list
        for(int i = 0; i < Component.players.size(); i++) {
            Client clientHandler = Component.players.get(i);
            if(playerUsername.equalsIgnoreCase(clientHandler.username)) {
                // An online player's admin state is read from the admin flag, not from the file.
                // The file is consulted only when no online player matches.
                return clientHandler.admin;
            }
        }
        // A missing or unreadable admin list counts as not admin.
        try {
            try(BufferedReader br = new BufferedReader(new FileReader("./ServerAdminList.txt"))) {
                String currentLine;
                while((currentLine = br.readLine()) != null) {
                    if(currentLine.equalsIgnoreCase(playerUsername)) {
                        return true;
                    }
                }
            } catch(Exception e) {
                return false;
            }
        } catch(Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Adds a name to ./ServerAdminList.txt or removes it. For an online player the file change
     * comes with setting the admin flag and sending the new Permissions line. For an offline
     * player the spelling from findPlayerName is written. Adding a name already listed, or
     * removing one that is not listed, changes nothing, not even an online player's flag.
     */
    public static void setAdmin(String playerUsername, boolean isAdmin) {
        boolean isOnline = false;
        for(int i = 0; i < Component.players.size(); i++) {
            Client clientHandler = Component.players.get(i);
            if(playerUsername.equalsIgnoreCase(clientHandler.username)) {
                isOnline = true;
                if(isAdmin) {
                    boolean isAlreadyAdmin = false;
                    try(BufferedReader br = new BufferedReader(new FileReader("./ServerAdminList.txt"))) {
                        String currentLine;
                        while((currentLine = br.readLine()) != null) {
                            if(currentLine.equalsIgnoreCase(clientHandler.username)) {
                                isAlreadyAdmin = true;
                            }
                        }
                    } catch(Exception e) {}
                    // The flag and the notice are set only after the name is written, inside the
                    // same try, so a failure to open the file changes nothing.
                    if(!isAlreadyAdmin) {
                        BufferedWriter writer = null;
                        try {
                            // The file is opened in append mode, so existing names stay, and each
                            // name ends with a newline.
                            writer = new BufferedWriter(new FileWriter("./ServerAdminList.txt", true));
                            writer.write(clientHandler.username + "\n");
                            try {
                                Client p = clientHandler;
                                p.admin = true;
                                String MSG = "!~~Msg~~! You are now an admin";
                                Component.send(MSG, InetAddress.getByName(clientHandler.ip), clientHandler.port);
                                Component.send("!~~Permissions~~! " + Component.players.get(i).admin, InetAddress.getByName(Component.players.get(i).ip), Component.players.get(i).port);
                            } catch(Exception e) {}
                        } catch(IOException e) {} finally {
                            if(writer != null) {
                                try {
                                    writer.close();
                                } catch(IOException e) {}
                            }
                        }
                    }
                } else {
                    // The whole file is gathered into content, one line at a time, each followed
                    // by "\n". The last line that matches ignoring case supplies the exact
                    // spelling to remove.
                    String content = "";
                    String lineToRemove = clientHandler.username;
                    boolean isAlreadyNotAdmin = false;
                    try(BufferedReader br = new BufferedReader(new FileReader("./ServerAdminList.txt"))) {
                        String currentLine;

                        while((currentLine = br.readLine()) != null) {
                            if(currentLine.equalsIgnoreCase(clientHandler.username)) {
                                lineToRemove = currentLine;
                                isAlreadyNotAdmin = true;
                            }
                            content += currentLine + "\n";
                        }
                    } catch(Exception e) {}
                    if(isAlreadyNotAdmin) {
                        BufferedWriter bw = null;
                        try {
                            bw = new BufferedWriter(new FileWriter("./ServerAdminList.txt", false));
                            // Drop only whole lines equal to lineToRemove
                            bw.write(("\n" + content).replaceAll("\n" + Pattern.quote(lineToRemove) + "(?=\n)", "").substring(1));
                            try {
                                Client p = clientHandler;
                                p.admin = false;
                                String MSG = "!~~Msg~~! You are no longer an admin";
                                Component.send(MSG, InetAddress.getByName(clientHandler.ip), clientHandler.port);
                                Component.send("!~~Permissions~~! " + Component.players.get(i).admin, InetAddress.getByName(Component.players.get(i).ip), Component.players.get(i).port);
                            } catch(Exception e) {}
                        } catch(IOException e) {} finally {
                            if(bw != null) {
                                try {
                                    bw.close();
                                } catch(IOException e) {}
                            }
                        }
                    }
                }
                break;
            }
        }
        if(!isOnline) {
            String playerName = Component.findPlayerName(new File("./Players"), playerUsername);
            if(isAdmin) {
                boolean isAlreadyAdmin = false;
                try(BufferedReader br = new BufferedReader(new FileReader("./ServerAdminList.txt"))) {
                    String currentLine;

                    while((currentLine = br.readLine()) != null) {
                        if(currentLine.equalsIgnoreCase(playerName)) {
                            isAlreadyAdmin = true;
                        }
                    }
                } catch(Exception e) {}
                if(!isAlreadyAdmin) {
                    BufferedWriter writer = null;
                    try {
                        writer = new BufferedWriter(new FileWriter("./ServerAdminList.txt", true));
                        writer.write(playerName + "\n");
                    } catch(IOException e) {} finally {
                        if(writer != null) {
                            try {
                                writer.close();
                            } catch(IOException e) {}
                        }
                    }
                }
            } else {
                String content = "";
                String lineToRemove = playerName;
                boolean isAlreadyNotAdmin = false;
                try(BufferedReader br = new BufferedReader(new FileReader("./ServerAdminList.txt"))) {
                    String currentLine;

                    while((currentLine = br.readLine()) != null) {
                        if(currentLine.equalsIgnoreCase(playerName)) {
                            lineToRemove = currentLine;
                            isAlreadyNotAdmin = true;
                        }
                        content += currentLine + "\n";
                    }
                } catch(Exception e) {}
                if(isAlreadyNotAdmin) {
                    BufferedWriter bw = null;
                    try {
                        bw = new BufferedWriter(new FileWriter("./ServerAdminList.txt", false));
                        // Prefixing "\n" lets the first line match too. Content "Bob\nAnn\n"
                        // becomes "\nBob\nAnn\n"; removing "\nBob" where "\n" follows gives
                        // "\nAnn\n", and substring(1) leaves "Ann\n".
                        bw.write(("\n" + content).replaceAll("\n" + Pattern.quote(lineToRemove) + "(?=\n)", "").substring(1));
                    } catch(IOException e) {} finally {
                        if(bw != null) {
                            try {
                                bw.close();
                            } catch(IOException e) {}
                        }
                    }
                }
            }
        }
    }

    public static boolean isBanned(String playerUsername) {
        try(BufferedReader br = new BufferedReader(new FileReader("./ServerBanList.txt"))) {
            String currentLine;
            while((currentLine = br.readLine()) != null) {
                if(currentLine.equalsIgnoreCase(playerUsername)) {
                    return true;
                }
            }
        } catch(Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Adds a name to ./ServerBanList.txt or removes it. Banning an online player also disconnects
     * it with the Banned tag and the usual leave steps. The online match requires isBanned, so an
     * unban always takes the offline path by name.
     */
    public static void setBanned(String playerUsername, boolean isBanned) {
        boolean isOnline = false;
        for(int i = 0; i < Component.players.size(); i++) {
            Client clientHandler = Component.players.get(i);
            // Matching also needs isBanned, so an online player being unbanned is not matched here
            // and goes to the offline branch.
            if(playerUsername.equalsIgnoreCase(clientHandler.username) && isBanned) {
                isOnline = true;
                boolean isAlreadyBanned = false;
                try(BufferedReader br = new BufferedReader(new FileReader("./ServerBanList.txt"))) {
                    String currentLine;
                    while((currentLine = br.readLine()) != null) {
                        if(currentLine.equalsIgnoreCase(clientHandler.username)) {
                            isAlreadyBanned = true;
                        }
                    }
                } catch(Exception e) {}
                if(!isAlreadyBanned) {
                    BufferedWriter writer = null;
                    try {
                        writer = new BufferedWriter(new FileWriter("./ServerBanList.txt", true));
                        writer.write(clientHandler.username + "\n");
                        try {
                            // leaving guards the kick, so one player is never removed twice.
                            if(!clientHandler.leaving) {
                                clientHandler.leaving = true;
                                EventDispatcher.dispatchLeave(clientHandler.username, true, "Banned");
                                // Session minutes are taken before the save and removal, and are
                                // added to playTime at the end.
                                double playerInSession = (double) (System.currentTimeMillis() - clientHandler.connectTime) / 60000;
                                Component.send("!~~Banned~~!", InetAddress.getByName(clientHandler.ip), clientHandler.port);
                                Component.logger.logInfo(clientHandler.username + " quit the server: Banned");
                                Component.broadcast("!~~Msg~~! " + clientHandler.username + " left the server!");
                                Component.savePlayerData(clientHandler.username, false);
                                Component.players.remove(clientHandler);
                                DecimalFormat formatter = new DecimalFormat("#,###");
                                if(!Component.headless)
                                    Component.playersLabel.setText("Players Connected: " + formatter.format(Component.players.size()) + "/" + Component.maxPlayers);
                                Component.refreshPlayerList();
                                String playerList = "!~~PlayerList~~! ";
                                for(int j = 0; j < Component.players.size(); j++)
                                    playerList += Component.players.get(j).username + ", ";
                                Component.broadcast(Component.removeTrailing(playerList, ", "));
                                Component.playTime += playerInSession;
                                Component.saveAnalytics();
                            }
                        } catch(UnknownHostException e) {
                            // An address that cannot be resolved aborts after the leave event and
                            // the ban line are written. The finally below still closes the writer.
                            throw new IllegalStateException("Cannot kick banned player due to unexpected error", e);
                        }
                    } catch(IOException e) {} finally {
                        if(writer != null) {
                            try {
                                writer.close();
                            } catch(IOException e) {}
                        }
                    }
                }
                // The bans label is refreshed whether or not a line was added.
                if(!Component.headless)
                    Component.bansLabel.setText("Bans: " + Component.countBans());
                break;
            }
        }
        // Offline path: the name is resolved to its stored spelling, then added or removed by the
        // same read and rewrite steps as in setAdmin.
        if(!isOnline) {
            String playerName = Component.findPlayerName(new File("./Players"), playerUsername);
            if(isBanned) {
                boolean isAlreadyBanned = false;
                try(BufferedReader br = new BufferedReader(new FileReader("./ServerBanList.txt"))) {
                    String currentLine;
                    while((currentLine = br.readLine()) != null) {
                        if(currentLine.equalsIgnoreCase(playerName)) {
                            isAlreadyBanned = true;
                        }
                    }
                } catch(Exception e) {}
                if(!isAlreadyBanned) {
                    BufferedWriter writer = null;
                    try {
                        writer = new BufferedWriter(new FileWriter("./ServerBanList.txt", true));
                        writer.write(playerName + "\n");
                    } catch(IOException e) {} finally {
                        if(writer != null) {
                            try {
                                writer.close();
                            } catch(IOException e) {}
                        }
                    }
                }
                if(!Component.headless)
                    Component.bansLabel.setText("Bans: " + Component.countBans());
            } else {
                String content = "";
                String lineToRemove = playerName;
                boolean isAlreadyNotBanned = false;
                try(BufferedReader br = new BufferedReader(new FileReader("./ServerBanList.txt"))) {
                    String currentLine;
                    while((currentLine = br.readLine()) != null) {
                        if(currentLine.equalsIgnoreCase(playerName)) {
                            lineToRemove = currentLine;
                            isAlreadyNotBanned = true;
                        }
                        content += currentLine + "\n";
                    }
                } catch(Exception e) {}
                if(isAlreadyNotBanned) {
                    BufferedWriter bw = null;
                    try {
                        bw = new BufferedWriter(new FileWriter("./ServerBanList.txt", false));
                        // The pattern is case-sensitive and uses only the last matching spelling.
                        // If "bob" and "Bob" are both listed, the line not captured in
                        // lineToRemove stays.
                        bw.write(("\n" + content).replaceAll("\n" + Pattern.quote(lineToRemove) + "(?=\n)", "").substring(1));
                    } catch(IOException e) {} finally {
                        if(bw != null) {
                            try {
                                bw.close();
                            } catch(IOException e) {}
                        }
                    }
                }
                if(!Component.headless)
                    Component.bansLabel.setText("Bans: " + Component.countBans());
            }
        }
    }

    /**
     * With the whitelist off every name counts as whitelisted. With it on, a missing file means
     * nobody is.
     */
    public static boolean isWhitelisted(String playerUsername) {
        if(Component.whitelistEnabled) {
            try(BufferedReader br = new BufferedReader(new FileReader("./ServerWhitelist.txt"))) {
                String currentLine;
                while((currentLine = br.readLine()) != null) {
                    if(currentLine.equalsIgnoreCase(playerUsername)) {
                        return true;
                    }
                }
            } catch(Exception e) {
                return false;
            }
            return false;
        }
        return true;
    }


	String address = "";
	int port = 0;

	/**
	 * Adds a name to ./ServerWhitelist.txt or removes it, and throws when the whitelist is off.
	 * Adding an online player appends its stored name and returns. The online match requires
	 * allowed, so a removal always takes the offline path and uses findPlayerName's spelling.
	 */
	public static void setWhitelisted(String username, boolean allowed) {
		// check that whitelist is enabled
		if (Component.whitelistEnabled) {
			// check if the player is online
			boolean isonline = false;
			for (int i = 0; i < Component.players.size(); i++) {
				Client player = Component.players.get(i);
				// Matching needs allowed, so an online player being removed is not matched here
				// and falls to the offline path below.
				if (username.equalsIgnoreCase(player.username) && allowed) {
					isonline = true;
					// check if player already whitelisted
					boolean isalreadywhitelisted = false;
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
								+ Component.countWhitelisted());
					}
					// The return skips the offline path once an online player has been handled.
					return;
				}
			}
			if (!isonline) {
				// get the real username
				String realusername = Component.findPlayerName(new File("./Players"),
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
								+ Component.countWhitelisted());
						return;
					}
				}
				// or if should unwhitelist find the real username and remove
				// from whitelist
				else {
					String whitelisttoparse = "";
					String whitelistedusername = realusername;
					boolean add = false;
					try {
						BufferedReader br = new BufferedReader(
								new FileReader("./ServerWhitelist.txt"));
						try {
							String line;
							while ((line = br.readLine()) != null) {
								// whitelistedusername keeps the last line that matches ignoring
								// case, so the exact stored spelling is what the rewrite removes.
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
							out = new BufferedWriter(new FileWriter(
									"./ServerWhitelist.txt", false));
							// Only the line that is exactly the stored spelling is removed, so a name that
							// merely ends with it stays.
							out.write(("\n" + whitelisttoparse).replaceAll(
									"\n" + Pattern.quote(whitelistedusername) + "(?=\n)", "").substring(1));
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
								+ Component.countWhitelisted());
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
	 * Disconnects an online player by name, ignoring case. It runs the same leave steps as
	 * handleQuit and also sends the Kicked tag with the reason. Throws when the player is offline
	 * or is already leaving.
	 */
	public static void kick(String username, String reason) {
		// multi-use assets
		boolean isonline = false;
		String displaymessage = "You have been kicked";
		double sessionminutesplayed;
		// generate kick message
		if (!reason.isEmpty()) {
			// An empty reason keeps the default text "You have been kicked", which both the event
			// and the client receive.
			displaymessage = reason;
		}
		// cycle online players
		for (int i = 0; i < Component.players.size(); i++) {
			Client player = Component.players.get(i);
			// check if the online player matches that which we are kicking
			if (username.equalsIgnoreCase(player.username)) {
				isonline = true;
				// check if they are already leaving
				if (player.leaving) {
					throw new IllegalStateException(
							"Cannot kick player as they are already in the process of leaving");
				} else {
					// kick the player
					try {
						player.leaving = true;
						// dispatch player leave event
						EventDispatcher.dispatchLeave(player.username, true, displaymessage);
						// get minutes played this session, send kicked message
						// and log player off
						sessionminutesplayed = (System.currentTimeMillis() - Component.players
								.get(i).connectTime) / 60000.0;
						Component.send("!~~Kicked~~! " + displaymessage,
								InetAddress.getByName(Component.players.get(i).ip),
								Component.players.get(i).port);
						Component.logger.logInfo(Component.players.get(i).username
								+ " quit the server: " + displaymessage);
						Component.broadcast("!~~Msg~~! " + Component.players.get(i).username
								+ " left the server!");
						Component.savePlayerData(Component.players.get(i).username, false);
						// remove drops the matching element from players. The break that follows
						// stops the loop, so the shifted list is not walked again.
						Component.players.remove(Component.players.get(i));
						DecimalFormat format = new DecimalFormat("#,###");
						if (!Component.headless) {
							Component.playersLabel.setText("Players Connected: "
									+ format.format(Component.players.size()) + "/"
									+ Component.maxPlayers);
						}
						Component.refreshPlayerList();
						String playerlist = "!~~PlayerList~~! ";
						for (int k = 0; k < Component.players.size(); k++) {
							playerlist = playerlist + Component.players.get(k).username
									+ ", ";
						}
						playerlist = Component.removeTrailing(playerlist, ", ");
						Component.broadcast(playerlist);
						Component.playTime += sessionminutesplayed;
						Component.saveAnalytics();
						break;
					} catch (UnknownHostException e) {
						// Thrown when the stored ip cannot be resolved. By then leaving is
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
	 * Moves an online player to another server by name. It uses the same leave steps as kick, but
	 * sends "!~~Transfer~~! ip:port" to the client and reports "Transferred to ip:port" as the
	 * reason. Throws when the player is offline or is already leaving.
	 */
	public static void transfer(String username, String ip, int port) {
		// multi-use assets
		boolean isonline = false;
		double sessionminutesplayed;
		// cycle online players
		for (int i = 0; i < Component.players.size(); i++) {
			Client player = Component.players.get(i);
			// check if the online player matches that which we are transferring
			if (username.equalsIgnoreCase(player.username)) {
				isonline = true;
				// check if they are already leaving
				if (player.leaving) {
					throw new IllegalStateException(
							"Cannot transfer player as they are already in the process of leaving");
				} else {
					// kick the player
					try {
						player.leaving = true;
						// dispatch player leave event
						EventDispatcher.dispatchLeave(player.username, true, "Transferred to " + ip + ":" + port);
						// get minutes played this session, send transfer message
						// and log player off
						sessionminutesplayed = (System.currentTimeMillis() - Component.players
								.get(i).connectTime) / 60000.0;
						Component.send(
								"!~~Transfer~~! " + ip + ":" + port,
								InetAddress.getByName(Component.players.get(i).ip),
								Component.players.get(i).port);
						Component.logger.logInfo(Component.players.get(i).username
								+ " quit the server: Transferred to " + ip + ":" + port);
						Component.broadcast("!~~Msg~~! " + Component.players.get(i).username
								+ " left the server!");
						Component.savePlayerData(Component.players.get(i).username, false);
						Component.players.remove(Component.players.get(i));
						DecimalFormat format = new DecimalFormat("#,###");
						if (!Component.headless) {
							Component.playersLabel.setText("Players Connected: "
									+ format.format(Component.players.size()) + "/"
									+ Component.maxPlayers);
						}
						Component.refreshPlayerList();
						String playerlist = "!~~PlayerList~~! ";
						for (int k = 0; k < Component.players.size(); k++) {
							playerlist = playerlist + Component.players.get(k).username
									+ ", ";
						}
						playerlist = Component.removeTrailing(playerlist, ", ");
						Component.broadcast(playerlist);
						Component.playTime += sessionminutesplayed;
						Component.saveAnalytics();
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
	 * Saves an online player's data and adds the minutes since connectTime to playTime, then
	 * restarts the span at now. The loop does not stop at a match, and an offline name throws.
	 */
	public static void savePlayer(String username) {
		// multi-use assets
		boolean isonline = false;
		double sessionminutesplayed;
		// cycle online players
		for (int i = 0; i < Component.players.size(); i++) {
			Client player = Component.players.get(i);
			// check if the online player matches that which we are saving
			if (username.equalsIgnoreCase(player.username)) {
				isonline = true;
				// get the minutes played this session
				long currentmillis = System.currentTimeMillis();
				// Taken before the save, so the time the save itself takes falls into the next
				// span.
				sessionminutesplayed = (currentmillis - player.connectTime) / 60000.0;
				// save player
				Component.savePlayerData(player.username, false);
				Component.playTime += sessionminutesplayed;
				player.connectTime = currentmillis;
				Component.saveAnalytics();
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
	 * Returns every online player, followed by each saved player with a ".dat" file whose name is
	 * not online. The two parts do not overlap. A missing folder, or one that cannot be listed,
	 * returns just the online players.
	 */
	public static ArrayList<Player> getOfflinePlayers() {
		File playersfolder = new File("./Players");
		ArrayList<Player> usernames = new ArrayList<Player>();
		// parse through online players and add to list
		for (int i = 0; i < Component.players.size(); i++) {
			usernames.add(Players.getPlayer(Component.players.get(i).username));
		}
		// then add every saved player that is not online
		if (playersfolder.isDirectory()) {
			File[] players = playersfolder.listFiles();
			if (players != null) {
				for (File player : players) {
					// Only ".dat" files count, and the name is the file name with ".dat" taken
					// off, so "Bob.dat" gives Bob.
					if (player.getName().endsWith(".dat")) {
						String username = Component.removeTrailing(player.getName(), ".dat");
						boolean isonline = false;
						for (int i = 0; i < Component.players.size(); i++) {
							Client onlineplayer = Component.players.get(i);
							// Case is ignored, so bob.dat is skipped while Bob is online.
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
		for (int i = 0; i < Component.players.size(); i++) {
			usernames.add(Players.getPlayer(Component.players.get(i).username));
		}
		return usernames;
	}

	/**
	 * Sends a line to each online player through Component.message, ignoring a failure for any one
	 * player so the rest still get it. It then shows the line in the console area and logs it.
	 */
	public static void broadcast(String message) {
		for (int i = 0; i < Component.players.size(); i++) {
			Client dest = Component.players.get(i);
			try {
				Component.message(message, dest);
			} catch (Exception ignored) {
			}
		}
		if (!Component.headless) {
			// The new line is put in front of the existing text, so the console area lists the
			// newest line first.
			Component.consoleArea.setText(message + "\n" + Component.consoleArea.getText());
		}
		Component.logger.logInfo("[Msg] " + message);
	}

	/**
	 * Reads the admin list into Player objects, skipping blank lines. A missing or unreadable file
	 * gives an empty list, or the entries read before the error.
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

	/**
	 * Reads the ban list the same way, skipping blank lines. A missing file gives an empty list.
	 */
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

	/**
	 * Reads the whitelist file into Player objects whether or not the whitelist is enabled,
	 * skipping blank lines. A missing file gives an empty list.
	 */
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
