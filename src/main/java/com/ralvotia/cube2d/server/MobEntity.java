/*
 * Simulates one server-side mob or boss, advanced one step per tick call through death and
 * rewards, queued teleports, void, gravity, wandering or player tracking, boss contact damage,
 * horizontal moves and climbing. hitsWall checks collisions against Component.world's overworld or
 * end cells and, as side effects, sets blockedAhead and blockedAbove and applies lava damage. Each
 * move is first offered to EventDispatcher in world units (x / 20 - worldWidth / 2, worldHeight -
 * y / 20) and is applied only if it is not cancelled.
 */
package com.ralvotia.cube2d.server;

import com.ralvotia.pluginsystem.events.EntityDamageEvent;
import com.ralvotia.pluginsystem.events.EntityDeathEvent;
import com.ralvotia.pluginsystem.events.EntityTeleportEvent;
import com.ralvotia.pluginsystem.events.PlayerDamageEvent;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.net.InetAddress;
import java.util.Random;

public class MobEntity extends Entity {
	/**
	 * Compared with ==, so it must be the same array instance as the matching Blocks constant, not
	 * an equal copy.
	 */
	public int[] bossType;
	private boolean climbing = false;
	private boolean moving = false;
	private boolean onGround = false;
	public boolean facingLeft = false;
	/**
	 * Times of the last lava and void damage in milliseconds; they space that damage out to one
	 * point per 75 ms and per 20 ms.
	 */
	private double lastLavaHitTime = System.currentTimeMillis();
	private double lastVoidHitTime = System.currentTimeMillis();
	private double speed = 1;
	/**
	 * Horizontal step per tick in pixels; movement checks walls and updates facingLeft only when
	 * this equals +speed or -speed exactly.
	 */
	private double velocityX = speed;
	private double fallSpeed = 1;
	private double climbSpeed = 1;
	public int maxHealth = 100;
	public int health = maxHealth;
	/**
	 * Set by hitsWall from the cells at the feet: water and lava set both flags, a ladder sets
	 * only blockedAhead; the gravity step reads them.
	 */
	private boolean blockedAhead = true;
	private boolean blockedAbove = false;
	public int entityId;
	/**
	 * Upper bound on consecutive climb steps; climbCount counts them and is reset whenever
	 * climbing ends.
	 */
	private int climbLimit = 25;
	private int climbCount = 0;
	/**
	 * Counts the ticks in which a CLIMBER does not fall; at 100 it picks a random dash direction
	 * and starts climbing.
	 */
	public int idleTicks = 0;
	private boolean dashLeft = false;
	public boolean inUnderworld = false;
	public String lastAttacker = "";
	public String targetName = "";
	/**
	 * -1 until a damage source sets it; tick turns 0, 1 and 2 into the matching EntityDeathEvent
	 * causes and any other value into UNKNOWN.
	 */
	public int deathCause = -1;
	/**
	 * A queued teleport in world units, consumed and cleared on the next tick.
	 */
	public boolean teleportPending = false;
	public double teleportX = 0;
	public double teleportY = 0;
	public boolean teleportUnderworld = false;
	public boolean dead = false;
	
	// Death Cause:
	// 0: Killed by another player
	// 1: Fell into the void
	// 2: Sank in lava
	
	public MobEntity(double x, double y, int width, int height, int[] type, int id, boolean underworldFlag) {
		// The End Boss gets 2000 health, the Corruption Boss 500, and a CLIMBER climbs 2 pixels
		// per step instead of 1.
		setBounds(x, y, width, height);
		bossType = type;
		entityId = id;
		inUnderworld = underworldFlag;
		if(bossType == Blocks.END_BOSS) {
			maxHealth = 2000;
			health = maxHealth;
		}
		if(bossType == Blocks.CORRUPTION_BOSS) {
			maxHealth = 500;
			health = maxHealth;
		}
		if(bossType == Blocks.CLIMBER) {
			climbSpeed = 2;
		}
	}
	/**
	 * Later steps read state written earlier in the same call; for example, gravity sets onGround
	 * before the climber and wall logic read it, so reordering the steps changes behaviour.
	 */
	public void tick() {
		if(health <= 0) {
			try {
				if(deathCause == 0) {EventDispatcher.dispatchEntityDeath(entityId, EntityDeathEvent.DeathCause.PLAYER_ATTACK, lastAttacker);
				}else if(deathCause == 1) {EventDispatcher.dispatchEntityDeath(entityId, EntityDeathEvent.DeathCause.VOID, "");
				}else if(deathCause == 2) {EventDispatcher.dispatchEntityDeath(entityId, EntityDeathEvent.DeathCause.LAVA, "");
				}else {EventDispatcher.dispatchEntityDeath(entityId, EntityDeathEvent.DeathCause.UNKNOWN, "");}
				dead = true;
				if(bossType == Blocks.END_BOSS) {
					// Reward the player who defeated the End Boss
					try {
						if(!lastAttacker.equals("")){
							Component.logger.logInfo("The End Boss was defeated, giving rewards to " + lastAttacker + "!");
						}else {
							Component.logger.logInfo("The End Boss was defeated, no rewards were given!");
						}
						ServerWorld.bossDefeated = true;
						Component.world.sendArenaBlocks();
						// Places the drop in the boss's column: walks the rows from the top until
						// the row below is not AIR, or the last row is reached, and broadcasts
						// that cell with the column shifted by worldWidth / 2. Inside this loop y
						// is the local row counter, shadowing the field.
						int bossColumn = (int) Math.floor(x / Blocks.TILE_SIZE);
						if(bossColumn >= 0 && bossColumn < ServerWorld.worldWidth) {
							for(int y = 0; y < ServerWorld.worldHeight; y++) {
								if(y + 1 >= ServerWorld.worldHeight) {Component.broadcast("!~~Block~~! " + (bossColumn - ServerWorld.worldWidth / 2) + ", " + y + ", " + inUnderworld + ": " + Blocks.nameOf(Blocks.END_BOSS_DROP));break;}
								if(!inUnderworld) {
									if(Component.world.overworldCells[bossColumn][y + 1].coords != Blocks.AIR) {
										// There's a block below, place the drop here
										Component.broadcast("!~~Block~~! " + (bossColumn - ServerWorld.worldWidth / 2) + ", " + y + ", " + inUnderworld + ": " + Blocks.nameOf(Blocks.END_BOSS_DROP));break;
									}
								}else {
									if(Component.world.endCells[bossColumn][y + 1].coords != Blocks.AIR) {
										// There's a block below, place the drop here
										Component.broadcast("!~~Block~~! " + (bossColumn - ServerWorld.worldWidth / 2) + ", " + y + ", " + inUnderworld + ": " + Blocks.nameOf(Blocks.END_BOSS_DROP));break;
									}
								}
							}
						}
						
						for(int i = 0; i < Component.players.size(); i++) {
							if(Component.players.get(i).username.equalsIgnoreCase(lastAttacker)) {
								// The strength gain is 95 to 105, since nextInt(11) gives 0 to 10.
								// Plugins see the uncapped total, and the applied total is capped
								// at 500, so 480 + 100 becomes 500.
								int strengthChange = new Random().nextInt(11);
								strengthChange += 95;
								boolean cancelled = EventDispatcher.dispatchStrengthChange(
										Component.players.get(i).username, Component.players.get(i).strength + strengthChange);
								if(!cancelled) {
									Component.players.get(i).strength += strengthChange;
									if(Component.players.get(i).strength > 500) {Component.players.get(i).strength = 500;}
									Component.send("!~~Strength~~! " + Component.players.get(i).strength, 
											InetAddress.getByName(Component.players.get(i).ip), Component.players.get(i).port);
								}
								// Only the first player whose name matches lastAttacker is
								// rewarded.
								break;
							}
						}
						for(int i2 = 0; i2 < Component.players.size(); i2++) {
							if(Component.players.get(i2).inUnderworld == inUnderworld) {
								Component.send("!~~BossDeathSound~~!", 
										InetAddress.getByName(Component.players.get(i2).ip), Component.players.get(i2).port);
							}
						}
					}catch(Exception e) {
						Component.logger.logError("Error while giving End Boss rewards:");
						e.printStackTrace();
					}
				}else if(bossType == Blocks.CORRUPTION_BOSS) {
					try {
						// Reward the player who defeated the Corruption Boss
						if(!lastAttacker.equals("")) {
							Component.logger.logInfo("A Corruption Boss was defeated, giving rewards to " + lastAttacker + "!");
						}else {
							Component.logger.logInfo("A Corruption Boss was defeated, no rewards were given!");
						}
						for(int i = 0; i < Component.players.size(); i++) {
							if(Component.players.get(i).username.equalsIgnoreCase(lastAttacker)) {
								// The gain here is 20 to 25, with the same cancel check and the
								// same 500 cap as the End Boss reward.
								int strengthChange = new Random().nextInt(6);
								strengthChange += 20;
								boolean cancelled = EventDispatcher.dispatchStrengthChange(
										Component.players.get(i).username, Component.players.get(i).strength + strengthChange);
								if(!cancelled) {
									Component.players.get(i).strength += strengthChange;
									if(Component.players.get(i).strength > 500) {Component.players.get(i).strength = 500;}
									Component.send("!~~Strength~~! " + Component.players.get(i).strength, 
											InetAddress.getByName(Component.players.get(i).ip), Component.players.get(i).port);
								}
								// One chance in three of a drop. It is added to an existing
								// CORRUPTION_DROP stack, otherwise to the first AIR slot; if there
								// is neither, no item is added but the inventory is still resent.
								if(new Random().nextInt(3) == 0) {
									boolean gave = false;
									for(int c = 0; c < Component.players.get(i).items.length; c++) {
										if(Component.players.get(i).items[c].coords == Blocks.CORRUPTION_DROP) {
											// Add to the existing stack
											gave = true;
											Component.players.get(i).itemCounts[c]++;
											break;
										}
									}
									if(!gave) {
										for(int c = 0; c < Component.players.get(i).items.length; c++) {
											if(Component.players.get(i).items[c].coords == Blocks.AIR) {
												Component.players.get(i).items[c].coords = Blocks.CORRUPTION_DROP;
												Component.players.get(i).itemCounts[c] = 1;break;
											}
										}
									}
									
									// Update item stacks for client
									String itemCounts = "!~~Inventory~~! " + Component.players.get(i).itemCounts[0];
									// Builds the inventory message as counts and names, each
									// comma-separated, joined by |; for example, two slots with
									// counts 3 and 1 give "!~~Inventory~~! 3, 1|" followed by the
									// two names.
									for(int count = 1; count < Component.players.get(i).itemCounts.length; count++) {
										itemCounts += ", " + Component.players.get(i).itemCounts[count];
									}
									String itemInventory = itemCounts + "|" + Blocks.nameOf(Component.players.get(i).items[0].coords);
									for(int items = 1; items < Component.players.get(i).items.length; items++) {
										itemInventory += ", " + Blocks.nameOf(Component.players.get(i).items[items].coords);
									}
									Component.send(itemInventory, 
											InetAddress.getByName(Component.players.get(i).ip), Component.players.get(i).port);
								}
								break;
							}
						}
					}catch(Exception e) {
						Component.logger.logError("Error while giving Corruption Boss rewards:");
						e.printStackTrace();
					}
				}
			}catch(Exception e) {}
		}
		// Handle pending teleports
		if(teleportPending) {
			// Cleared first, so a request runs at most once, even if it is cancelled or refused.
			teleportPending = false;
			boolean cancelled = EventDispatcher.dispatchEntityTeleport(entityId, EntityTeleportEvent.TeleportCause.PLUGIN, teleportX, teleportY, teleportUnderworld);
			if(!cancelled) {
				if(inUnderworld != teleportUnderworld) {
					// Moving to the other dimension is refused when that dimension already holds 4
					// or more entities; teleports within the same dimension skip this check.
					if(Component.world.countEntities(teleportUnderworld) >= 4) {
						Component.logger.logWarning("Cannot teleport an entity as entity limit is reached in the destination dimension!");
					}else {
						inUnderworld = teleportUnderworld;
						// Worked example: teleportX 3, teleportY 10, worldWidth 200 and
						// worldHeight 128 give x = 60 + 2000 = 2060 and y = -(10 - 128) * 20 =
						// 2360.
						x = ((int) (teleportX * 20.0)) + (ServerWorld.worldWidth / 2 * 20); // Convert teleport position into actual position and calculate for offset
						y = (int) (-(teleportY - ServerWorld.worldHeight) * 20.0);
					}
				}else {
					x = ((int) (teleportX * 20.0)) + (ServerWorld.worldWidth / 2 * 20); // Convert teleport position into actual position and calculate for offset
					y = (int) (-(teleportY - ServerWorld.worldHeight) * 20.0);
				}
			}
		}
		// Handle various special bosses:
		if(bossType == Blocks.END_BOSS || bossType == Blocks.CORRUPTION_BOSS) {
			// Do this instead of killing them into the void as they are bosses
			if(y >= Blocks.TILE_SIZE * (ServerWorld.worldHeight + 10)) {
				// Unless a plugin cancels, the boss is put back at x = worldWidth / 2 tiles, y =
				// 0, and stopped.
				boolean cancelled = EventDispatcher.dispatchEntityTeleport(entityId, EntityTeleportEvent.TeleportCause.VOID, 0, ServerWorld.worldHeight, inUnderworld);
				if(!cancelled) {
					x = ServerWorld.worldWidth / 2 * (Blocks.TILE_SIZE);y = 0;moving = false;velocityX = 0;
				}
			}
		}else {
			// Check if it went into the void
			if(y >= Blocks.TILE_SIZE * (ServerWorld.worldHeight + 10)) {
				// A non-boss in the void loses 1 health per hit, at most one hit per 20 ms, and
				// this never takes health below 0.
				if(System.currentTimeMillis() - lastVoidHitTime > 20) {
					boolean cancelled = EventDispatcher.dispatchEntityDamage(entityId, 1, EntityDamageEvent.DamageCause.VOID, "");
					if(!cancelled) {
						deathCause = 1;
						if(health > 0) {health -= 1;}
						lastVoidHitTime = System.currentTimeMillis();
					}
				}
			}
		}
		// Apply gravity or enable climbing for entities who can climb
		if(!climbing && !hitsWall(new Point2D.Double(x + 2, y + height), new Point2D.Double(x + width - 2, y + height))) {
			double gravSpeed = fallSpeed;
			if(blockedAhead && !blockedAbove) {onGround = false;}else {
				if(blockedAbove) {
					boolean cancelled = EventDispatcher.dispatchEntityMove(entityId, x / 20.0 - (ServerWorld.worldWidth / 2), ServerWorld.worldHeight - (y + (gravSpeed / 2)) / 20.0);
					if(!cancelled) {y += (gravSpeed / 2);}
				}else {
					boolean cancelled = EventDispatcher.dispatchEntityMove(entityId, x / 20.0 - (ServerWorld.worldWidth / 2), ServerWorld.worldHeight - (y + gravSpeed) / 20.0);
					if(!cancelled) {y += gravSpeed;}
				}
				onGround = true;
			}
		}else {
			// Handle wandering
			onGround = false;
			if(bossType != Blocks.CLIMBER) {
				if(bossType == Blocks.END_BOSS || bossType == Blocks.CORRUPTION_BOSS) {
					// Bosses pass their x relative to the world centre; when a player is found,
					// they re-aim toward that player on about 1 tick in 25.
					Client target = Component.world.findNearestPlayer((int) (x - ServerWorld.worldWidth / 2 * Blocks.TILE_SIZE), inUnderworld);
					if(target != null) {
						// Always target the nearest player
						targetName = target.username;
						if(new Random().nextInt(25) <= 0) {
							moving = true;
							try {
								if(((int) (x - ServerWorld.worldWidth / 2 * Blocks.TILE_SIZE)) - target.positionX > 0) {velocityX = -speed;}else {velocityX = speed;}
							}catch(Exception e) {moving = false;velocityX = 0;}
						}
					}else {
						targetName = "";
						// Without a target, there is a 1 in 250 chance per tick to start walking
						// in a random direction (nextInt(100) > 50 picks left, 49 in 100),
						// otherwise a 1 in 175 chance to stop.
						if(new Random().nextInt(250) <= 0) {
							moving = true;
							if(new Random().nextInt(100) > 50) {velocityX = -speed;}else {velocityX = speed;}
						}else if(new Random().nextInt(175) <= 0) {moving = false;velocityX = 0;}
					}
				}else {
					if(new Random().nextInt(250) <= 0) {
						moving = true;
						if(new Random().nextInt(100) > 50) {velocityX = -speed;}else {velocityX = speed;}
					}else if(new Random().nextInt(175) <= 0) {moving = false;velocityX = 0;}
				}
			}
		}
		
		// A CLIMBER walks only while climbing, in its dashLeft direction, and stands still when
		// onGround is false and it is not climbing.
		if(bossType == Blocks.CLIMBER) {
			if(climbing) {moving = true;if(dashLeft) {velocityX = -speed;}else {velocityX = speed;}}
			else if(!onGround) {moving = false;velocityX = 0;}
		}
		
		if(bossType == Blocks.END_BOSS) {
			try {
				for(int i = 0; i < Component.players.size(); i++) {
					Client c = Component.players.get(i);
					if(c.authenticated && c.inUnderworld == inUnderworld) {
						// Hits authenticated players in the same dimension within 3 tiles on both
						// axes, with exclusive bounds; x is shifted to world-centre coordinates,
						// while y is compared as it is.
						if(((int) (x - ServerWorld.worldWidth / 2 * Blocks.TILE_SIZE)) - c.positionX > -3 * Blocks.TILE_SIZE && ((int) (x - ServerWorld.worldWidth / 2 * Blocks.TILE_SIZE)) - c.positionX < 3 * Blocks.TILE_SIZE) {
							if(y - c.positionY > -3 * Blocks.TILE_SIZE && y - c.positionY < 3 * Blocks.TILE_SIZE) {
								// Damage the player that is near the End Boss and allowed to be damaged by 5 health
								if(System.currentTimeMillis() - c.lastEndBossHitTime > 100) {
									// At most once per 100 ms per player; unless a plugin cancels,
									// lastAttackerId and targetId are set and DeathHandler.hurt
									// applies 5 damage at Priority.lowest.
									boolean cancelled = EventDispatcher.dispatchPlayerDamage(c.username, 5, 
											PlayerDamageEvent.DamageCause.ENTITY_ATTACK, entityId, "");
									if(!cancelled) {
										c.lastAttackerId = entityId;
										c.targetId = 1;
										DeathHandler.hurt(5, Priority.lowest, c);
										c.lastEndBossHitTime = System.currentTimeMillis();
									}
								}
							}
						}
					}
				}
			}catch(Exception e) {}
		}else if(bossType == Blocks.CORRUPTION_BOSS) {
			try {
				for(int i = 0; i < Component.players.size(); i++) {
					Client c = Component.players.get(i);
					if(c.authenticated && c.inUnderworld == inUnderworld) {
						// Same scheme as the End Boss, with a 2-tile range, a 250 ms interval and
						// 4 damage at Priority.high.
						if(((int) (x - ServerWorld.worldWidth / 2 * Blocks.TILE_SIZE)) - c.positionX > -2 * Blocks.TILE_SIZE && ((int) (x - ServerWorld.worldWidth / 2 * Blocks.TILE_SIZE)) - c.positionX < 2 * Blocks.TILE_SIZE) {
							if(y - c.positionY > -2 * Blocks.TILE_SIZE && y - c.positionY < 2 * Blocks.TILE_SIZE) {
								if(System.currentTimeMillis() - c.lastCorruptionHitTime > 250) {
									// Damage the player that is near the Corruption Boss and allowed to be damaged by 4 health
									boolean cancelled = EventDispatcher.dispatchPlayerDamage(c.username, 4, 
											PlayerDamageEvent.DamageCause.ENTITY_ATTACK, entityId, "");
									if(!cancelled) {
										c.lastAttackerId = entityId;
										c.targetId = 1;
										DeathHandler.hurt(4, Priority.high, c);
										c.lastCorruptionHitTime = System.currentTimeMillis();
									}
								}
							}
						}
					}
				}
			}catch(Exception e) {}
		}
		
		// Move horizontally
		if(moving) {
			boolean wallCollision = false;
			if(velocityX == speed) {
				// Probes the leading edge, one pixel outside when moving left, from the top down
				// to 2 pixels above the feet, so the floor does not count.
				wallCollision = hitsWall(new Point2D.Double(x + width, y), new Point2D.Double(x + width, y + (height - 2)));
				facingLeft = false;
			}else if(velocityX == -speed) {
				facingLeft = true;
				wallCollision = hitsWall(new Point2D.Double(x - 1, y), new Point2D.Double(x - 1, y + (height - 2)));
			}
			if(bossType != Blocks.CLIMBER) {
				// Any mob except a CLIMBER starts climbing when its way is blocked and onGround is
				// false, that is, when it did not fall this tick.
				if(wallCollision && !onGround) {
					// Start climbing when a wall blocks the way
					climbing = true;
				}
			}
			if(!wallCollision) {
				double newPositionX = velocityX;
				boolean cancelled = EventDispatcher.dispatchEntityMove(entityId, (x + newPositionX) / 20.0 - (ServerWorld.worldWidth / 2), ServerWorld.worldHeight - y / 20.0);
				if(!cancelled) {x += newPositionX;}
			}
		}
		if(bossType == Blocks.CLIMBER && !onGround) {
			idleTicks++;
			if(idleTicks >= 100) {
				idleTicks = 0;
				if(new Random().nextInt(100) > 50) {dashLeft = true;}else {dashLeft = false;}
				climbing = true;
			}
		}
		if(climbing) {
			double climbUpSpeed = climbSpeed;
			// Checks the top edge, inset 2 pixels. The mob rises climbSpeed pixels per step until
			// it meets a ceiling or reaches climbLimit steps; for a CLIMBER that is 25 steps of 2,
			// or 50 pixels. climbCount rises even when the move is cancelled.
			if(!hitsWall(new Point2D.Double(x + 2, y), new Point2D.Double(x + width - 2, y)) && climbCount < climbLimit) {
				boolean cancelled = EventDispatcher.dispatchEntityMove(entityId, x / 20.0 - (ServerWorld.worldWidth / 2), ServerWorld.worldHeight - (y - climbUpSpeed) / 20.0);
				if(!cancelled) {y -= climbUpSpeed;}
				climbCount++;
			}else {climbing = false;climbCount = 0;}
		}
	}
	/**
	 * Scans a 3 by 3 block of cells from the mob's top-left cell and returns true as soon as a
	 * solid cell contains either point. Otherwise, or on an exception, it returns false. The flags
	 * are written only when the scan finishes, so a true result leaves them unchanged.
	 */
	private boolean hitsWall(Point2D.Double point1, Point2D.Double point2) {
		try {
			boolean ahead = false;
			boolean above = false;
			// Detect collisions with walls
			TargetRectangle[][] w;
			if(!inUnderworld) {w = Component.world.overworldCells;}else {w = Component.world.endCells;}
			for(int cols = (int) Math.floor(x / Blocks.TILE_SIZE); cols < (int) Math.floor(x / Blocks.TILE_SIZE + 3); cols++) {
				for(int rows = (int) (y / Blocks.TILE_SIZE); rows < (int) (y / Blocks.TILE_SIZE + 3); rows++) {
					// Triggers at the third column of the feet row, height / TILE_SIZE rows below
					// the top, so cols - 2 and cols - 1 below are the first two scanned columns.
					if(cols == ((int) Math.floor(x / Blocks.TILE_SIZE) + 2) && rows == ((int) Math.floor(y / Blocks.TILE_SIZE) + (int) (height / Blocks.TILE_SIZE))) {
						// Check the cells at the entity's feet for liquids and ladders
						int c = cols - 2; // Left cell
						int r = rows;
						try {
							if(cols - (ServerWorld.worldWidth / 2) - 2 < 50000000 && cols - (ServerWorld.worldWidth / 2) - 2 >= -50000000) {
								if(c >= 0 && c < ServerWorld.worldWidth && r >= 0 && r < ServerWorld.worldHeight) {
									if(w[c][r].coords == Blocks.WATER || w[c][r].coords == Blocks.LAVA) {
										// Detected a valid collision
										ahead = true;
										above = true;
									}else if(w[c][r].coords == Blocks.LADDER) {
										ahead = true;
									}
								}else if(!inUnderworld && cols - (ServerWorld.worldWidth / 2) - 2 < 50000000 && cols - (ServerWorld.worldWidth / 2) - 2 >= -50000000) {
									// Outside the overworld's edges, rows 59 to 95 count like water or lava
									if(c < 0 || c >= ServerWorld.worldWidth) {
										if(r >= 0 && r < ServerWorld.worldHeight) {
											if(r >= 59 && r <= 95) {
												// Detected a valid collision
												ahead = true;
												above = true;
											}
										}
									}
								}
							}
						}catch(Exception e) {}
						c = cols - 1; // Right cell
						try {
							if(cols - (ServerWorld.worldWidth / 2) - 1 < 50000000 && cols - (ServerWorld.worldWidth / 2) - 1 >= -50000000) {
								if(c >= 0 && c < ServerWorld.worldWidth && r >= 0 && r < ServerWorld.worldHeight) {
									if(w[c][r].coords == Blocks.WATER || w[c][r].coords == Blocks.LAVA) {
										// Detected a valid collision
										ahead = true;
										above = true;
									}else if(w[c][r].coords == Blocks.LADDER) {
										ahead = true;
									}
								}else if(!inUnderworld && cols - (ServerWorld.worldWidth / 2) - 1 < 50000000 && cols - (ServerWorld.worldWidth / 2) - 1 >= -50000000) {
									// Outside the overworld's edges, rows 59 to 95 count like water or lava
									if(c < 0 || c >= ServerWorld.worldWidth) {
										if(r >= 0 && r < ServerWorld.worldHeight) {
											if(r >= 59 && r <= 95) {
												// Detected a valid collision
												ahead = true;
												above = true;
											}
										}
									}
								}
							}
						}catch(Exception e) {}
					}
					int c = cols;int r = rows;
					try {
						if(cols - (ServerWorld.worldWidth / 2) < 50000000 && cols - (ServerWorld.worldWidth / 2) >= -50000000) {
							if(c >= 0 && r >= 0 && c < ServerWorld.worldWidth && r < ServerWorld.worldHeight) {
								// A cell blocks only if it is none of these passable types;
								// passable cells still count for the lava and feet checks.
								if(w[c][r].coords != Blocks.AIR && w[c][r].coords != Blocks.WATER && w[c][r].coords != Blocks.LAVA &&
																	w[c][r].coords != Blocks.DECORATION && w[c][r].coords != Blocks.TORCH &&
																	w[c][r].coords != Blocks.CORRUPTION_DROP && w[c][r].coords != Blocks.LADDER && 
																	w[c][r].coords != Blocks.PLANT && w[c][r].coords != Blocks.FLOWER && 
																	w[c][r].coords != Blocks.SIGN && w[c][r].coords != Blocks.BANNER) {
									if(w[c][r].contains(point1) || w[c][r].contains(point2)) {
										return true;
									}
								}
							}else if(cols - (ServerWorld.worldWidth / 2) < 50000000 && cols - (ServerWorld.worldWidth / 2) >= -50000000) {
								// Outside the overworld's edges, rows below 95 are solid
								if(r >= 0 && r < ServerWorld.worldHeight) {
									if(c < 0 || c >= ServerWorld.worldWidth) {
										if(!inUnderworld) {
											Rectangle tmpBlock = new Rectangle(cols * Blocks.TILE_SIZE, r * Blocks.TILE_SIZE, Blocks.TILE_SIZE, Blocks.TILE_SIZE);
											if(r > 95) {
												if(tmpBlock.contains(point1) || tmpBlock.contains(point2)) {
													return true;
												}
											}
										}
									}
								}
							}
							if(cols - (ServerWorld.worldWidth / 2) < 50000000 && cols - (ServerWorld.worldWidth / 2) >= -50000000) {
								if(c >= 0 && r >= 0 && c < ServerWorld.worldWidth && r < ServerWorld.worldHeight) {
									// Lava applies whenever it intersects the mob's full bounds,
									// whatever the points, at most 1 damage per 75 ms, and it sets
									// deathCause to 2.
									if(w[c][r].coords == Blocks.LAVA && w[c][r].intersects(x, y, width, height)) {
										if(System.currentTimeMillis() - lastLavaHitTime > 75) {
											if(!EventDispatcher.dispatchEntityDamage(entityId, 1, EntityDamageEvent.DamageCause.LAVA, "")) {
												deathCause = 2;
												if(health > 0) {health -= 1;}
												lastLavaHitTime = System.currentTimeMillis();
											}
										}
									}
								}
							}
						}
					}catch(Exception e) {}
				}
			}
			// Reached only when no solid cell matched; feet cells seen during this scan set the
			// flags, otherwise both become false.
			blockedAhead = ahead;
			blockedAbove = above;
		}catch(Exception e) {}
		return false;
	}
}
