package com.ralvotia.cube2d.server;
import com.ralvotia.pluginsystem.events.EntityDamageEvent;
import com.ralvotia.pluginsystem.events.PlayerDamageEvent;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.util.Random;

public class PlayerManager {
	
	int index = -1;
	String name = "";
	int count = 0;
	String text = "";

	public static void handleDynamiteExplosion(String msg, Client client) {
		try {
			client.lastX=System.currentTimeMillis();
			if(!client.targetable){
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
			if(Component.debugMode || client.hidden){
					if(x >= playerX - 5 && x <= playerX + 5 && y >= playerY - 5 && y <= playerY + 5){
						if(Component.explosionsEnabled){
							boolean eventCancelled = EventDispatcher.dispatchDynamiteExplode(client.username, playerX, ServerWorld.worldHeight - 1 - y, client.inUnderworld);
							if(!eventCancelled){
								activeDimension[x + ServerWorld.worldWidth / 2][y].coords = Blocks.AIR;
								for (int i = 0; i < 9; i++) {
									for (int j = 0; j < 9; j++) {
										double distance = Math.sqrt((j - 4) * (j - 4) + (i - 4) * (i - 4));
										if (distance <= 4.35) {
											try {
												if (activeDimension[x + ServerWorld.worldWidth / 2 + i - 4][y + j - 4].coords != Blocks.BEDROCK && activeDimension[x + ServerWorld.worldWidth / 2 + i - 4][y + j - 4].coords != Blocks.OBSIDIAN && activeDimension[x + ServerWorld.worldWidth / 2 + i - 4][y + j - 4].coords != Blocks.BARRIER) {
													activeDimension[x + ServerWorld.worldWidth / 2 + i - 4][y + j - 4].coords = Blocks.AIR;
													Component.sendToAll("!~~Block~~! " + (x+i-4) + ", " + (y+j-4) + ", " + client.inUnderworld + ": air");
												}
											} catch (Exception e) {
											}
										}
									}
								}
								String sendToClients = "!~~ExplodeSound~~!";
								Component.sendToClient(sendToClients,InetAddress.getByName(client.ip), client.port);
							}
						}
						else{
							Component.sendToAll("!~~Block~~! " + x + ", " + y + ", " + client.inUnderworld + ": air");
						}
					}
					else{
						Component.sendToAll("!~~Block~~! " + x + ", " + y + ", " + client.inUnderworld + ": " + Blocks.getTileName(Blocks.DYNAMITE));
					}
			}
			else{
				Component.sendToAll("!~~Block~~! " + x + ", " + y + ", " + client.inUnderworld + ": " + Blocks.getTileName(Blocks.DYNAMITE));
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

	public static void handleCorruptionActivation(String msg, Client client) {
		try {
			client.lastX=System.currentTimeMillis();
			if(!client.targetable){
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
			if(Component.debugMode || client.hidden){
					if(x >= playerX - 5 && x <= playerX + 5 && y >= playerY - 5 && y <= playerY + 5){
						boolean eventCancelled = EventDispatcher.dispatchCorruptionActivate(client.username, playerX, ServerWorld.worldHeight - 1 - y, client.inUnderworld);
						if(!eventCancelled){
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
								int strengthDelta = new Random().nextInt(3) + 4;
								boolean eventCancelledStrength = EventDispatcher.dispatchStrengthChange(client.username, client.strength + strengthDelta);
								if(!eventCancelledStrength){
									client.strength += strengthDelta;
									if (client.strength > 500) {
										client.strength = 500;
									}
									Component.sendToClient("!~~Strength~~! " + client.strength, InetAddress.getByName(client.ip), client.port);
								}
								Random rng = new Random();
								for (int i = 0; i < 25; i++) {
									for (int j = 0; j < 25; j++) {
										double distance = Math.sqrt((i - 12) * (i - 12) + (j - 12) * (j - 12));
										double risk = (12 - rng.nextDouble() * 1.65);
										if(distance <= risk){
											try {
												if(x+i-12+ServerWorld.worldWidth/2 >= 0 && x+i-12+ServerWorld.worldWidth/2 < ServerWorld.worldWidth && y+j-12 >= 0 && y+j-12 < ServerWorld.worldHeight){
													if((x+i-12) != x || y+j-12 < y || y+j-12 > y+1){
														int[] t = activeDimension[x + ServerWorld.worldWidth / 2  + i - 12][y + j - 12].coords;
														if(t != Blocks.BEDROCK && t != Blocks.OBSIDIAN && t != Blocks.BARRIER && t != Blocks.STONE_BRICK && t != Blocks.CORRUPTION_SURFACE && t != Blocks.CORRUPTION_ACTIVATOR && t != Blocks.CORRUPTION_ALTAR){
															if(t != Blocks.AIR){
																Component.sendToAll("!~~Block~~! " + (x+i-12) + ", " + (y+j-12) + ", " + client.inUnderworld + ": " + Blocks.getTileName(Blocks.CORRUPTION_STONE)+"*");
															}
															else{
																if(distance <= 10.35-rng.nextDouble() && distance > 8.75-rng.nextDouble()){
																	Component.sendToAll("!~~Block~~! " + (x+i-12) + ", " + (y+j-12) + ", " + client.inUnderworld + ": " + Blocks.getTileName(Blocks.CORRUPTION_SURFACE)+"*");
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
								Component.sendToAll("!~~Block~~! " + (x) + ", " + (y) + ", " + client.inUnderworld + ": " + Blocks.getTileName(Blocks.CORRUPTION_ALTAR));
								if (y+1 < ServerWorld.worldHeight) {
									Component.sendToAll("!~~Block~~! " + (x) + ", " + (y+1) + ", " + client.inUnderworld + ": " + Blocks.getTileName(Blocks.CORRUPTION_ROOF));
								}
								ServerWorld world = Component.world;
							    if (!world.spawnEntity((x + ServerWorld.worldWidth/2) * Blocks.tileSize, (y - 2) * Blocks.tileSize, Blocks.tileSize, Blocks.tileSize*2, Blocks.CORRUPTION_BOSS_DATA, new Random().nextInt(), client.inUnderworld)) {
									Component.sendMessage("Corruption boss was not spawned as the entity limit is reached.", client);
								}
							}
						}
						
					}
					else{
						Component.sendToAll("!~~Block~~! " + x + ", " + y + ", " + client.inUnderworld + ": " + Blocks.getTileName(Blocks.CORRUPTION_ACTIVATOR));
					}
			}
			else{
				Component.sendToAll("!~~Block~~! " + x + ", " + y + ", " + client.inUnderworld + ": " + Blocks.getTileName(Blocks.CORRUPTION_ACTIVATOR));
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

	public static void handleAttack(String msg, Client client) {
		try {
			client.lastX=System.currentTimeMillis();
			if(!client.targetable){
				return;
			}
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
			if (Component.mobsEnabled) {
				for (int i = 0; i < Component.mobs.size(); i++) {
					MobEntity mob = Component.mobs.get(i);
					if (client.inUnderworld == mob.inUnderworld && rawclickedx >= (mob.x - ServerWorld.worldWidth/2*Blocks.tileSize) && rawclickedx < (mob.x - ServerWorld.worldWidth/2*Blocks.tileSize) + mob.width && rawclickedy >= mob.y && rawclickedy < mob.y + mob.height) {
						boolean eventCancelled = EventDispatcher.dispatchEntityDamage(mob.entityId, 1, EntityDamageEvent.DamageCause.PLAYER_ATTACK, client.username);
						if(!eventCancelled){
							if (mob.health == 1) {
								int strengthDelta = new Random().nextInt(4) + 2;
								boolean eventCancelledStrength = EventDispatcher.dispatchStrengthChange(client.username, client.strength + strengthDelta);
								if(!eventCancelledStrength){
									client.strength += strengthDelta;
									if (client.strength > 500) {
										client.strength = 500;
									}
									Component.sendToClient("!~~Strength~~! " + client.strength, InetAddress.getByName(client.ip), client.port);
								}
								if (mob.bossType == Blocks.CORRUPTION_BOSS) {
									int[] reward = Blocks.LOOT_BASIC;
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
									String rewardMsg = "!~~Inventory~~! " + client.itemCounts[0];
									for (int j = 1; j < client.itemCounts.length; j++) {
										rewardMsg += ", " + client.itemCounts[j];
									}
									rewardMsg += "|" + Blocks.getTileName(client.items[0].coords);
									for (int j = 1; j < client.items.length; j++) {
										rewardMsg += ", " + Blocks.getTileName(client.items[j].coords);
									}
									Component.sendToClient(rewardMsg,InetAddress.getByName(client.ip), client.port);
								}
							}
							mob.lastAttacker = client.username;
							mob.deathCause = 0;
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
							if (rawclickedx >= anotherPlayer.positionX && rawclickedx < anotherPlayer.positionX + 20 && rawclickedy >= anotherPlayer.positionY && rawclickedy < anotherPlayer.positionY + 40) {
								boolean eventCancelled = EventDispatcher.dispatchPlayerDamage(anotherPlayer.username, 1, PlayerDamageEvent.DamageCause.PLAYER_ATTACK, 0, client.username);
								if(!eventCancelled){
									anotherPlayer.statusText = client.username;
									anotherPlayer.lastMessage = client.username;
									anotherPlayer.targetId = 0;
									Component.playerHealth.hurt(1, Priority.highest, anotherPlayer);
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

	public static void handleAuthentication(String msg, Client client) {
		try {
			client.lastX=System.currentTimeMillis();
			if(!client.targetable){
				boolean exists = false;
				msg=md5(msg);
				String password = "NonExist";
				try {
					password = Component.authDatabase.getPasswordFor(client.username);
				} catch (Exception e) {
				}
				if (!password.equals("NonExist")) {
					exists = true;
				}
				if(exists){
					if(msg != null){
						if (msg.equals(password)) {
							client.targetable = true;
							Component.sendToClient("!~~Authed~~!", InetAddress.getByName(client.ip), client.port);
							Component.sendToAll("!~~Msg~~! " + client.username + " logged in.");
							Component.logger.logInfo(client.username + " authenticated to the server (via Login)");
							EventDispatcher.dispatchLogin(client.username, false);
						}
						else{
							Component.sendNotice(client,"Incorrect password entered!");
						}
					}
					else{
						Component.sendNotice(client,"Something went wrong");
					}
				}
				else{
					try {
						if(msg != null){
							PreparedStatement insert = Component.connection.prepareStatement("INSERT INTO AUTHDATA (USERNAME,PASSWORD) VALUES (?, ?)");
							Component.statement = insert;
							insert.setString(1, client.username);
							insert.setString(2, msg);
							insert.executeUpdate();
							Component.statement.close();
							client.targetable = true;
							Component.sendToClient("!~~Authed~~!", InetAddress.getByName(client.ip), client.port);
							Component.sendToAll("!~~Msg~~! " + client.username + " logged in.");
							Component.logger.logInfo(client.username + " authenticated to the server (via Register)");
							EventDispatcher.dispatchLogin(client.username, true);
						}
						else{
							Component.sendNotice(client, "Something went wrong!");
						}
					} catch (Exception e) {
						Component.sendNotice(client, "Something went wrong!");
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
	
}
