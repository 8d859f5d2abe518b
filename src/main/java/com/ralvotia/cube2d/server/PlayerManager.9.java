package com.ralvotia.cube2d.server;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class PlayerManager {

    int index = -1;
    String key = "";
    String value = "";
    int count = 0;
    String text = "";

    public static int getSlotAmount(String playerUsername, int slotId) {
        for(int i = 0; i < Component.players.size(); i++) {
            Player2 clientHandler = Component.players.get(i);
            if(playerUsername.equalsIgnoreCase(clientHandler.username)) {
                // Valid slots are 0 to 7; any other value throws, even for an online player.
                if(slotId >= 0 && slotId < 8) {
                    return clientHandler.itemCounts[slotId];
                } else {
                    throw new IllegalArgumentException("Cannot get amount in slot from player as the slot is out of bounds");
                }
            }
        }
        // Reached only when no online name matches, ignoring case.
        throw new IllegalStateException("Cannot get amount in slot from player as they are not online");
    }

    public static void sendMessage(String playerUsername, String msg) {
        boolean isOnline = false;
        for(int i = 0; i < Component.players.size(); i++) {
            Player2 clientHandler = Component.players.get(i);
            if(playerUsername.equalsIgnoreCase(clientHandler.username)) {
                isOnline = true;
                try {
                    // Stops at the first matching player. Any send failure is rethrown with the
                    // cause attached.
                    Component.sendToPlayer(msg, clientHandler);
                    break;
                } catch(Exception e) {
                    throw new IllegalStateException("Cannot send message due to unexpected error", e);
                }
            }
        }
        // An offline player is an error rather than a silent no-op.
        if(!isOnline) {
            throw new IllegalStateException("Cannot send message to player as they are not online");
        }
    }

    public static boolean isAdmin(String playerUsername) {
        // Online players carry their admin flag; offline ones are looked up in the admin list
        for(int i = 0; i < Component.players.size(); i++) {
            Player2 clientHandler = Component.players.get(i);
            if(playerUsername.equalsIgnoreCase(clientHandler.username)) {
                // An online player's admin state is read from the hidden flag, not from the file.
                // The file is consulted only when no online player matches.
                return clientHandler.hidden;
            }
        }
        try {
            // A missing or unreadable list counts as "not admin" through the catch below. It does
            // not raise an error.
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

    public static void setAdmin(String playerUsername, boolean isAdmin) {
        boolean isOnline = false;
        for(int i = 0; i < Component.players.size(); i++) {
            Player2 clientHandler = Component.players.get(i);
            if(playerUsername.equalsIgnoreCase(clientHandler.username)) {
                isOnline = true;
                if(isAdmin) {
                    boolean isAlreadyAdmin = false;
                    // A missing list file leaves isAlreadyAdmin false, and the append below then
                    // creates the file.
                    try(BufferedReader br = new BufferedReader(new FileReader("./ServerAdminList.txt"))) {
                        String currentLine;
                        while((currentLine = br.readLine()) != null) {
                            if(currentLine.equalsIgnoreCase(clientHandler.username)) {
                                isAlreadyAdmin = true;
                            }
                        }
                    } catch(Exception e) {}
                    // Skip the append when the name is already listed, in any case, so the list
                    // holds no duplicates.
                    if(!isAlreadyAdmin) {
                        BufferedWriter writer = null;
                        try {
                            writer = new BufferedWriter(new FileWriter("./ServerAdminList.txt", true));
                            writer.write(clientHandler.username + "\n");
                            try {
                                Player2 p = clientHandler;
                                p.hidden = true;
                                String MSG = "!~~Msg~~! You are now an admin";
                                // The client gets the chat notice first, then its new permission
                                // flag.
                                Component.sendPacket(MSG, InetAddress.getByName(clientHandler.ip), clientHandler.port);
                                Component.sendPacket("!~~Permissions~~! " + Component.players.get(i).hidden, InetAddress.getByName(Component.players.get(i).ip), Component.players.get(i).port);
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
                    String content = "";
                    String lineToRemove = clientHandler.username;
                    boolean isAlreadyNotAdmin = false;
                    try(BufferedReader br = new BufferedReader(new FileReader("./ServerAdminList.txt"))) {
                        String currentLine;

                        while((currentLine = br.readLine()) != null) {
                            if(currentLine.equalsIgnoreCase(clientHandler.username)) {
                                // Keep the line's exact spelling from the file, because the regex
                                // below matches case-sensitively. If several lines differ only in
                                // case, the last one read is the one removed.
                                lineToRemove = currentLine;
                                isAlreadyNotAdmin = true;
                            }
                            // Rebuild every line with a newline ending, so that each entry,
                            // including the last, is followed by "\n" for the lookahead below.
                            content += currentLine + "\n";
                        }
                    } catch(Exception e) {}
                    // The name is never in the list here, so there is nothing to rewrite and no
                    // notice is sent.
                    if(isAlreadyNotAdmin) {
                        BufferedWriter bw = null;
                        try {
                            bw = new BufferedWriter(new FileWriter("./ServerAdminList.txt", false));
                            // Drop only whole lines equal to lineToRemove
                            bw.write(("\n" + content).replaceAll("\n" + Pattern.quote(lineToRemove) + "(?=\n)", "").substring(1));
                            try {
                                Player2 p = clientHandler;
                                p.hidden = false;
                                String MSG = "!~~Msg~~! You are no longer an admin";
                                Component.sendPacket(MSG, InetAddress.getByName(clientHandler.ip), clientHandler.port);
                                Component.sendPacket("!~~Permissions~~! " + Component.players.get(i).hidden, InetAddress.getByName(Component.players.get(i).ip), Component.players.get(i).port);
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
                // Stop at the first case-insensitive match; later entries with the same name are
                // not touched.
                break;
            }
        }
        if(!isOnline) {
            // An offline player's name is resolved from the saved player files, so the list stores
            // that spelling.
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
                            // Stored with the file's own casing so the case-sensitive regex below
                            // can match it. When there are case variants, only the last one read
                            // is removed.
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
        // The list holds one name per line, compared ignoring case. If the file is missing or
        // unreadable, nobody counts as banned.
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

    public static void setBanned(String playerUsername, boolean isBanned) {
        boolean isOnline = false;
        for(int i = 0; i < Component.players.size(); i++) {
            Player2 clientHandler = Component.players.get(i);
            if(playerUsername.equalsIgnoreCase(clientHandler.username)) {
                isOnline = true;
                isBanned = true;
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
                            // chatMuted guards the kick, so one player is never removed twice.
                            if(!clientHandler.chatMuted) {
                                clientHandler.chatMuted = true;
                                EventManager.dispatchLeave(clientHandler.username, true, "Banned");
                                // Session length in minutes, e.g. 90000 ms / 60000 = 1.5. It is
                                // taken before the player is removed from the list.
                                double playerInSession = (double) (System.currentTimeMillis() - clientHandler.connectTime) / 60000;
                                Component.sendPacket("!~~Banned~~!", InetAddress.getByName(clientHandler.ip), clientHandler.port);
                                Component.logger.logInfo(clientHandler.username + " quit the server: Banned");
                                Component.broadcast("!~~Msg~~! " + clientHandler.username + " left the server!");
                                Component.setPlayerOnline(clientHandler.username, false);
                                // The player is removed before the label and the list broadcast
                                // below are built, so both reflect the new count.
                                Component.players.remove(clientHandler);
                                DecimalFormat formatter = new DecimalFormat("#,###");
                                if(!Component.headless)
                                    Component.playersLabel.setText("Players Connected: " + formatter.format(Component.players.size()) + "/" + Component.maxPlayers);
                                Component.refreshPlayerList();
                                String playerList = "!~~PlayerList~~! ";
                                for(int j = 0; j < Component.players.size(); j++)
                                    playerList += Component.players.get(j).username + ", ";
                                // Drops the trailing ", " left by the loop. With no players left,
                                // only the tag remains.
                                Component.broadcast(Component.trimTrailing(playerList, ", "));
                                // Stats are saved after the session time is added, so the saved
                                // total includes this player.
                                Component.totalPlayMinutes += playerInSession;
                                Component.saveStats();
                            }
                        } catch(UnknownHostException e) {
                            // Raised only when the player's address cannot be resolved. It leaves
                            // the list entry already written.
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
                // The label is refreshed even when the player was already listed.
                if(!Component.headless)
                    Component.bansLabel.setText("Bans: " + Component.getBanCount());
                break;
            }
        }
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
                    Component.bansLabel.setText("Bans: " + Component.getBanCount());
            } else {
                String content = "";
                String lineToRemove = playerName;
                boolean isAlreadyNotBanned = false;
                try(BufferedReader br = new BufferedReader(new FileReader("./ServerBanList.txt"))) {
                    String currentLine;
                    while((currentLine = br.readLine()) != null) {
                        if(currentLine.equalsIgnoreCase(playerName)) {
                            // Use the spelling found in the file, because the removal regex is
                            // case-sensitive.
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
                    Component.bansLabel.setText("Bans: " + Component.getBanCount());
            }
        }
    }

    public static boolean isWhitelisted(String playerUsername) {
        // With the whitelist disabled, every name passes.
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

}
