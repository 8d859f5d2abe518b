package com.ralvotia.cube2d.server;

// This file holds part of the PlayerManager class. It contains the movement
// and character-update handlers; other parts of the class hold the rest.
public class PlayerManager {
	String caption = "", lastInput = "";

	/**
	 * Expects "x, y" in pixels (separator is comma plus space); a malformed or non-numeric message
	 * throws and is only logged below, leaving the position unchanged.
	 */
	public static void handleMovement(String message, Client sender) {
		try {
			sender.lastX = System.currentTimeMillis();
			long elapsed = System.currentTimeMillis() - sender.lastPingTime;
			// Moves arriving within 100 ms of the last accepted one are dropped silently, so
			// lastPingTime only advances on accepted requests and elapsed is always above 100 past
			// this point.
			if (elapsed > 100) {
				sender.lastPingTime = System.currentTimeMillis();
			} else {
				return;
			}
			if (sender.targetable) {
				// The allowed distance grows with the time since the last accepted move
				int maxvelocity = (int) Math.round(((float) elapsed / 6.25));
				if (maxvelocity < 16) {
					maxvelocity = 16;
				}
				if (maxvelocity > 160) {
					maxvelocity = 160;
				}
				int px = Integer.parseInt(message.split(", ")[0]), py = Integer
						.parseInt(message.split(", ")[1]);

				if (sender.positionX - px <= maxvelocity
						&& sender.positionX - px >= -maxvelocity
						&& sender.positionY - py <= maxvelocity
						&& sender.positionY - py >= -maxvelocity) {
					boolean moveLeftBlocked = false;
					boolean moveRightBlocked = false;
					boolean moveUpBlocked = false;
					boolean moveDownBlocked = false;
					int accumuatedPX = sender.positionX - px;
					int accumuatedPY = sender.positionY - py;
					int validatePX = sender.positionX;
					int validatePY = sender.positionY;
					// Walks maxvelocity evenly spaced points from the current position toward the
					// target; the target itself (i == maxvelocity) is never sampled, so collision
					// right at it is not tested here.
					for (int i = 0; i < maxvelocity; i++) {
						int ipx = sender.positionX
								- (int) ((float) (sender.positionX - px)
										/ maxvelocity * i);
						int ipy = sender.positionY
								- (int) ((float) (sender.positionY - py)
										/ maxvelocity * i);
						if (accumuatedPX != 0) {
							if (accumuatedPX >= 0) {
								// Positive accumuatedPX means the target is left of the current x;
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
								// The right edge is probed at x+17; together with the left and
								// top/bottom offsets this treats the body as roughly 14 by 34
								// pixels.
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
						if (accumuatedPY != 0) {
							if (accumuatedPY >= 0) {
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
						// On the first blocked sample, validatePX/validatePY keep the last free
						// point, so the player is stopped short of the obstacle instead of being
						// sent back.
						if (moveLeftBlocked || moveRightBlocked || moveUpBlocked
								|| moveDownBlocked) {
							break;
						}
						validatePX = ipx;
						validatePY = ipy;
					}

					// Any actual movement clears banned, unless muted is set, in which case muted
					// is consumed and banned is set instead.
					if (accumuatedPX != 0 || accumuatedPY != 0) {
						if (sender.muted) {
							sender.muted = false;
							sender.banned = true;
						} else {
							sender.banned = false;
						}
					}

					if (!moveLeftBlocked && !moveRightBlocked && !moveUpBlocked
							&& !moveDownBlocked) {
						// The event receives tile units with y flipped (worldHeight minus py /
						// 20); a true return cancels the move and resends the stored position.
						if (!EventDispatcher.dispatchPlayerMove(sender.username, px / 20.0, World.worldHeight - py / 20.0)) {
							sender.positionX = px;
							sender.positionY = py;
						} else {
							Component.updatePosition(sender.positionX, sender.positionY, sender);
							return;
						}
					} else {
						if (!EventDispatcher.dispatchPlayerMove(sender.username, validatePX / 20.0, World.worldHeight - validatePY / 20.0)) {
							sender.positionX = validatePX;
							sender.positionY = validatePY;
							Component.updatePosition(validatePX, validatePY, sender);
						} else {
							Component.updatePosition(sender.positionX, sender.positionY, sender);
							return;
						}
					}

				} else {

					// Moved farther than allowed: send the player back, and warn above 160 pixels

					int oldPX = sender.positionX, oldPY = sender.positionY;

					if (sender.positionX - px > 160
							|| sender.positionX - px < -160
							|| sender.positionY - py > 160
							|| sender.positionY - py < -160) {
						Component.logger.logWarning(sender.username
								+ " moved at a high velocity ("
								+ (double) ((sender.positionX - px) * -1) / (Blocks.tileSize) + ","
								+ (double) (sender.positionY - py) / (Blocks.tileSize) + ")!");
					}

					// The client is always corrected to the unchanged position, whether or not the
					// warning above was logged.
					Component.updatePosition(oldPX, oldPY, sender);
				}

			} else {
				// Non-targetable players cannot move; any differing request is answered with their
				// stored position.
				int px = Integer.parseInt(message.split(", ")[0]), py = Integer
						.parseInt(message.split(", ")[1]);

				if (px != sender.positionX || py != sender.positionY) {
					Component.updatePosition(sender.positionX, sender.positionY, sender);
				}
			}
			
			
		} catch (Exception ex) {
			// Errors from both handlers share Component.lastLogTime, so at most one is logged per
			// 500 ms across all clients.
			if (System.currentTimeMillis() - Component.lastLogTime > 500) {
				Component.lastLogTime = System.currentTimeMillis();
				Component.logger.logError("Couldn't process movement request:");
				ex.printStackTrace();
			}
		}

	}

	public static void handleCharacterUpdate(String message, Client sender) {
		try {
			sender.lastX = System.currentTimeMillis();
			// Character updates are accepted at most once per 2.5 seconds per client; others are
			// dropped.
			if (System.currentTimeMillis() - sender.lastSaveTime > 2500) {
				sender.lastSaveTime = System.currentTimeMillis();
			} else {
				return;
			}
			String[] vars = message.split(",");
			if (sender.targetable) {
				int face = Integer.parseInt(vars[0]), eyes = Integer
						.parseInt(vars[1]), outfit = Integer.parseInt(vars[2]), fxPiece = Integer
						.parseInt(vars[3]), color = Integer.parseInt(vars[4]), bodyColor = Integer
						.parseInt(vars[5]), wing = Integer.parseInt(vars[6]);
				Component.broadcast("!~~Character~~! " + face + "," + eyes + ","
						+ outfit + "," + fxPiece + "," + color + "," + bodyColor
						+ "," + wing + ": " + sender.username);
			} else {
				// Non-targetable players always broadcast this fixed appearance, ignoring the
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
	
}
