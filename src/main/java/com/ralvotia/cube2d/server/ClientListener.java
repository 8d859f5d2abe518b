/*
 * Runs a blocking UDP receive loop on Component's shared socket, turns each datagram into text and
 * routes it by its leading marker. Packets framed as !!^^name^^!!rest go to
 * Component.handleRequest. Packets starting with a !~~Command~~! tag are checked against that
 * command's payload format, then passed to Component.handleAction or handleSimpleAction with a
 * numeric code and the sender's host address and port. Query and Ping are answered here through
 * Component.send. The loop reuses Component's static receiveBuffer and receivePacket fields and
 * runs while Component.running is true.
 */
package com.ralvotia.cube2d.server;

import java.net.DatagramPacket;
import java.net.InetAddress;

/**
 * Listens to Requests and Actions being sent to Cube2D by Clients
 */
public final class ClientListener extends Thread {

    /**
     * Only names the thread; run begins when a caller invokes start(), and it reads
     * Component.socket, so that socket has to be ready first.
     */
    public ClientListener() {
        super("Client Listener Thread");
    }

    /**
     * Checks a single packet value; currently accepts every value.
     * @param str
     * @return always true
     */
    private static boolean isValid(String str) {
        return true;
    }

    @Override
    public final void run() {
        try {
            // The running flag is read only between packets: receive blocks with no timeout, so
            // clearing the flag stops the loop only after the next datagram arrives or receive
            // throws.
            while (Component.running) {
                try {
                    // A new zeroed buffer on each pass keeps bytes from a longer earlier packet
                    // from trailing a shorter one; datagrams longer than 256 bytes are truncated
                    // by receive.
                    Component.receiveBuffer = new byte[256];
                    Component.receivePacket = new DatagramPacket(Component.receiveBuffer, Component.receiveBuffer.length);
                    Component.socket.setSoTimeout(0);
                    Component.socket.receive(Component.receivePacket);
                    Component.packetCount += 1;
                    // Decodes all 256 bytes with the platform charset, so the text ends in NUL
                    // characters; the branches below remove that padding with the NUL-stripping
                    // replaceAll before checking lengths and formats.
                    String rawPacket = new String(Component.receivePacket.getData());
                    // A request needs the !!^^ prefix and a ^^!! end marker somewhere after it;
                    // anything else is tried as a !~~ action.
                    if (rawPacket.startsWith("!!^^") && rawPacket.contains("^^!!")) {
                        // For !!^^!! the end marker is found at index 2, and 2 - 4 < 0 drops the
                        // packet instead of calling substring(4, 2), which would throw.
                        if (rawPacket.indexOf("^^!!") - 4 >= 0) { // End marker must not overlap the prefix
                            // Passes code 0, the text between the markers and the NUL-stripped
                            // text after the end marker, so !!^^abc^^!!xyz gives abc and xyz; the
                            // middle part needs no stripping because it ends before the marker.
                            Component.handleRequest(0, rawPacket.substring(4, rawPacket.indexOf("^^!!")), rawPacket.substring(rawPacket.indexOf("^^!!") + 4).replaceAll("\0.*", ""), Component.receivePacket.getAddress().getHostAddress(), Component.receivePacket.getPort());
                        }
                    } else {
                        // Any exception while parsing or dispatching an action, such as a bad
                        // number or a failed send, is swallowed by the empty catch below, so the
                        // packet is dropped without logging.
                        try {
                            if (rawPacket.startsWith("!~~") && rawPacket.contains("~~!")) {

                                if (rawPacket.startsWith("!~~Setblock~~!")) {

                                    // Each payload starts one character after its tag, skipping
                                    // the separator: the 14-character !~~Setblock~~! tag gives
                                    // offset 15. The length check keeps substring from throwing,
                                    // and the pattern requires number, comma and space, number,
                                    // colon and space, number, as in !~~Setblock~~! 12, -3: 7.
                                    if (rawPacket.replaceAll("\0.*", "").length() >= 15 && rawPacket.replaceAll("\0.*", "").substring(15).matches("[0-9-]+, [0-9-]+: [0-9-]+")) {

                                        // Cutting at the colon leaves just the coordinate pair,
                                        // 12, -3 in the example, which is then split on comma and
                                        // space.
                                        String data = rawPacket.replaceAll("\0.*", "").substring(15).replaceAll("\\:.*", "");

                                        if (isValid(data.split(", ")[0]) && isValid(data.split(", ")[1]) && isValid(rawPacket.replaceAll("\0.*", "").substring(15).split(": ")[1])) {
                                            // The handler receives the whole payload, 12, -3: 7,
                                            // not the trimmed pair.
                                            Component.handleAction(1, rawPacket.replaceAll("\0.*", "").substring(15), Component.receivePacket.getAddress().getHostAddress(), Component.receivePacket.getPort());
                                        }
                                    }

                                } else if (rawPacket.startsWith("!~~Breakblock~~!")) {

                                    // Same layout as Setblock; the !~~Breakblock~~! tag is 16
                                    // characters, hence offset 17.
                                    if (rawPacket.replaceAll("\0.*", "").length() >= 17 && rawPacket.replaceAll("\0.*", "").substring(17).matches("[0-9-]+, [0-9-]+: [0-9-]+")) {

                                        String data = rawPacket.replaceAll("\0.*", "").substring(17).replaceAll("\\:.*", "");

                                        if (isValid(data.split(", ")[0]) && isValid(data.split(", ")[1]) && isValid(rawPacket.replaceAll("\0.*", "").substring(17).split(": ")[1])) {
                                            Component.handleAction(2, rawPacket.replaceAll("\0.*", "").substring(17), Component.receivePacket.getAddress().getHostAddress(), Component.receivePacket.getPort());
                                        }
                                    }

                                } else if (rawPacket.startsWith("!~~Turnblock~~!")) {

                                    if (rawPacket.replaceAll("\0.*", "").length() >= 16 && rawPacket.replaceAll("\0.*", "").substring(16).matches("[0-9-]+, [0-9-]+: [0-9-]+")) {

                                        String data = rawPacket.replaceAll("\0.*", "").substring(16).replaceAll("\\:.*", "");

                                        if (isValid(data.split(", ")[0]) && isValid(data.split(", ")[1]) && isValid(rawPacket.replaceAll("\0.*", "").substring(16).split(": ")[1])) {
                                            Component.handleAction(3, rawPacket.replaceAll("\0.*", "").substring(16), Component.receivePacket.getAddress().getHostAddress(), Component.receivePacket.getPort());
                                        }
                                    }

                                } else if (rawPacket.startsWith("!~~SignEdit~~!")) {

                                    // The part after the colon is sign text limited to letters,
                                    // digits and _ . - + = ' space and /, so a colon inside the
                                    // text fails the match.
                                    if (rawPacket.replaceAll("\0.*", "").length() >= 15 && rawPacket.replaceAll("\0.*", "").substring(15).matches("[0-9-]+, [0-9-]+: [a-zA-Z0-9_.\\-\\+\\=' /]+")) {

                                        String data = rawPacket.replaceAll("\0.*", "").substring(15).replaceAll("\\:.*", "");

                                        if (isValid(data.split(", ")[0]) && isValid(data.split(", ")[1])) {
                                            Component.handleAction(4, rawPacket.replaceAll("\0.*", "").substring(15), Component.receivePacket.getAddress().getHostAddress(), Component.receivePacket.getPort());
                                        }
                                    }

                                } else if (rawPacket.startsWith("!~~GetSign~~!")) {

                                    // The payload is only a coordinate pair such as 4, -9, so data
                                    // is the payload itself.
                                    if (rawPacket.replaceAll("\0.*", "").length() >= 14 && rawPacket.replaceAll("\0.*", "").substring(14).matches("[0-9-]+, [0-9-]+")) {

                                        String data = rawPacket.replaceAll("\0.*", "").substring(14);

                                        if (isValid(data.split(", ")[0]) && isValid(data.split(", ")[1])) {
                                            Component.handleAction(5, rawPacket.replaceAll("\0.*", "").substring(14), Component.receivePacket.getAddress().getHostAddress(), Component.receivePacket.getPort());
                                        }
                                    }

                                } else if (rawPacket.startsWith("!~~Explosion~~!")) {

                                    // Explosion and CActivate share this two-number format and
                                    // offset 16, each passing the pair under its own code.
                                    if (rawPacket.replaceAll("\0.*", "").length() >= 16 && rawPacket.replaceAll("\0.*", "").substring(16).matches("[0-9-]+, [0-9-]+")) {

                                        String data = rawPacket.replaceAll("\0.*", "").substring(16).replaceAll("\\:.*", "");

                                        if (isValid(data.split(", ")[0]) && isValid(data.split(", ")[1])) {
                                            Component.handleAction(6, rawPacket.replaceAll("\0.*", "").substring(16), Component.receivePacket.getAddress().getHostAddress(), Component.receivePacket.getPort());
                                        }
                                    }

                                } else if (rawPacket.startsWith("!~~CActivate~~!")) {

                                    if (rawPacket.replaceAll("\0.*", "").length() >= 16 && rawPacket.replaceAll("\0.*", "").substring(16).matches("[0-9-]+, [0-9-]+")) {

                                        String data = rawPacket.replaceAll("\0.*", "").substring(16).replaceAll("\\:.*", "");

                                        if (isValid(data.split(", ")[0]) && isValid(data.split(", ")[1])) {
                                            Component.handleAction(7, rawPacket.replaceAll("\0.*", "").substring(16), Component.receivePacket.getAddress().getHostAddress(), Component.receivePacket.getPort());
                                        }
                                    }

                                } else if (rawPacket.startsWith("!~~Attack~~!")) {

                                    if (rawPacket.replaceAll("\0.*", "").length() >= 13 && rawPacket.replaceAll("\0.*", "").substring(13).matches("[0-9-]+, [0-9-]+")) {

                                        String data = rawPacket.replaceAll("\0.*", "").substring(13);

                                        if (isValid(data.split(", ")[0]) && isValid(data.split(", ")[1])) {
                                            Component.handleAction(8, rawPacket.replaceAll("\0.*", "").substring(13), Component.receivePacket.getAddress().getHostAddress(), Component.receivePacket.getPort());
                                        }
                                    }

                                } else if (rawPacket.startsWith("!~~Query~~!")) {

                                    try {
                                        // Offset 12 skips the 11-character tag and one separator.
                                        // A bare !~~Query~~! makes substring throw, and the catch
                                        // below then sends the Online reply.
                                        String serverName = rawPacket.replaceAll("\0.*", "").substring(12);

                                        // A name matching this server's, ignoring case, gets
                                        // Online | players/max, such as Online | 3/20; any other
                                        // name gets On followed by this server's name. Every
                                        // branch updates lastQueryTime.
                                        if (serverName.equalsIgnoreCase(Component.name)) {

                                            Component.lastQueryTime = System.currentTimeMillis();

                                            Component.send("!~~QueryResult~~! Online | " + Component.players.size() + "/" + Component.maxPlayers, InetAddress
                                                .getByName(Component.receivePacket.getAddress().getHostName()), Component.receivePacket.getPort());

                                        } else {

                                            Component.lastQueryTime = System.currentTimeMillis();

                                            Component.send("!~~QueryResult~~! On " + Component.name, InetAddress.getByName(Component.receivePacket
                                                .getAddress().getHostName()), Component.receivePacket.getPort());
                                        }
                                    } catch (Exception error) {

                                        Component.lastQueryTime = System.currentTimeMillis();

                                        Component.send("!~~QueryResult~~! Online | " + Component.players.size() + "/" + Component.maxPlayers, InetAddress
                                            .getByName(Component.receivePacket.getAddress().getHostName()), Component.receivePacket.getPort());
                                    }

                                } else if (rawPacket.startsWith("!~~Ping~~!")) {

                                    if (rawPacket.replaceAll("\0.*", "").length() >= 11 && isValid(rawPacket.replaceAll("\0.*", "").substring(11))) {
                                        // parseInt sits outside the inner try, so a non-numeric
                                        // payload throws to the action catch and the packet is
                                        // dropped.
                                        int pingNum = Integer.parseInt(rawPacket.replaceAll("\0.*", "").substring(11));
                                        try {
                                            for (int i = 0; i < Component.players.size(); i++) {

                                                Client plr = Component.players.get(i);
                                                // Only the player whose username equals the key
                                                // getClientKey builds from the sender's address and
                                                // port gets a reply, and the search stops at the
                                                // first match; unknown senders get nothing.
                                                if (plr.username.equalsIgnoreCase(Component.getClientKey(Component.receivePacket.getAddress().getHostAddress(), Component.receivePacket.getPort()))) {

                                                    // The reply echoes the client's number and then the
                                                    // tick time rounded to two decimals, as in
                                                    // !~~Pong~~! 42, 3.14, and goes to the ip and port
                                                    // stored on the player.
                                                    String serverPing = String.format("%.2f", Component.tickTime);

                                                    Component.send("!~~Pong~~! " + pingNum + ", " + serverPing, InetAddress.getByName(plr.ip), plr.port);

                                                    break;
                                                }
                                            }
                                        } catch (Exception error) {
                                        }
                                    }

                                } else if (rawPacket.startsWith("!~~Auth~~!")) {

                                    // Auth and Chat accept one non-empty run of letters, digits
                                    // and _ . - + = ' space and /; a colon or comma anywhere
                                    // rejects the packet.
                                    if (rawPacket.replaceAll("\0.*", "").length() >= 11 && rawPacket.replaceAll("\0.*", "").substring(11).matches("[a-zA-Z0-9_.\\-\\+\\=' /]+")) {
                                        Component.handleAction(9, rawPacket.replaceAll("\0.*", "").substring(11), Component.receivePacket.getAddress().getHostAddress(), Component.receivePacket.getPort());
                                    }

                                } else if (rawPacket.startsWith("!~~Movement~~!")) {

                                    // Movement takes a number pair split straight from the
                                    // payload, as in !~~Movement~~! 100, -40.
                                    if (rawPacket.replaceAll("\0.*", "").length() >= 15 && rawPacket.replaceAll("\0.*", "").substring(15).matches("[0-9-]+, [0-9-]+")) {

                                        if (isValid(rawPacket.replaceAll("\0.*", "").substring(15).split(", ")[0]) && isValid(rawPacket.replaceAll("\0.*", "").substring(15).split(", ")[1])) {
                                            Component.handleAction(10, rawPacket.replaceAll("\0.*", "").substring(15), Component.receivePacket.getAddress().getHostAddress(), Component.receivePacket.getPort());
                                        }
                                    }

                                } else if (rawPacket.startsWith("!~~Character~~!")) {

                                    // Exactly seven numeric fields joined by bare commas with no
                                    // spaces, such as 1,2,3,4,5,6,7, so parts always has seven
                                    // entries here.
                                    if (rawPacket.replaceAll("\0.*", "").length() >= 16 && rawPacket.replaceAll("\0.*", "").substring(16).matches("[0-9-]+,[0-9-]+,[0-9-]+,[0-9-]+,[0-9-]+,[0-9-]+,[0-9-]+")) {
                                        String[] parts = rawPacket.replaceAll("\0.*", "").substring(16).split(",");
                                        if (isValid(parts[0]) && isValid(parts[1]) && isValid(parts[2]) && isValid(parts[3]) && isValid(parts[4]) && isValid(parts[5]) && isValid(parts[6])) {
                                            Component.handleAction(11, rawPacket.replaceAll("\0.*", "").substring(16), Component.receivePacket.getAddress().getHostAddress(), Component.receivePacket.getPort());
                                        }
                                    }

                                } else if (rawPacket.startsWith("!~~Chat~~!")) {

                                    if (rawPacket.replaceAll("\0.*", "").length() >= 11 && rawPacket.replaceAll("\0.*", "").substring(11).matches("[a-zA-Z0-9_.\\-\\+\\=' /]+")) {
                                        Component.handleAction(12, rawPacket.replaceAll("\0.*", "").substring(11), Component.receivePacket.getAddress().getHostAddress(), Component.receivePacket.getPort());
                                    }

                                } else if (rawPacket.startsWith("!~~Quit~~!")) {
                                    // Quit and LoadAnalytics carry no payload, so only the tag is
                                    // checked and the handler gets just the sender's address and
                                    // port.
                                    Component.handleSimpleAction(13, Component.receivePacket.getAddress().getHostAddress(), Component.receivePacket.getPort());

                                } else if (rawPacket.startsWith("!~~LoadAnalytics~~!")) {
                                    Component.handleSimpleAction(14, Component.receivePacket.getAddress().getHostAddress(), Component.receivePacket.getPort());

                                } else if (rawPacket.startsWith("!~~LoadChunk~~!")) {

                                    // Anything after the 15-character tag and separator is passed
                                    // on; a packet whose stripped text is shorter than 16
                                    // characters is ignored.
                                    if (rawPacket.replaceAll("\0.*", "").length() >= 16 && isValid(rawPacket.replaceAll("\0.*", "").substring(16))) {
                                        Component.handleAction(15, rawPacket.replaceAll("\0.*", "").substring(16), Component.receivePacket.getAddress().getHostAddress(), Component.receivePacket.getPort());
                                    }
                                }
                            }
                        } catch (Exception error) {
                        }
                    }
                } catch (Exception error) {
                    // lastErrorTime changes only when a log is written, so after a log at time t
                    // an error at t+300 ms stays silent and one at t+600 ms is logged.
                    if (System.currentTimeMillis() - Component.lastErrorTime > 500) {// Log at most once per 500 ms
                        Component.lastErrorTime = System.currentTimeMillis();
                        Component.logger.logError("An error occurred on Client Listener:");
                        error.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            // Reached when an exception escapes the inner catch, such as one thrown while logging;
            // the error is reported and the thread ends because the loop lies inside this try.
            Component.reportError(ex);
        }
    }
}
