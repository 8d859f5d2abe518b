package com.ralvotia.cube2d.server;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.text.DecimalFormat;

public class PlayerManager {

    int index = -1;

    String label = "";
    String caption = "";
    String lastInput = "";

    /**
     * Returns the MD5 digest as lowercase hex, two characters per byte, so always 32 characters;
     * null if the digest cannot be computed. The byte array uses the platform default charset.
     */
    private static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] b = md.digest(message.getBytes());

            int size = b.length;
            StringBuffer h = new StringBuffer();
            for (int i = 0; i < size; i++) {
                // Masks to 0..255 so negative bytes do not sign-extend into "ffffff.."; values
                // below 16 get a leading zero so each byte stays two characters.
                int u = b[i] & 255;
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
     * Checks run in a fixed order and the first failing one decides the reply, so a banned user on
     * the wrong version is told "Version", not "Banned". Every denial sends the handshake line
     * first and then a single reason token. Any exception, including an unresolvable IP, lands in
     * the outer catch and the client gets no reply.
     */
    public static void handleJoinRequest(String clientVersion, String clientUsername, String clientLastIP, int clientLastPort) {
        try {
            boolean whitelisted = false;
            // A missing or unreadable whitelist file leaves whitelisted false, so with the
            // whitelist enabled every join is refused.
            if (Component.whitelistEnabled) {
                try (BufferedReader in = new BufferedReader(new FileReader("./ServerWhitelist.txt"));) {
                    String line;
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
            boolean banned = false;
            // A missing ban list is treated as empty, so nobody counts as banned.
            try (BufferedReader in = new BufferedReader(new FileReader("./ServerBanList.txt"));) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.equalsIgnoreCase(clientUsername)) {
                        banned = true;
                    }
                }
            } catch (Exception ignore) {
            }
            if (Component.joinedTooQuickly(clientLastIP)) {
                // All denial branches share one timestamp, so at most one denial warning is logged
                // per 250 ms whatever the reason; the reply is still sent every time.
                if (System.currentTimeMillis() - Component.lastDenyLogTime > 250) {
                    Component.lastDenyLogTime = System.currentTimeMillis();
                    Component.logger.logWarning("Denied logon as they have joined too quickly on this IP");
                }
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
            if (Component.isAddressConnected(clientLastIP, clientLastPort)) {
                if (System.currentTimeMillis() - Component.lastDenyLogTime > 250) {
                    Component.lastDenyLogTime = System.currentTimeMillis();
                    Component.logger.logWarning("Denied logon as they are already connected with this IP/Port");
                }
                Component.send("!!^^" + Component.handshakeKey + "^^!!", InetAddress.getByName(clientLastIP), clientLastPort);
                Component.send("!~~Playing~~!", InetAddress.getByName(clientLastIP), clientLastPort);
                return;
            }
            if (!clientVersion.equalsIgnoreCase(Component.version)) {
                if (System.currentTimeMillis() - Component.lastDenyLogTime > 250) {
                    Component.lastDenyLogTime = System.currentTimeMillis();
                    Component.logger.logWarning("Denied logon as they are on a different version: " + clientVersion);
                }
                Component.send("!!^^" + Component.handshakeKey + "^^!!", InetAddress.getByName(clientLastIP), clientLastPort);
                Component.send("!~~Version~~!", InetAddress.getByName(clientLastIP), clientLastPort);
                return;
            }
            // Uses >=, so with maxPlayers 10 the join is refused once 10 players are in the list.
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
            // Requires at least one character from the set; an empty name fails here before the
            // length check.
            if (!clientUsername.matches("[a-zA-Z0-9_]+")) {
                if (System.currentTimeMillis() - Component.lastDenyLogTime > 250) {
                    Component.lastDenyLogTime = System.currentTimeMillis();
                    Component.logger.logWarning("Denied logon as they are not using an A-Z 0-9 _ Username");
                }
                Component.send("!!^^" + Component.handshakeKey + "^^!!", InetAddress.getByName(clientLastIP), clientLastPort);
                Component.send("!~~UsernameError~~!", InetAddress.getByName(clientLastIP), clientLastPort);
                return;
            }
            // Length bounds are inclusive: 3 and 18 characters pass, 2 and 19 do not.
            if (clientUsername.length() < 3 || clientUsername.length() > 18) {
                if (System.currentTimeMillis() - Component.lastDenyLogTime > 250) {
                    Component.lastDenyLogTime = System.currentTimeMillis();
                    Component.logger.logWarning("Denied logon as they have a Too long/short Username (Must be 3-18)");
                }
                Component.send("!!^^" + Component.handshakeKey + "^^!!", InetAddress.getByName(clientLastIP), clientLastPort);
                Component.send("!~~UsernameError2~~!", InetAddress.getByName(clientLastIP), clientLastPort);
                return;
            }
            String reason = EventDispatcher.dispatchPreJoin(clientUsername, InetAddress.getByName(clientLastIP), clientLastPort);
            // An empty string from the pre-join handlers means allow; any other text is both the
            // log reason and the kick message.
            if (!reason.isEmpty()) {
                if (System.currentTimeMillis() - Component.lastDenyLogTime > 250) {
                    Component.lastDenyLogTime = System.currentTimeMillis();
                    Component.logger.logWarning("Denied logon due to: " + reason);
                }
                Component.send("!!^^" + Component.handshakeKey + "^^!!", InetAddress.getByName(clientLastIP), clientLastPort);
                Component.send("!~~Kicked~~! " + reason, InetAddress.getByName(clientLastIP), clientLastPort);
                return;
            }
            Client c = new Client();
            c.ip = clientLastIP;
            c.port = clientLastPort;
            c.username = clientUsername;
            c.positionX = 0;
            c.positionY = 0;
            c.lastX = System.currentTimeMillis();
            c.lastY = System.currentTimeMillis();
            // Refreshes the join time of every matching recent-login entry for an IP that is
            // already known, or adds one new entry otherwise.
            boolean exists = Component.isAuthenticated(c.ip);
            if (exists) {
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
            for (int i = 0; i < c.items.length; i++) {
                // Lays the slots out as a row centred on x = 0, one slot height plus margin above
                // y = 0. Slot i starts at -(slots*(size+gap))/2 + i*(size+gap). For example, 10
                // slots of size 40 with gap 4 give slot 0 at x = -220 and slot 1 at x = -176.
                c.items[i] = new TileRectangle(new Rectangle(0 - (Blocks.inventorySlots * (Blocks.slotSize + Blocks.slotGap)) / 2 + i * (Blocks.slotSize + Blocks.slotGap), 0 - (Blocks.slotSize + Blocks.slotMargin), Blocks.slotSize, Blocks.slotSize), Blocks.air);
            }
            if (Component.starterItems) {
                // Assumes the inventory has at least five slots; fewer would throw and abort the
                // join after earlier steps had no effect.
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
            // The player is added to the list before the player-data file is read, because the
            // loader finds the client through Component.players.
            Component.players.add(c);
            DecimalFormat myFormat = new DecimalFormat("#,###");
            if (!Component.noGui) {
                Component.playersLabel.setText("Players Connected: " + myFormat.format(Component.players.size()) + "/" + Component.maxPlayers);
                Component.uniquePlayersLabel.setText("Unique Players: " + Component.countPlayerFiles(new File("./Players")));
            }
            Component.onPlayerListChanged();
            // The sentinel stays "NonExist" if the lookup throws, so the client is sent
            // "Register".
            String check = "NonExist";
            try {
                check = Component.accounts.getPasswordFor(c.username);
            } catch (Exception ex) {
            }
            String authString = "Login";
            if (check.equals("NonExist")) {
                authString = "Register";
            }
            Component.send("!!^^" + Component.handshakeKey + "^^!!" + authString, InetAddress.getByName(c.ip), c.port);
            String temp = "!~~PlayerList~~! ";
            for (int i = 0; i < Component.players.size(); i++) {
                temp += Component.players.get(i).username + ", ";
            }
            Component.broadcast(Component.removeTrailing(temp, ", "));
            int surface = 0;
            // Scans column worldWidth/2 from row 0 for the first non-air tile and spawns two rows
            // above it. If the column is all air, surface stays 0.
            for (int i = 0; i < World.worldHeight; i++) {
                if (Component.world.tiles[World.worldWidth / 2][i].coords != Blocks.air) {
                    surface = i - 2;
                    break;
                }
            }
            // X is always 0 here, whatever column the surface scan used; saved data may overwrite
            // both coordinates below.
            c.positionX = 0 * Blocks.blockSize;
            c.positionY = surface * Blocks.blockSize;
            try {
                File file = Component.findPlayerFile(new File("./Players"), c.username);
                if (file != null && file.exists()) {
                    // Each line is parsed in its own try, so one bad line is logged and skipped
                    // while the rest still load.
                    try (BufferedReader br = new BufferedReader(new FileReader(file));) {
                        Component.logger.logInfo("Loading Player data for " + c.username);
                        String line;
                        while ((line = br.readLine()) != null) {
                            try {
                                if (line.startsWith("Health: ")) {
                                    for (int i = 0; i < Component.players.size(); i++) {
                                        if (Component.players.get(i).username.equalsIgnoreCase(c.username)) {
                                            Component.players.get(i).maxHealth = Integer.parseInt(line.substring("Health: ".length()));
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
                                            // Converts the stored X to pixels as floor(x*20 + 26);
                                            // for example, 3.5 becomes 96.
                                            Component.players.get(i).positionX = (int) Math.floor(Double.parseDouble(line.substring("X: ".length())) * 20 + 26);
                                        }
                                    }
                                } else if (line.startsWith("Y: ")) {
                                    for (int i = 0; i < Component.players.size(); i++) {
                                        if (Component.players.get(i).username.equalsIgnoreCase(c.username)) {
                                            // Converts the stored Y by flipping and offsetting:
                                            // floor(-(y - 47) * 20); for example, 40 becomes 140.
                                            Component.players.get(i).positionY = (int) Math.floor(-(Double.parseDouble(line.substring("Y: ".length())) - 47) * 20);
                                        }
                                    }
                                } else if (line.startsWith("Dimension: ")) {
                                    for (int i = 0; i < Component.players.size(); i++) {
                                        if (Component.players.get(i).username.equalsIgnoreCase(c.username)) {
                                            // Only the exact text "true", ignoring case, sets
                                            // inUnderworld; anything else sets it false.
                                            Component.players.get(i).inUnderworld = Boolean.parseBoolean(line.substring("Dimension: ".length()));
                                        }
                                    }
                                } else {
                                    // Inventory line: "counts|item names"
                                    String[] l = line.split("\\|");
                                    String[] a = l[0].split(", ");
                                    String[] t = l[1].split(", ");
                                    for (int i = 0; i < Component.players.size(); i++) {
                                        if (Component.players.get(i).username.equalsIgnoreCase(c.username)) {
                                            for (int i2 = 0; i2 < Component.players.get(i).itemCounts.length; i2++) {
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
            // Reply format is "counts|names", each list joined by ", ", which is the same layout
            // the loader parses. Assumes at least one slot.
            String items = "!~~Inventory~~! " + c.itemCounts[0];
            for (int i = 1; i < c.itemCounts.length; i++) {
                items += ", " + c.itemCounts[i];
            }
            items += "|" + Blocks.toName(c.items[0].coords);
            for (int i = 1; i < c.items.length; i++) {
                items += ", " + Blocks.toName(c.items[i].coords);
            }
            Component.send(items, InetAddress.getByName(c.ip), c.port);
            Component.send("!~~Strength~~! " + c.strength, InetAddress.getByName(c.ip), c.port);
            Component.send("!~~HealthSet~~! " + c.maxHealth, InetAddress.getByName(c.ip), c.port);
            Component.send("!~~Teleport~~! " + c.positionX + ", " + c.positionY, InetAddress.getByName(c.ip), c.port);
            Component.send("!~~Dimension~~! " + c.inUnderworld, InetAddress.getByName(c.ip), c.port);
            boolean a = false;
            // Membership in the admin list sets hidden, which is then sent as the permissions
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
            // Only ever sets hidden to true; it never clears a value already set.
            if (a) {
                c.hidden = true;
            }
            Component.send("!~~Permissions~~! " + c.hidden, InetAddress.getByName(c.ip), c.port);
            if (!Component.noGui) {
                Component.kickButton.setEnabled(true);
                Component.banButton.setEnabled(true);
            }
            Component.joinCount++;
            Component.addStat(1, Component.joinStats);
            Component.onPlayerJoined();
            EventDispatcher.dispatchJoin(c.username);
        } catch (Exception ex) {
            // Join errors are logged at most once per 500 ms; errors inside that window are
            // dropped silently.
            if (System.currentTimeMillis() - Component.lastJoinErrorTime > 500) {
                Component.lastJoinErrorTime = System.currentTimeMillis();
                Component.logger.logError("Couldn't process join request:");
                ex.printStackTrace();
            }
        }
    }

}
