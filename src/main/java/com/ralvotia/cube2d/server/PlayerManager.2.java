package com.ralvotia.cube2d.server;
import java.net.InetAddress;

public class PlayerManager {

	int index=-1;
	String caption="";
	String lastInput="";


	// Message format: "x, y: slot"
	public static void handleBlockPlace(String message, Client client)
	{
		try {
			client.lastX=System.currentTimeMillis();
			if(client.targetable)
			{
				
				String coords=message.replaceAll("\\:.*", "");
				String[] msg = coords.split(", ");
				int x = Integer.parseInt(msg[0]);
				int y = Integer.parseInt(msg[1]);
				// The offsets of 10 and 20 shift the player position to a reference point before
				// converting to tiles. With tileSize 20 and positionX 30, tileX = floor(40/20) =
				// 2.
				int tileX=(int) Math.floor(((double)client.positionX+10)/Blocks.tileSize);
				int tileY=(int) Math.floor(((double)client.positionY+20)/Blocks.tileSize);
				int i = Integer.parseInt(message.split(": ")[1]);
				// x is a signed column centred on zero while y is a plain row index; adding
				// width/2 shifts x to an array column. With width 100, x = -50 maps to column 0
				// and x = 49 to column 99. The slot index must fall in 0..7.
				if(!(x+WorldSize.width/2<0 || x+WorldSize.width/2>=WorldSize.width || y<0 || y>=WorldSize.height || i<0 || i>=8))
				{
					String item = Blocks.nameOf(client.items[i].type);
					
					
					TargetRectangle[][] zone;
					if(!client.inUnderworld)
					{
						zone = Component.world.overworldCells;
					}
					else
					{
						zone = Component.world.endCells;
					}
					

					if(!Component.buildingEnabled&&!client.hidden)
					{
						// While building is disabled, the client is sent back the current cell so
						// its local view reverts. Hidden clients skip this check and go on to the
						// range test.
						Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+WorldSize.width/2][Integer.parseInt(msg[1])].coords));
					}
					else
					{
						// Placement is only accepted within 5 tiles of the player
						if(x>=tileX-5&&x<=tileX+5&&y>=tileY-5&&y<=tileY+5)
						{
							if(client.items[i].type==Blocks.DOUBLE_BLOCK)
							{
								// A double block takes cell x and x+1, and needs a
								// DOUBLE_BLOCK_BASE at x-1 and at x+2. This checks that both of
								// those neighbour columns lie inside the world.
								if(Integer.parseInt(msg[0])-1+WorldSize.width/2>=0&&Integer.parseInt(msg[0])+2+WorldSize.width/2<WorldSize.width)
								{
									if(zone[Integer.parseInt(msg[0])-1+WorldSize.width/2][Integer.parseInt(msg[1])].coords==Blocks.DOUBLE_BLOCK_BASE)
									{
										if(zone[Integer.parseInt(msg[0])+2+WorldSize.width/2][Integer.parseInt(msg[1])].coords==Blocks.DOUBLE_BLOCK_BASE)
										{
											// Events receive y flipped (height-1-y), so with
											// height 64, row 0 is reported as 63. test[0] stops
											// processing with no reply, test[1] accepts the
											// placement, and anything else rejects it.
											boolean[] test = EventDispatcher.dispatchBlockPlace(client.username, x, WorldSize.height-1-y, client.inUnderworld, getPlayer(client.items[i].type));
											if(test[0]){}
											else if(test[1])
											{
												// Once the count would reach zero, the slot type is
												// cleared first so no stack of zero stays typed.
												if(client.itemCounts[i]==1)
												{
													client.items[i].type=Blocks.EMPTY;
												}
												client.itemCounts[i]--;
												Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+item);
												// The second half is broadcast as DOUBLE_BLOCK at
												// x+1, next to the placed item at x.
												Component.broadcast("!~~Block~~! "+(Integer.parseInt(msg[0])+1)+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(Blocks.DOUBLE_BLOCK));
											}
											else
											{
												// Every rejection path re-sends the real contents of
												// both cells, so a client that drew them ahead of
												// time is corrected.
												Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+WorldSize.width/2][Integer.parseInt(msg[1])].coords));
												if(Integer.parseInt(msg[0])+1<WorldSize.width)
												{
													Component.broadcast("!~~Block~~! "+(Integer.parseInt(msg[0])+1)+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+1+WorldSize.width/2][Integer.parseInt(msg[1])].coords));


												}
											}

										}
										else
										{
											Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+WorldSize.width/2][Integer.parseInt(msg[1])].coords));
											if(Integer.parseInt(msg[0])+1<WorldSize.width)
											{
												Component.broadcast("!~~Block~~! "+(Integer.parseInt(msg[0])+1)+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+1+WorldSize.width/2][Integer.parseInt(msg[1])].coords));


											}
										}
									}
									else
									{
										Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+WorldSize.width/2][Integer.parseInt(msg[1])].coords));
										if(Integer.parseInt(msg[0])+1<WorldSize.width)
										{
											Component.broadcast("!~~Block~~! "+(Integer.parseInt(msg[0])+1)+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+1+WorldSize.width/2][Integer.parseInt(msg[1])].coords));


										}
									}
								}
								else
								{
									Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+WorldSize.width/2][Integer.parseInt(msg[1])].coords));
									if(Integer.parseInt(msg[0])+1<WorldSize.width)
									{
										Component.broadcast("!~~Block~~! "+(Integer.parseInt(msg[0])+1)+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+1+WorldSize.width/2][Integer.parseInt(msg[1])].coords));


									}
								}
							}
							else if(client.items[i].type==Blocks.TALL_BLOCK)
							{
								// A tall block's top goes in row y-1, so y must be at least 1.
								if(Integer.parseInt(msg[1])-1>=0)
								{
									if(zone[Integer.parseInt(msg[0])+WorldSize.width/2][Integer.parseInt(msg[1])-1].coords==Blocks.EMPTY)
									{
										if(zone[Integer.parseInt(msg[0])+WorldSize.width/2][Integer.parseInt(msg[1])].coords==Blocks.EMPTY||zone[Integer.parseInt(msg[0])+WorldSize.width/2][Integer.parseInt(msg[1])].coords==Blocks.PASSABLE||zone[Integer.parseInt(msg[0])+WorldSize.width/2][Integer.parseInt(msg[1])].coords==Blocks.REPLACEABLE)
										{
											boolean[] test = EventDispatcher.dispatchBlockPlace(client.username, x, WorldSize.height-1-y, client.inUnderworld, getPlayer(client.items[i].type));
											if(test[0]){}
											else if(test[1])
											{
												if(client.itemCounts[i]==1)
												{
													client.items[i].type=Blocks.EMPTY;
												}
												client.itemCounts[i]--;
												Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+item);
												// The top half is broadcast at row y-1 as
												// TALL_BLOCK_TOP.
												Component.broadcast("!~~Block~~! "+msg[0]+", "+(Integer.parseInt(msg[1])-1)+", "+client.inUnderworld+": "+Blocks.nameOf(Blocks.TALL_BLOCK_TOP));
											}
											else
											{
												Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+WorldSize.width/2][Integer.parseInt(msg[1])].coords));
												Component.broadcast("!~~Block~~! "+msg[0]+", "+(Integer.parseInt(msg[1])-1)+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+WorldSize.width/2][Integer.parseInt(msg[1])-1].coords));

											}

										}
										else
										{
											Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+WorldSize.width/2][Integer.parseInt(msg[1])].coords));
											Component.broadcast("!~~Block~~! "+msg[0]+", "+(Integer.parseInt(msg[1])-1)+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+WorldSize.width/2][Integer.parseInt(msg[1])-1].coords));

										}
									}
									else
									{
										Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+WorldSize.width/2][Integer.parseInt(msg[1])].coords));
										Component.broadcast("!~~Block~~! "+msg[0]+", "+(Integer.parseInt(msg[1])-1)+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+WorldSize.width/2][Integer.parseInt(msg[1])-1].coords));

									}
								}
								else
								{
									Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+WorldSize.width/2][Integer.parseInt(msg[1])].coords));

								}
							}
							else
							{
								if(zone[Integer.parseInt(msg[0])+WorldSize.width/2][Integer.parseInt(msg[1])].coords==Blocks.EMPTY||zone[Integer.parseInt(msg[0])+WorldSize.width/2][Integer.parseInt(msg[1])].coords==Blocks.PASSABLE||zone[Integer.parseInt(msg[0])+WorldSize.width/2][Integer.parseInt(msg[1])].coords==Blocks.REPLACEABLE)
								{
									boolean[] test = EventDispatcher.dispatchBlockPlace(client.username, x, WorldSize.height-1-y, client.inUnderworld, getPlayer(client.items[i].type));
									if(test[0]){}
									else if(test[1])
									{
										// Placing a spawn block freezes the client and stores the
										// cell and world in selectedSlot, heldItem and sneaking.
										if(client.items[i].type==Blocks.SPAWN_BLOCK)
										{
											client.frozen=true;
											client.selectedSlot=Integer.parseInt(msg[0]);
											client.heldItem=Integer.parseInt(msg[1]);
											client.sneaking=client.inUnderworld;
										}
										if(client.itemCounts[i]==1)
										{
											client.items[i].type=Blocks.EMPTY;
										}
										client.itemCounts[i]--;
										Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+item);

									}
									else
									{
										Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+WorldSize.width/2][Integer.parseInt(msg[1])].coords));

									}

								}
								else
								{
									Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+WorldSize.width/2][Integer.parseInt(msg[1])].coords));

								}
							}

						}
						else
						{
							Component.broadcast("!~~Block~~! "+msg[0]+", "+msg[1]+", "+client.inUnderworld+": "+Blocks.nameOf(zone[Integer.parseInt(msg[0])+WorldSize.width/2][Integer.parseInt(msg[1])].coords));

						}
					}
					// The full inventory is always sent back, even after a rejection, as counts
					// then names joined by "|", for example "!~~Inventory~~! 3, 0, ...|stone,
					// empty, ...".
					String inv = "!~~Inventory~~! "+client.itemCounts[0];
					for(int i1=1;i1<client.itemCounts.length;i1++)
					{
						inv+=", "+client.itemCounts[i1];
					}
					inv+="|"+Blocks.nameOf(client.items[0].type);
					for(int i1=1;i1<client.items.length;i1++)
					{
						inv+=", "+Blocks.nameOf(client.items[i1].type);
					}
					Component.sendTo(inv, InetAddress.getByName(client.ip), client.port);




				}
			}
		} catch (Exception e) {
			if(System.currentTimeMillis()-Component.lastErrorTime>500)
			{
				Component.lastErrorTime=System.currentTimeMillis();
				Component.log.logError("Couldn't process block place request:");
				e.printStackTrace();
			}
		}
	}
	
	
}
