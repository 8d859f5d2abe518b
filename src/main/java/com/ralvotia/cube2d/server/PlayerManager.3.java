package com.ralvotia.cube2d.server;
import java.net.InetAddress;
import java.util.Random;

public class PlayerManager {

	int id = -1;
	String name = "";
	String message = "";
	int count = 0;
	String value = "";

	public static void breakBlock(String data, Player2 player) {
		try {
			player.lastX = System.currentTimeMillis();
			if (player.targetable) {
				// Everything from the first colon onward is cut off, so for "3, 7: 2" the position
				// is "3, 7", and the slot is read separately on line 22 as 2.
				String position = data.replaceAll("\\:.*", "");
				int x = Integer.parseInt(position.split(", ")[0]), y = Integer.parseInt(position.split(", ")[1]);
				// This is the tile column and row under the player's offset point. With a tileSize
				// of 20 and positionX of 95, the column is floor(105 / 20) = 5. Line 32 uses it to
				// limit breaking to 5 tiles each way.
				int x2 = (int) Math.floor((player.positionX + 10.0) / Tiles.tileSize);
				int y2 = (int) Math.floor((player.positionY + 20.0) / Tiles.tileSize);
				int slot = Integer.parseInt(data.split(": ")[1]);
				
				// Client x is centred on zero, so the array column is x + worldWidth / 2. With a
				// worldWidth of 200, x may range from -100 to 99. Slot must be 0 to 7. Anything
				// outside these ranges is ignored with no reply.
				if (x + (World.worldWidth / 2) >= 0 && x + (World.worldWidth / 2) < World.worldWidth && y >= 0 && y < World.worldHeight && slot >= 0 && slot < 8) {
					TargetRectangle[][] data2;
					if (!player.inUnderworld) data2 = Component.world.overworldCells;
					else data2 = Component.world.endCells;
					
					// Unless debug mode is on or the player is hidden, nothing is broken, and the
					// client is sent back the tile actually stored there.
					if (!Component.debugMode && !player.hidden) {
						Component.sendPacket("!~~Block~~! " + position.split(", ")[0] + ", " + position.split(", ")[1] + ", " + player.inUnderworld + ": " + Tiles.getTileName(data2[Integer.parseInt(position.split(", ")[0]) + (World.worldWidth / 2)][Integer.parseInt(position.split(", ")[1])].coords));
					}
					else if (x >= x2 - 5 && x <= x2 + 5 && y >= y2 - 5 && y <= y2 + 5) {
						if (
							data2[x + (World.worldWidth / 2)][y].coords != Tiles.NO_BREAK_1 &&
							data2[x + (World.worldWidth / 2)][y].coords != Tiles.NO_BREAK_2 && 
							data2[x + (World.worldWidth / 2)][y].coords != Tiles.NO_BREAK_3 && 
							data2[x + (World.worldWidth / 2)][y].coords != Tiles.NO_BREAK_4 && 
							data2[x + (World.worldWidth / 2)][y].coords != Tiles.NO_BREAK_5 && 
							data2[x + (World.worldWidth / 2)][y].coords != Tiles.NO_BREAK_6 && 
							data2[x + (World.worldWidth / 2)][y].coords != Tiles.AIR
						) {
							// Listeners get y flipped, as worldHeight - 1 - y. With a height of
							// 100, row 0 becomes 99.
							boolean[] event = EventManager.dispatchBlockBreak(player.username, x, World.worldHeight - 1 - y, player.inUnderworld, getBlockFromData(data2[x + (World.worldWidth / 2)][y].coords));
							// Break only when event[0] is false and event[1] is true. If event[0]
							// is false and event[1] is false, the stored tile is resent. If
							// event[0] is true, no block packet is sent at all.
							if (!event[0]) {
								if (event[1]) {
									// Add item to player's inventory
									int[] item = data2[x + (World.worldWidth / 2)][y].coords;
									// Breaking the lower half of a pair yields the upper-half
									// item, so both halves give the same stack.
									if (data2[x + (World.worldWidth / 2)][y].coords == Tiles.PAIR_LOWER) item = Tiles.PAIR_UPPER;
									boolean found = false;
									for (int i2 = 0; i2 < player.items.length; i2 ++) {
										// Tile types are compared with ==, so only the same array
										// instances as the Tiles constants match. Equal contents
										// in a different array do not.
										if (player.items[i2].type == item) {
											found = true;
											player.itemCounts[i2] ++;
											break;
										}
									}
									// A new stack goes into the first empty slot only when no
									// stack already held the item. If every slot is full, the item
									// is not added.
									for (int i2 = 0; i2 < player.items.length; i2 ++) {
										if (player.items[i2].type == Tiles.AIR && item != Tiles.NO_BREAK_1 && item != Tiles.NO_BREAK_2 && item != Tiles.NO_BREAK_3 && item != Tiles.NO_BREAK_4 && item != Tiles.NO_BREAK_5 && item != Tiles.NO_BREAK_6 && item != Tiles.AIR && !found) {
											player.items[i2].type = item;
											player.itemCounts[i2] = 1;
											break;
										}
									}
									if (data2[x + (World.worldWidth / 2)][y].coords == Tiles.SIGN) {
										try {
											for (int i2 = 0; i2 < World.signs.size(); i2 ++) {
												// Sign entries are keyed as "column, y - 39,
												// world:", where the column is already shifted by
												// worldWidth / 2. This must stay in step with the
												// add on line 348 and the +39 parse on line 386.
												if (World.signs.get(i2).startsWith((x + (World.worldWidth / 2)) + ", " + (y - 39) + ", " + player.inUnderworld + ":")) {
													World.signs.remove(i2);
													// Stepping back after a remove keeps the entry that
													// moved into index i2 from being skipped.
													i2 --;
												}
											}
										}
										catch (Exception ex) {
											Component.logger.logWarning("Cannot remove sign data from cache");
										}
									}
									
									if (data2[x + (World.worldWidth / 2)][y].coords == Tiles.STRENGTH_A) {
										// There is a 1 in 2 chance of gaining 1 or 2 strength. The
										// listener sees the uncapped total, and the cap of 500 is
										// applied after.
										if (new Random().nextInt(2) == 0) {
											int g = new Random().nextInt(2) + 1;
											if (!EventManager.dispatchStrengthChange(player.username, player.strength + g)) {
												player.strength += g;
										    	if (player.strength > 500) player.strength = 500;
												Component.sendPacket("!~~Strength~~! " + player.strength, InetAddress.getByName(player.ip), player.port);
											}
										}
									}
									else if (data2[x + (World.worldWidth / 2)][y].coords == Tiles.STRENGTH_B) {
										if (new Random().nextInt(4) == 0) {
											if (!EventManager.dispatchStrengthChange(player.username, player.strength + 1)) {
												player.strength ++;
										    	if (player.strength > 500) player.strength = 500;
												Component.sendPacket("!~~Strength~~! " + player.strength, InetAddress.getByName(player.ip), player.port);
											}
										}
									}
									else if (data2[x + (World.worldWidth / 2)][y].coords == Tiles.STRENGTH_C) {
										if (new Random().nextInt(4) == 0) {
											if (!EventManager.dispatchStrengthChange(player.username, player.strength + 1)) {
												player.strength ++;
										    	if (player.strength > 500) player.strength = 500;
												Component.sendPacket("!~~Strength~~! " + player.strength, InetAddress.getByName(player.ip), player.port);
											}
										}
									}
									else if (data2[x + (World.worldWidth / 2)][y].coords == Tiles.STRENGTH_D) {
										if (new Random().nextInt(3) == 0) {
											int g = new Random().nextInt(2) + 1;
											if (!EventManager.dispatchStrengthChange(player.username, player.strength + g)) {
												player.strength += g;
										    	if (player.strength > 500) player.strength = 500;
												Component.sendPacket("!~~Strength~~! " + player.strength, InetAddress.getByName(player.ip), player.port);
											}
										}
									}
									else if (data2[x + (World.worldWidth / 2)][y].coords == Tiles.STRENGTH_E) {
										if (new Random().nextInt(2) == 0) {
											int g = new Random().nextInt(2) + 1;
											if (!EventManager.dispatchStrengthChange(player.username, player.strength + g)) {
												player.strength += g;
										    	if (player.strength > 500) player.strength = 500;
												Component.sendPacket("!~~Strength~~! " + player.strength, InetAddress.getByName(player.ip), player.port);
											}
										}
									}
									else if (data2[x + (World.worldWidth / 2)][y].coords == Tiles.STRENGTH_F) {
										if (new Random().nextInt(3) == 0) {
											int g = new Random().nextInt(2) + 1;
											if (!EventManager.dispatchStrengthChange(player.username, player.strength + g)) {
												player.strength += g;
										    	if (player.strength > 500) player.strength = 500;
												Component.sendPacket("!~~Strength~~! " + player.strength, InetAddress.getByName(player.ip), player.port);
											}
										}
									}
									else if (data2[x + (World.worldWidth / 2)][y].coords == Tiles.STRENGTH_G) {
										if (new Random().nextInt(3) == 0) {
											int g = new Random().nextInt(2) + 1;
											if (!EventManager.dispatchStrengthChange(player.username, player.strength + g)) {
												player.strength += g;
										    	if (player.strength > 500) player.strength = 500;
												Component.sendPacket("!~~Strength~~! " + player.strength, InetAddress.getByName(player.ip), player.port);
											}
										}
									}
									
									// For pair blocks, the client is also told the partner tile is
									// air, but only through this packet.
									if (data2[x + (World.worldWidth / 2)][y].coords == Tiles.PAIR_UPPER) {
										if (y - 1 >= 0) {
											if (data2[x + (World.worldWidth / 2)][y - 1].coords == Tiles.PAIR_LOWER) Component.sendPacket("!~~Block~~! " + position.split(", ")[0] + ", " + (y - 1) + ", " + player.inUnderworld + ": air");
										}
									}
									else if (data2[x + (World.worldWidth / 2)][y].coords == Tiles.PAIR_LOWER) {
										if (y + 1 < World.worldHeight) {
											if (data2[x + (World.worldWidth / 2)][y + 1].coords == Tiles.PAIR_UPPER) Component.sendPacket("!~~Block~~! " + position.split(", ")[0] + ", " + (y + 1) + ", " + player.inUnderworld + ": air");
										}
									}
									Component.sendPacket("!~~Block~~! " + position.split(", ")[0] + ", " + position.split(", ")[1] + ", " + player.inUnderworld + ": air");
								}
								else Component.sendPacket("!~~Block~~! " + position.split(", ")[0] + ", " + position.split(", ")[1] + ", " + player.inUnderworld + ": " + Tiles.getTileName(data2[Integer.parseInt(position.split(", ")[0]) + (World.worldWidth / 2)][Integer.parseInt(position.split(", ")[1])].coords));
							}
						}
						else Component.sendPacket("!~~Block~~! " + position.split(", ")[0] + ", " + position.split(", ")[1] + ", " + player.inUnderworld + ": " + Tiles.getTileName(data2[Integer.parseInt(position.split(", ")[0]) + (World.worldWidth / 2)][Integer.parseInt(position.split(", ")[1])].coords));
					}
					else {
						Component.sendPacket("!~~Block~~! " + position.split(", ")[0] + ", " + position.split(", ")[1] + ", " + player.inUnderworld + ": " + Tiles.getTileName(data2[Integer.parseInt(position.split(", ")[0]) + (World.worldWidth / 2)][Integer.parseInt(position.split(", ")[1])].coords));
					}
	                
					// The inventory packet is sent as all the counts, then "|", then all the tile
					// names, both in slot order and comma-separated.
					String s = "!~~Inventory~~! " + player.itemCounts[0];
                	for (int si = 1; si < player.itemCounts.length; si ++) s += ", " + player.itemCounts[si];
                	s += "|" + Tiles.getTileName(player.items[0].type);
                	for (int si = 1; si < player.items.length; si ++) s += ", " + Tiles.getTileName(player.items[si].type);
                	Component.sendPacket(s, InetAddress.getByName(player.ip), player.port);
				}
			}
		}
		catch (Exception ex) {
			// Errors are logged at most once every 500 ms, and the rest are dropped. Bad input,
			// such as a missing ": slot", ends up here.
			if (System.currentTimeMillis() - Component.lastErrorTime > 500) {
				Component.lastErrorTime = System.currentTimeMillis();
            	Component.logger.logError("Couldn't process block break request:");
        		ex.printStackTrace();
			}
		}
	}
	
	public static void placeBlock(String data, Player2 player) {
		try {
			player.lastX = System.currentTimeMillis();
			if (player.targetable) {
				String position = data.replaceAll("\\:.*", "");
				int x = Integer.parseInt(position.split(", ")[0]), y = Integer.parseInt(position.split(", ")[1]);
				int x2 = (int) Math.floor((player.positionX + 10.0) / Tiles.tileSize);
				int y2 = (int) Math.floor((player.positionY + 20.0) / Tiles.tileSize);
				int slot = Integer.parseInt(data.split(": ")[1]);

				if (x + (World.worldWidth / 2) >= 0 && x + (World.worldWidth / 2) < World.worldWidth && y >= 0 && y < World.worldHeight && slot >= 0 && slot < 8) {
					TargetRectangle[][] data2;
					if (!player.inUnderworld) data2 = Component.world.overworldCells;
					else data2 = Component.world.endCells;
					
					// Interacting needs debug mode or a hidden player. Otherwise only the
					// inventory is resent.
					if (Component.debugMode || player.hidden) {
						if (x >= x2 - 5 && x <= x2 + 5 && y >= y2 - 5 && y <= y2 + 5) {
							if (data2[x + (World.worldWidth / 2)][y].coords == Tiles.PLACE_A) {
								// The listener gets y flipped, as it does when breaking.
								boolean event = EventManager.dispatchBlockInteract(player.username, x, World.worldHeight - 1 - y, player.inUnderworld, getBlockFromData(Tiles.PLACE_A));
								// The whole stack in the selected slot is converted into three
								// times as many items. If a slot already holds the result type,
								// the stack is merged into it and the selected slot is emptied.
								if (!event && player.items[slot].type == Tiles.STRENGTH_B) {
									boolean found = false;
									for (int i2 = 0; i2 < player.items.length; i2 ++) {
										if (player.items[i2].type == Tiles.STRENGTH_C) {
											found = true;
											player.items[slot].type = Tiles.AIR;
											// The loop does not stop at the first match. Once the
											// selected slot is zeroed, any later matching slot
											// adds 0.
											player.itemCounts[i2] += (player.itemCounts[slot] * 3);
											player.itemCounts[slot] = 0;
										}
									}
									if (!found) {
										player.items[slot].type = Tiles.STRENGTH_C;
										player.itemCounts[slot] = player.itemCounts[slot] * 3;
									}
								}
							}
							else if (data2[x + (World.worldWidth / 2)][y].coords == Tiles.PLACE_B) {
								boolean event = EventManager.dispatchBlockInteract(player.username, x, World.worldHeight - 1 - y, player.inUnderworld, getBlockFromData(Tiles.PLACE_A));
								// This works like the branch above, but one for one: the stack is
								// moved or retyped and the count is kept.
								if (!event && player.items[slot].type == Tiles.PLACE_C) {
									boolean found = false;
									for (int i2 = 0; i2 < player.items.length; i2 ++) {
										if (player.items[i2].type == Tiles.PLACE_D) {
											found = true;
											player.items[slot].type = Tiles.AIR;
											player.itemCounts[i2] += player.itemCounts[slot];
											player.itemCounts[slot] = 0;
										}
									}
									if (!found) {
										player.items[slot].type = Tiles.PLACE_D;
									}
								}
							}
							else if (data2[x + (World.worldWidth / 2)][y].coords == Tiles.PLACE_E) {
								boolean event = EventManager.dispatchBlockInteract(player.username, x, World.worldHeight - 1 - y, player.inUnderworld, getBlockFromData(Tiles.PLACE_A));
								if (!event) {
									// Hand out a random item stack, at most once a minute
									if (System.currentTimeMillis() - player.lastActionTime >= 1000 * 60) {
										player.lastActionTime = System.currentTimeMillis();
										int[] item;
										int amount;
										int g = new Random().nextInt(9);
										if (g == 0) {
											item = Tiles.PLACE_F;
											amount = new Random().nextInt(2) + 1;
										}
										else if (g == 1) {
											item = Tiles.SIGN;
											amount = new Random().nextInt(3) + 1;
										}
										else if (g == 2) {
											item = Tiles.PLACE_G;
											amount = new Random().nextInt(3) + 1;
										}
										else if (g == 3) {
											item = Tiles.PLACE_A;
											amount = new Random().nextInt(2) + 1;
										}
										else if (g == 4) {
											item = Tiles.PLACE_B;
											amount = new Random().nextInt(2) + 1;
										}
										else if (g == 5) {
											item = Tiles.PLACE_H;
											amount = new Random().nextInt(8) + 1;
										}
										else if (g == 6) {
											item = Tiles.STRENGTH_D;
											amount = new Random().nextInt(6) + 1;
										}
										else if (g == 7) {
											item = Tiles.PAIR_UPPER;
											amount = new Random().nextInt(3) + 1;
										}
										else if (g == 8) {
											// Values 0 to 25 pass, so PLACE_I is chosen with a
											// chance of 26 in 100.
											if (new Random().nextInt(100) <= 25) {
												item = Tiles.PLACE_I;
												amount = 1;
											}
											else {
												item = Tiles.STRENGTH_G;
												amount = new Random().nextInt(2) + 1;
											}
										}
										else {
											item = Tiles.PLACE_A;
											amount = new Random().nextInt(2) + 1;
										}
										boolean found = false;
										for (int i2 = 0; i2 < player.items.length; i2 ++) {
											if (player.items[i2].type == item) {
												found = true;
												player.itemCounts[i2] += amount;
												break;
											}
										}
										// If there is no matching stack and no empty slot, the
										// reward is lost, but the cooldown is still used up.
										if (!found) {
											for (int i2 = 0; i2 < player.items.length; i2 ++) {
												if (player.items[i2].type == Tiles.AIR) {
													player.items[i2].type = item;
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
                	s += "|" + Tiles.getTileName(player.items[0].type);
                	for (int si = 1; si < player.items.length; si ++) s += ", " + Tiles.getTileName(player.items[si].type);
                	Component.sendPacket(s, InetAddress.getByName(player.ip), player.port);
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
	
	public static void editSign(String data, Player2 player) {
		try {
			player.lastX = System.currentTimeMillis();
			// Edits are accepted only while the player is frozen, and line 350 clears that flag
			// after a successful match.
			if (player.targetable && player.frozen) {
				String position = data.replaceAll("\\:.*", "");
				// The sign text is the part after the first ": ". Anything after a second ": " is
				// dropped by split.
				String info = data.split(": ")[1];
				int x = Integer.parseInt(position.split(", ")[0]), y = Integer.parseInt(position.split(", ")[1]);
				
				if (x + (World.worldWidth / 2) >= 0 && x + (World.worldWidth / 2) < World.worldWidth && y >= 0 && y < World.worldHeight) {
					TargetRectangle[][] data2;
					if (!player.inUnderworld) data2 = Component.world.overworldCells;
					else data2 = Component.world.endCells;
					
					if (Component.debugMode || player.hidden) {
						// The pending sign is tracked in selectedSlot, heldItem and sneaking. The
						// request must name exactly that x, y and world.
						if (x == player.selectedSlot && y == player.heldItem && player.inUnderworld == player.sneaking) {
							if (data2[x + (World.worldWidth / 2)][y].coords == Tiles.SIGN) {
								boolean event = EventManager.dispatchSignEdit(player.username, x, World.worldHeight - 1 - y, player.inUnderworld, info);
								// The entry is stored only if no listener cancels the edit, but
								// the pending state below is reset either way.
								if (!event) World.signs.add((x + (World.worldWidth / 2)) + ", " + (y - 39) + ", " + player.inUnderworld + ": " + info);
								
								player.frozen = false;
								player.selectedSlot = 0;
								player.heldItem = 0;
								player.sneaking = false;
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
	
	public static void getSign(String data, Player2 player) {
		try {
			player.lastX = System.currentTimeMillis();
			if (player.targetable) {
				// The format here is just "x, y", with no slot part.
				int x = Integer.parseInt(data.split(", ")[0]), y = Integer.parseInt(data.split(", ")[1]);
				
				if (x + (World.worldWidth / 2) >= 0 && x + (World.worldWidth / 2) < World.worldWidth && y >= 0 && y < World.worldHeight) {
					TargetRectangle[][] data2;
					if (!player.inUnderworld) data2 = Component.world.overworldCells;
					else data2 = Component.world.endCells;
					
					if (data2[x + (World.worldWidth / 2)][y].coords == Tiles.SIGN) {
						for (int i2 = 0; i2 < World.signs.size(); i2 ++) {
							try {
								String entry = World.signs.get(i2);
								String[] split = entry.split(": ");
								String[] split2 = split[0].split(", ");
								// This reverses the key from line 348, shifting x by worldWidth /
								// 2 and adding 39 back to y. Only the first matching entry is
								// sent.
								if (x + (World.worldWidth / 2) == Integer.parseInt(split2[0]) && y == Integer.parseInt(split2[1]) + 39 && player.inUnderworld == Boolean.parseBoolean(split2[2])) {
									// Only the text before any further ": " in the stored entry is
									// returned.
									Component.sendPacket("!~~Sign~~! " + x + ", " + y + ", " + player.inUnderworld + ": " + split[1], InetAddress.getByName(player.ip), player.port);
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
	
}
