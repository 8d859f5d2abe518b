/*
 * Holds the server's two tile grids, the overworld and the end, with one biome id per column, and
 * moves them between memory and the files under ./ServerWorld. The constructor fills both grids
 * with air, reads server settings and signs, then loads each dimension's save. If a dimension has
 * no usable save, it builds that dimension with the built-in noise generator, or marks it for a
 * plugin generator that applyCustomGenerator runs later. saveWorld writes the same text formats
 * the constructor reads back. tick and sendArenaBlocks never write cells: they broadcast block
 * messages and fire plugin events. Entities live in the shared Component.entities list, capped at
 * four per dimension.
 */
package com.ralvotia.cube2d.server;

import com.ralvotia.pluginsystem.Block;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class World extends ServerWorld
{
    /**
     * Overworld tiles, indexed [column][row], with row 0 at the top and row numbers growing
     * downward. Each cell's coords holds a tile type that the code compares to the Tiles constants
     * by reference with == and !=, so a tile only matches if it is one of those shared arrays.
     */
    public TargetRectangle[][] overworldCells;
    /**
     * One biome id per overworld column. generateOverworld or the BiomeID save line sets it, and
     * saveWorld writes it back. The built-in generator uses ids 0, 1, 2, 4 and 5 to choose surface
     * tiles and decorations.
     */
    public int[] overworldBiomes;
    /**
     * End tiles, laid out like overworldCells. Block messages and events carry a true end flag for
     * this grid.
     */
    public TargetRectangle[][] endCells;
    /**
     * One biome id per end column. generateEnd sets every entry to 3, and a plugin generator
     * leaves it unchanged.
     */
    public int[] endBiomes;
    
    /**
     * Wall-clock stamps in milliseconds of the last water, lava and contact passes in tick.
     * Because they are static, every World instance shares them. Each starts at 0, so the first
     * tick runs all three passes.
     */
    private static double lastFlowTime = 0.0;
    private static double lastFallTime = 0.0;
    private static double lastSpreadTime = 0.0;
    
    
    /**
     * Set by the constructor when a dimension has no usable save and its configured generator is
     * not "default". The grid then keeps what the constructor left in it until
     * applyCustomGenerator fills it.
     */
    public static boolean overworldCustomPending = false;
    public static boolean endCustomPending = false;
    
    public World()
    {
        // Both grids take their size from World.worldWidth and World.worldHeight. Every loop in
        // this class uses those same values as bounds, so the grid shape and those values must
        // agree.
        this.overworldCells = new TargetRectangle[World.worldWidth][World.worldHeight];
        this.overworldBiomes = new int[World.worldWidth];
        this.endCells = new TargetRectangle[World.worldWidth][World.worldHeight];
        this.endBiomes = new int[World.worldWidth];
        
        try
        {
            // Every cell gets its own TargetRectangle before any file is read. Later steps
            // therefore only change a cell's coords and never meet a null cell.
            for(int a = 0; a < this.overworldCells.length; a++)
            {
                for(int b = 0; b < this.overworldCells[0].length; b++)
                {
                    // Each cell's Rectangle sits at pixel (a × tileSize, b × tileSize). A pixel
                    // position therefore maps back to its cell by dividing by tileSize, as
                    // isBlockedAt does.
                    this.overworldCells[a][b] = new TargetRectangle(new Rectangle(a * Tiles.tileSize, b * Tiles.tileSize, Tiles.tileSize, Tiles.tileSize), Tiles.air);
                }
            }
            
            for(int a = 0; a < this.overworldCells.length; a++)
            {
                this.overworldBiomes[a] = 0;
            }
            
            for(int a = 0; a < this.endCells.length; a++)
            {
                for(int b = 0; b < this.endCells[0].length; b++)
                {
                    this.endCells[a][b] = new TargetRectangle(new Rectangle(a * Tiles.tileSize, b * Tiles.tileSize, Tiles.tileSize, Tiles.tileSize), Tiles.air);
                }
            }
            
            for(int a = 0; a < this.endCells.length; a++)
            {
                this.endBiomes[a] = 0;
            }
            
            // Reads serverdata.dat, which saveWorld writes as "seed, time, raining, weather
            // change, boss defeated". Each field is parsed in its own try, so a missing or bad
            // field leaves that value as it was while the others still load. If the file is
            // absent, the whole read is skipped. Every line is parsed, so a later line overwrites
            // an earlier one.
            try(BufferedReader reader = new BufferedReader(new FileReader("./ServerWorld/serverdata.dat")))
            {
                Logger.logInfo("Loading server data");
                
                String line;
                while((line = reader.readLine())  != null)
                {
                    try
                    {
                        // Field 0 is the seed. It feeds both built-in generators below, so it has
                        // to be read before either of them can run.
                        World.seed = Long.parseLong(line.split(", ")[0]);
                        
                        Logger.logInfo("Loaded server seed from disk as: " + World.seed);
                    }
                    
                    catch(Exception exception)
                    {
                    }
                    
                    try
                    {
                        Component.time = Double.parseDouble(line.split(", ")[1]);
                        
                        Logger.logInfo("Loaded server time from disk as: " + Component.time);
                    }
                    
                    catch(Exception exception)
                    {
                    }
                    
                    try
                    {
                        // Boolean.parseBoolean never throws: any text other than "true", in any
                        // case, gives false. Only a missing field leaves raining unchanged.
                        Component.raining = Boolean.parseBoolean(line.split(", ")[2]);
                        
                        Logger.logInfo("Loaded server rain from disk as: " + Component.raining);
                    }
                    
                    catch(Exception exception)
                    {
                    }
                    
                    try
                    {
                        // This is the time left, because saveWorld stores weatherChange −
                        // weatherTimer. For example, 600 − 200 stores 400, which comes back here
                        // as the new weatherChange.
                        Component.weatherChange = Integer.parseInt(line.split(", ")[3]);
                        
                        Logger.logInfo("Loaded weather change from disk as: " + Component.weatherChange);
                    }
                    
                    catch(Exception exception)
                    {
                    }
                    
                    try
                    {
                        // Read before either grid is built, because generateEnd places portal
                        // cells from it and the boss spawn at the end of the constructor checks
                        // it.
                        World.bossDefeated = Boolean.parseBoolean(line.split(", ")[4]);
                        
                        Logger.logInfo("Loaded boss defeated from disk as: " + World.bossDefeated);
                    }
                    
                    catch(Exception exception)
                    {
                    }
                }
            }
            
            catch(Exception exception)
            {
            }
            
            // One sign per line, appended to World.signs in file order. Empty lines are dropped,
            // and a missing file leaves the list as it was.
            try(BufferedReader reader = new BufferedReader(new FileReader("./ServerWorld/signdata.dat")))
            {
                Logger.logInfo("Loading server signs");
                
                String line;
                while((line = reader.readLine())  != null)
                {
                    if(!line.isEmpty())
                    {
                        World.signs.add(line);
                    }
                }
            }
            
            catch(Exception exception)
            {
            }
            
            // Cleared by the end save's Entities line and checked when the boss spawn is decided
            // at the end of the constructor.
            int spawnBoss = 1;
            
            if(new File("./ServerWorld/worldsave.dat").exists())
            {
                Logger.logInfo("Found an existing world save for overworld, loading it...");
                
                // Starts at 0, so a file with no SaveVersion line is read in the shifted row
                // layout. saveWorld writes the version line first, so the version is known before
                // any cell line is read.
                int saveVersion = 0;
                
                try(BufferedReader reader = new BufferedReader(new FileReader("./ServerWorld/worldsave.dat")))
                {
                    String line;
                    while((line = reader.readLine())  != null)
                    {
                        // Computed for every line but used only by cell lines. Removing the first
                        // colon and everything after it, then splitting on ", ", turns "12, 40:
                        // stone" into ["12", "40"].
                        String[] coords = line.replaceAll("\\:.*", "").split(", ");
                        
                        if(line.startsWith("SaveVersion: "))
                        {
                            try
                            {
                                // "SaveVersion: 1" splits on ": " into ["SaveVersion", "1"]. An
                                // unreadable number leaves saveVersion at 0.
                                saveVersion = Integer.parseInt(line.split(": ")[1]);
                                
                                continue;
                            }
                            
                            catch(Exception exception)
                            {
                                continue;
                            }
                        }
                        
                        else if(line.startsWith("BiomeID: "))
                        {
                            try
                            {
                                // substring(9) drops the nine-character prefix "BiomeID: ". Entry
                                // c goes to column c. A bad entry is skipped and that column keeps
                                // its value. Entries past the end of the array throw inside their
                                // own try and are dropped.
                                String biomeIDs = line.substring(9);
                                
                                String[] biomeIDList = biomeIDs.split(",");
                                for(int c = 0; c < biomeIDList.length; c++)
                                {
                                    try
                                    {
                                        int bid = Integer.parseInt(biomeIDList[c]);
                                        
                                        this.overworldBiomes[c] = bid;
                                    }
                                    
                                    catch(Exception exception)
                                    {
                                    }
                                }
                                
                                continue;
                            }
                            
                            catch(Exception exception)
                            {
                                continue;
                            }
                        }
                        
                        if(line.startsWith("Entities: "))
                        {
                            try
                            {
                                // substring(10) drops "Entities: ". An empty remainder means the
                                // save holds no entities.
                                String entityData = line.substring(10);
                                
                                if(entityData.length() != 0)
                                {
                                    // The outer brackets, the first and last characters, are
                                    // dropped and the rest is split on "],[". For example,
                                    // "[a,1,2,3,true,5],[b,4,5,6,false,7]" gives "a,1,2,3,true,5"
                                    // and "b,4,5,6,false,7". Each entry has six comma fields:
                                    // name, x, y, health, facing-left flag and id.
                                    String[] entities = entityData.substring(1, entityData.length() - 1).split("\\],\\[");
                                    for(int b = 0; b < entities.length; b++)
                                    {
                                        try
                                        {
                                            String[] ecoords = entities[b].split(",");
                                            
                                            // An entry whose name gives null from
                                            // Tiles.entityFromName is skipped without error.
                                            if(Tiles.entityFromName(ecoords[0]) != null)
                                            {
                                                // The type array is compared below by reference
                                                // against the Tiles constants. A type that matches
                                                // none of them keeps width and height at 0.
                                                int[] type = Tiles.entityFromName(ecoords[0]);
                                                // Turns saved coordinates back into pixels, the
                                                // inverse of what saveWorld writes. For y, a saved 0
                                                // gives −(0 − 47) × 20 = 940, and a saved 47 gives
                                                // 0. For x, worldWidth/2 is added with integer
                                                // division before the value is scaled by 20 and 26
                                                // is added.
                                                double xPos = (Double.parseDouble(ecoords[1]) + World.worldWidth/2) * 20 + 26;
                                                double yPos = -(Double.parseDouble(ecoords[2]) - 47) * 20;
                                                int bw = 0;
                                                int bh = 0;
                                                
                                                // Size by type: smallMob is one tile square; tallMob
                                                // is one tile wide and two high; largeMob, boss,
                                                // bigMob and heavyMob are two tiles square.
                                                if(type == Tiles.smallMob)
                                                {
                                                    bw = Tiles.tileSize;
                                                    bh = Tiles.tileSize;
                                                }
                                                
                                                else if(type == Tiles.largeMob)
                                                {
                                                    bw = Tiles.tileSize << 1;
                                                    bh = Tiles.tileSize << 1;
                                                }
                                                
                                                else if(type == Tiles.boss)
                                                {
                                                    bw = Tiles.tileSize << 1;
                                                    bh = Tiles.tileSize << 1;
                                                }
                                                
                                                else if(type == Tiles.bigMob)
                                                {
                                                    bw = Tiles.tileSize << 1;
                                                    bh = Tiles.tileSize << 1;
                                                }
                                                
                                                else if(type == Tiles.heavyMob)
                                                {
                                                    bw = Tiles.tileSize << 1;
                                                    bh = Tiles.tileSize << 1;
                                                }
                                                
                                                else if(type == Tiles.tallMob)
                                                {
                                                    bw = Tiles.tileSize;
                                                    bh = Tiles.tileSize << 1;
                                                }
                                                
                                                // A missing field or a bad number throws inside this
                                                // entry's own try, so only this entity is dropped.
                                                int health = Integer.parseInt(ecoords[3]);
                                                boolean fl = Boolean.parseBoolean(ecoords[4]);
                                                int entityId = Integer.parseInt(ecoords[5]);
                                                
                                                // Saved entities are built directly rather than
                                                // through spawnEntity, so no spawn event is
                                                // dispatched. Health and facing are set after
                                                // construction, and the cap of four per dimension is
                                                // still checked before the entity is added.
                                                MobEntity entity = new SpawnArea(xPos, yPos, bw, bh, type, entityId, false);
                                                
                                                entity.health = health;
                                                entity.facingLeft = fl;
                                                
                                                if(World.countEntities(false) < 4)
                                                {
                                                    Component.entities.add(entity);
                                                }
                                            }
                                        }
                                        
                                        catch(Exception exception)
                                        {
                                        }
                                    }
                                }
                                
                                // Reached only when the whole Entities line was handled. If its
                                // outer parsing throws, the catch swallows the error and the loop
                                // moves on to the next line.
                                continue;
                            }
                            
                            catch(Exception exception)
                            {
                            }
                        }
                        
                        else
                        {
                            // Any other line is a cell line, "column, row: tile". A bad number, an
                            // out-of-range cell or a missing ": " throws out of the read loop into
                            // the catch below, which logs the error and rebuilds the dimension.
                            if(saveVersion == 1)
                            {
                                // Tiles.fromName turns the text after ": " back into a tile type.
                                this.overworldCells[Integer.parseInt(coords[0])][Integer.parseInt(coords[1])].coords = Tiles.fromName(line.split(": ")[1]);
                            }
                            
                            else
                            {
                                // Older saves store rows shifted up by 39
                                this.overworldCells[Integer.parseInt(coords[0])][Integer.parseInt(coords[1]) + 39].coords = Tiles.fromName(line.split(": ")[1]);
                            }
                        }
                    }
                    
                    // For saves without version 1, these two passes overwrite every row at index
                    // 89 or more with bedrock and every row below index 39 with air, whatever the
                    // file put there. For example, a stored row 10 lands at row 49 and is kept.
                    if(saveVersion != 1)
                    {
                        for(int x = 0; x < this.overworldCells.length; x++)
                        {
                            for(int y = 0; y < this.overworldCells[0].length; y++)
                            {
                                if(y >= 89)
                                {
                                    this.overworldCells[x][y].coords = Tiles.bedrock;
                                }
                            }
                        }
                        
                        for(int x = 0; x < this.overworldCells.length; x++)
                        {
                            for(int y = 0; y < this.overworldCells[0].length; y++)
                            {
                                if(y < 39)
                                {
                                    this.overworldCells[x][y].coords = Tiles.air;
                                }
                            }
                        }
                    }
                    
                    Logger.logInfo("World load completed in overworld!");
                }
                
                catch(Exception exception)
                {
                    // On any failure the dimension is rebuilt the same way as when no save exists.
                    // Cells read before the error stay until a generator replaces them, and
                    // entities already added stay in Component.entities.
                    Logger.logError("Error loading world data in overworld (maybe it's corrupted so new terrain will be generated):");
                    exception.printStackTrace();
                    
                    // The setting is matched ignoring case, so "Default" also selects the built-in
                    // generator.
                    if(Component.overworldGenerator.equalsIgnoreCase("default"))
                    {
                        this.generateOverworld();
                    }
                    
                    else
                    {
                        Logger.logInfo("Custom generator setting is used (in overworld), waiting for plugins to start to generate");
                        World.overworldCustomPending = true;
                    }
                }
            }
            
            else
            {
                Logger.logInfo("No existing world data found in overworld, generating new terrain...");
                
                if(Component.overworldGenerator.equalsIgnoreCase("default"))
                {
                    this.generateOverworld();
                }
                
                else
                {
                    Logger.logInfo("Custom generator setting is used (in overworld), waiting for plugins to start to generate");
                    World.overworldCustomPending = true;
                }
            }
            
            // The end save uses the same format and parsing as the overworld save; only the
            // differences are noted below.
            if(new File("./ServerWorld/worldsave-end.dat").exists())
            {
                Logger.logInfo("Found an existing world save for end, loading it...");
                
                int saveVersion = 0;
                
                try(BufferedReader reader = new BufferedReader(new FileReader("./ServerWorld/worldsave-end.dat")))
                {
                    String line;
                    while((line = reader.readLine())  != null)
                    {
                        String[] coords = line.replaceAll("\\:.*", "").split(", ");
                        
                        if(line.startsWith("SaveVersion: "))
                        {
                            try
                            {
                                saveVersion = Integer.parseInt(line.split(": ")[1]);
                                
                                continue;
                            }
                            
                            catch(Exception exception)
                            {
                                continue;
                            }
                        }
                        
                        else if(line.startsWith("BiomeID: "))
                        {
                            try
                            {
                                String biomeIDs = line.substring(9);
                                
                                String[] biomeIDList = biomeIDs.split(",");
                                for(int c = 0; c < biomeIDList.length; c++)
                                {
                                    try
                                    {
                                        int bid = Integer.parseInt(biomeIDList[c]);
                                        
                                        this.endBiomes[c] = bid;
                                    }
                                    
                                    catch(Exception exception)
                                    {
                                    }
                                }
                                
                                continue;
                            }
                            
                            catch(Exception exception)
                            {
                                continue;
                            }
                        }
                        
                        if(line.startsWith("Entities: "))
                        {
                            // The boss is only spawned when the end save carries no entity list
                            spawnBoss = 0;
                            
                            try
                            {
                                String entityData = line.substring(10);
                                
                                if(entityData.length() != 0)
                                {
                                    String[] entities = entityData.substring(1, entityData.length() - 1).split("\\],\\[");
                                    for(int b = 0; b < entities.length; b++)
                                    {
                                        try
                                        {
                                            String[] ecoords = entities[b].split(",");
                                            
                                            if(Tiles.entityFromName(ecoords[0]) != null)
                                            {
                                                int[] type = Tiles.entityFromName(ecoords[0]);
                                                double xPos = (Double.parseDouble(ecoords[1]) + World.worldWidth/2) * 20 + 26;
                                                double yPos = -(Double.parseDouble(ecoords[2]) - 47) * 20;
                                                int bw = 0;
                                                int bh = 0;
                                                
                                                if(type == Tiles.smallMob)
                                                {
                                                    bw = Tiles.tileSize;
                                                    bh = Tiles.tileSize;
                                                }
                                                
                                                else if(type == Tiles.largeMob)
                                                {
                                                    bw = Tiles.tileSize << 1;
                                                    bh = Tiles.tileSize << 1;
                                                }
                                                
                                                else if(type == Tiles.boss)
                                                {
                                                    bw = Tiles.tileSize << 1;
                                                    bh = Tiles.tileSize << 1;
                                                }
                                                
                                                else if(type == Tiles.bigMob)
                                                {
                                                    bw = Tiles.tileSize << 1;
                                                    bh = Tiles.tileSize << 1;
                                                }
                                                
                                                else if(type == Tiles.heavyMob)
                                                {
                                                    bw = Tiles.tileSize << 1;
                                                    bh = Tiles.tileSize << 1;
                                                }
                                                
                                                else if(type == Tiles.tallMob)
                                                {
                                                    bw = Tiles.tileSize;
                                                    bh = Tiles.tileSize << 1;
                                                }
                                                
                                                int health = Integer.parseInt(ecoords[3]);
                                                boolean fl = Boolean.parseBoolean(ecoords[4]);
                                                int entityId = Integer.parseInt(ecoords[5]);
                                                
                                                // The last argument is true here, where the
                                                // overworld load passes false. Together with
                                                // inUnderworld, this is how saveWorld sorts entities
                                                // back into the right file.
                                                MobEntity entity = new SpawnArea(xPos, yPos, bw, bh, type, entityId, true);
                                                
                                                entity.health = health;
                                                entity.facingLeft = fl;
                                                
                                                // The cap counts only end entities, so a full
                                                // overworld does not block end entities from
                                                // loading.
                                                if(World.countEntities(true) < 4)
                                                {
                                                    Component.entities.add(entity);
                                                }
                                            }
                                        }
                                        
                                        catch(Exception exception)
                                        {
                                        }
                                    }
                                }
                                
                                continue;
                            }
                            
                            catch(Exception exception)
                            {
                            }
                        }
                        
                        else
                        {
                            if(saveVersion == 1)
                            {
                                this.endCells[Integer.parseInt(coords[0])][Integer.parseInt(coords[1])].coords = Tiles.fromName(line.split(": ")[1]);
                            }
                            
                            else
                            {
                                // Older saves store rows shifted up by 39
                                this.endCells[Integer.parseInt(coords[0])][Integer.parseInt(coords[1]) + 39].coords = Tiles.fromName(line.split(": ")[1]);
                            }
                        }
                    }
                    
                    // Unlike the overworld, the end fills rows 89 and deeper with air rather than
                    // bedrock when it converts a save without version 1.
                    if(saveVersion != 1)
                    {
                        for(int x = 0; x < this.endCells.length; x++)
                        {
                            for(int y = 0; y < this.endCells[0].length; y++)
                            {
                                if(y >= 89)
                                {
                                    this.endCells[x][y].coords = Tiles.air;
                                }
                            }
                        }
                        
                        for(int x = 0; x < this.endCells.length; x++)
                        {
                            for(int y = 0; y < this.endCells[0].length; y++)
                            {
                                if(y < 39)
                                {
                                    this.endCells[x][y].coords = Tiles.air;
                                }
                            }
                        }
                    }
                    
                    Logger.logInfo("World load completed in end!");
                }
                
                catch(Exception exception)
                {
                    Logger.logError("Error loading world data in end (maybe it's corrupted so new terrain will be generated):");
                    exception.printStackTrace();
                    
                    if(Component.endGenerator.equalsIgnoreCase("default"))
                    {
                        this.generateEnd();
                    }
                    
                    else
                    {
                        Logger.logInfo("Custom generator setting is used (in end), waiting for plugins to start to generate");
                        World.endCustomPending = true;
                    }
                }
            }
            
            else
            {
                Logger.logInfo("No existing world data found in end, generating new terrain...");
                
                if(Component.endGenerator.equalsIgnoreCase("default"))
                {
                    this.generateEnd();
                }
                
                else
                {
                    Logger.logInfo("Custom generator setting is used (in end), waiting for plugins to start to generate");
                    World.endCustomPending = true;
                }
            }
            
            try
            {
                // The boss spawn runs only while the boss is not marked defeated. A failure while
                // scanning is logged below and does not stop construction.
                if(!World.bossDefeated)
                {
                    int spawnHeight = 0;
                    for(int a = 0; a < World.worldHeight; a++)
                    {
                        // Scans column 3 + worldWidth/2 from the top for the first non-air cell
                        // and spawns two rows above it. For example, a first solid cell at row 60
                        // gives spawnHeight 58, so the boss spawns at y = 58 × tileSize. An
                        // all-air column leaves spawnHeight at 0.
                        if(this.endCells[3 + World.worldWidth / 2][a].coords != Tiles.air)
                        {
                            spawnHeight = a - 2;
                            
                            break;
                        }
                    }
                    
                    if(spawnBoss != 0)
                    {
                        try
                        {
                            // Goes through spawnEntity, so the cap of four per dimension applies
                            // and a spawn event is dispatched. The boss is two tiles square, as
                            // when loaded from a save, and gets a fresh random id.
                            this.spawnEntity((3 + World.worldWidth / 2) * Tiles.tileSize, spawnHeight * Tiles.tileSize, Tiles.tileSize << 1, Tiles.tileSize << 1, Tiles.boss, new Random().nextInt(), true);
                        }
                        
                        catch(Exception exception)
                        {
                        }
                    }
                }
            }
            
            catch(Exception exception)
            {
                Logger.logError("Failed to spawn in the boss:" + exception.toString());
            }
        }
        
        catch(Throwable exception)
        {
            throw exception;
        }
    }
    
    /**
     * Broadcasts the end arena layout to clients as block messages without changing endCells.
     * Columns are sent as offsets 0 to 6 from the centre column worldWidth/2, rows as grid rows,
     * and the end flag is true. The bedrock rims and the three portal cells are always sent. Air
     * is sent only for cells that are not already air in endCells. The layout matches what
     * generateEnd writes once the boss is defeated.
     */
    public final void sendArenaBlocks()
    {
        if(this.endCells[0 + World.worldWidth/2][50].coords != Tiles.air)
        {
            // The message format is "!~~Block~~! x, y, end flag: tile name". The x in the message
            // is relative to the centre column, while endCells is indexed by absolute column,
            // hence the + worldWidth/2 in the checks.
            Component.broadcast("!~~Block~~! " + (0) + ", " + (50) + ", " + true + ": " + Tiles.toName(Tiles.air));
        }
        
        // These bedrock and portal cells are sent whatever endCells holds, so clients receive them
        // even when the server grid already matches.
        Component.broadcast("!~~Block~~! " + (1) + ", " + (50) + ", " + true + ": " + Tiles.toName(Tiles.bedrock));
        Component.broadcast("!~~Block~~! " + (2) + ", " + (50) + ", " + true + ": " + Tiles.toName(Tiles.portal));
        Component.broadcast("!~~Block~~! " + (3) + ", " + (50) + ", " + true + ": " + Tiles.toName(Tiles.portal));
        Component.broadcast("!~~Block~~! " + (4) + ", " + (50) + ", " + true + ": " + Tiles.toName(Tiles.portal));
        Component.broadcast("!~~Block~~! " + (5) + ", " + (50) + ", " + true + ": " + Tiles.toName(Tiles.bedrock));
        
        if(this.endCells[6 + World.worldWidth/2][50].coords != Tiles.air)
        {
            Component.broadcast("!~~Block~~! " + (6) + ", " + (50) + ", " + true + ": " + Tiles.toName(Tiles.air));
        }
        
        // Clears rows 49 up to 0 of the seven arena columns: b = 0 gives row 50 − 0 − 1 = 49, and
        // b = 49 gives row 0.
        for(int b = 0; b < 50; b++)
        {
            if(this.endCells[0 + World.worldWidth/2][50 - b - 1].coords != Tiles.air)
            {
                Component.broadcast("!~~Block~~! " + (0) + ", " + (50 - b - 1) + ", " + true + ": " + Tiles.toName(Tiles.air));
            }
            
            if(this.endCells[1 + World.worldWidth/2][50 - b - 1].coords != Tiles.air)
            {
                Component.broadcast("!~~Block~~! " + (1) + ", " + (50 - b - 1) + ", " + true + ": " + Tiles.toName(Tiles.air));
            }
            
            if(this.endCells[2 + World.worldWidth/2][50 - b - 1].coords != Tiles.air)
            {
                Component.broadcast("!~~Block~~! " + (2) + ", " + (50 - b - 1) + ", " + true + ": " + Tiles.toName(Tiles.air));
            }
            
            if(this.endCells[3 + World.worldWidth/2][50 - b - 1].coords != Tiles.air)
            {
                Component.broadcast("!~~Block~~! " + (3) + ", " + (50 - b - 1) + ", " + true + ": " + Tiles.toName(Tiles.air));
            }
            
            if(this.endCells[4 + World.worldWidth/2][50 - b - 1].coords != Tiles.air)
            {
                Component.broadcast("!~~Block~~! " + (4) + ", " + (50 - b - 1) + ", " + true + ": " + Tiles.toName(Tiles.air));
            }
            
            if(this.endCells[5 + World.worldWidth/2][50 - b - 1].coords != Tiles.air)
            {
                Component.broadcast("!~~Block~~! " + (5) + ", " + (50 - b - 1) + ", " + true + ": " + Tiles.toName(Tiles.air));
            }
            
            if(this.endCells[6 + World.worldWidth/2][50 - b - 1].coords != Tiles.air)
            {
                Component.broadcast("!~~Block~~! " + (6) + ", " + (50 - b - 1) + ", " + true + ": " + Tiles.toName(Tiles.air));
            }
        }
        
        // Row 51, under the three portal cells, is a bedrock floor.
        Component.broadcast("!~~Block~~! " + (2) + ", " + (51) + ", " + true + ": " + Tiles.toName(Tiles.bedrock));
        Component.broadcast("!~~Block~~! " + (3) + ", " + (51) + ", " + true + ": " + Tiles.toName(Tiles.bedrock));
        Component.broadcast("!~~Block~~! " + (4) + ", " + (51) + ", " + true + ": " + Tiles.toName(Tiles.bedrock));
    }
    
    /**
     * Writes four files under ./ServerWorld: server data straight to its file, then signs,
     * overworld and end each to a temporary file that replaces the old one. autoSaved only affects
     * logging. Write errors are swallowed, so a failed step does not stop the later steps, and a
     * temp-file step that fails leaves the previous file under the real name.
     */
    public final void saveWorld(boolean autoSaved)
    {
        // The relative "ServerWorld" and the "./ServerWorld/..." paths below both resolve against
        // the working directory, so the folder is created where the files go.
        File serverFile = new File("ServerWorld");
        
        if(!serverFile.exists())
        {
            serverFile.mkdirs();
        }
        
        BufferedWriter writer = null;
        
        try
        {
            // When quietAutoSave is set, automatic saves skip these log lines. Saves with
            // autoSaved false always log.
            if(!autoSaved || !Component.quietAutoSave)
            {
                Logger.logInfo("Saving Server data");
            }
            
            writer = new BufferedWriter(new FileWriter("./ServerWorld/serverdata.dat"));
            // The fields are joined with ", " in the order the constructor reads them back by
            // index. Weather is stored as the time left, weatherChange − weatherTimer.
            writer.write(World.seed + ", " + Component.time + ", " + Component.raining + ", " + (Component.weatherChange - Component.weatherTimer) + ", " + World.bossDefeated);
        }
        
        catch (IOException exception)
        {
        }
        
        finally
        {
            if(writer != null)
            {
                try
                {
                    writer.close();
                }
                
                catch (IOException exception)
                {
                }
            }
        }
        
        // Each file is written under a random temporary name and then moved over the old one
        int nonce0 = new Random().nextInt(Integer.MAX_VALUE);
        
        BufferedWriter writer1 = null;
        boolean written1 = false;
        
        try
        {
            if(!autoSaved || !Component.quietAutoSave)
            {
                Logger.logInfo("Saving Server signs");
            }
            
            writer1 = new BufferedWriter(new FileWriter("./ServerWorld/signdata-" + nonce0 + ".dat"));
            for(int c = 0; c < World.signs.size(); c++)
            {
                // Each sign takes one line, matching the constructor's line-by-line read, which
                // skips empty lines.
                writer1.write(World.signs.get(c) + "\n");
            }
            written1 = true;
        }
        
        catch (IOException exception)
        {
        }
        
        finally
        {
            if(writer1 != null)
            {
                try
                {
                    writer1.close();
                }
                
                catch (IOException exception)
                {
                    written1 = false;
                }
            }
        }
        
        // Only a temp file that was written and closed without an error is moved over the old save.
        // Otherwise, or if the move fails, the temp file stays on disk next to the old save.
        try
        {
            if(written1) Files.move(Paths.get("./ServerWorld/signdata-" + nonce0 + ".dat"), Paths.get("./ServerWorld/signdata.dat"), StandardCopyOption.REPLACE_EXISTING);
        }
        
        catch ( Exception e )
        {
        }
        
        // Each file gets its own random suffix. nextInt(Integer.MAX_VALUE) returns 0 to 2^31 − 2,
        // so the names never contain a minus sign.
        int nonce = new Random().nextInt(Integer.MAX_VALUE);
        
        BufferedWriter writer2 = null;
        boolean written2 = false;
        
        try
        {
            if(!autoSaved || !Component.quietAutoSave)
            {
                Logger.logInfo("Saving Server world for overworld");
            }
            
            // Uses the same temp-then-move scheme as the signs, with the nonce as the suffix.
            writer2 = new BufferedWriter(new FileWriter("./ServerWorld/worldsave-" + nonce + ".dat"));
            // The version line comes first, so the loader knows the row layout before it reads any
            // cell. Version 1 means rows are stored as they sit in the grid, with no shift.
            writer2.write("SaveVersion: " + 1 + "\n");
            
            // One line per cell, "column, row: tile name", written column by column with the top
            // row first in each column.
            for(int a = 0; a < this.overworldCells.length; a++)
            {
                for(int b = 0; b < this.overworldCells[0].length; b++)
                {
                    writer2.write(a + ", " + b + ": " + Tiles.toName(this.overworldCells[a][b].coords) + "\n");
                }
            }
            
            try
            {
                int c = 0;
                String biomeID = "";
                
                // Builds "b0,b1,...,bN" and leaves the comma off the last column so there is no
                // trailing comma. The loader splits on "," and maps entry c to column c.
                while(c < World.worldWidth)
                {
                    if(c == World.worldWidth - 1)
                    {
                        biomeID = biomeID + this.overworldBiomes[c];
                    }
                    
                    else
                    {
                        biomeID = biomeID + this.overworldBiomes[c] + ",";
                    }
                    c++;
                }
                
                // Written after the cells. The loader recognises this line by its prefix, so its
                // position in the file does not matter.
                writer2.write("BiomeID: " + biomeID + "\n");
            }
            
            catch(Exception exception)
            {
            }
            
            String entityList = "";
            
            // Overworld entities are those with inUnderworld false. An entity whose type has no
            // name from Tiles.entityName is left out. Each entry is
            // "[name,x,y,health,facingLeft,id]" followed by a comma.
            for(int c = 0; c < Component.entities.size(); c++)
            {
                try
                {
                    // Each entity is handled in its own try, so one that fails to serialize is
                    // left out and the rest are still saved.
                    MobEntity entity = Component.entities.get(c);
                    
                    if(!entity.inUnderworld)
                    {
                        if(Tiles.entityName(entity.bossType) != null)
                        {
                            String entityInfo = "[";
                            
                            entityInfo += Tiles.entityName(entity.bossType) + ",";
                            
                            // Turns a pixel position back into save coordinates, the inverse of
                            // the loader: x = (pixelX − 26)/20 − worldWidth/2 and y = −(pixelY/20
                            // − 47). For example, pixelY 940 gives −(47 − 47) = 0.
                            entityInfo += ((entity.x - 26)/20.0 - (World.worldWidth / 2)) + ",";
                            entityInfo += (-(entity.y / 20.0 - 47)) + ",";
                            entityInfo += entity.health + ",";
                            entityInfo += entity.facingLeft + ",";
                            entityInfo += entity.entityId;
                            entityInfo += "],";
                            
                            entityList = entityList + entityInfo;
                        }
                    }
                }
                
                catch(Exception exception)
                {
                }
            }
            
            // Drops the comma after the last entry. With no entities, the list stays empty and
            // "Entities: " is written with nothing after it, which the loader reads as an empty
            // list.
            if(entityList.length() - 1 >= 0)
            {
                entityList = entityList.substring(0, entityList.length() - 1);
            }
            
            try
            {
                writer2.write("Entities: " + entityList + "\n");
            }
            
            catch(Exception exception)
            {
            }
            // Reached only when every write above has finished. An IOException from the version
            // line or any cell line skips this, so the old worldsave.dat stays in place.
            written2 = true;
        }
        
        catch (IOException exception)
        {
        }
        
        finally
        {
            if(writer2 != null)
            {
                try
                {
                    writer2.close();
                }
                
                catch (IOException exception)
                {
                    written2 = false;
                }
            }
        }
        
        try
        {
            // REPLACE_EXISTING lets the temp file take the place of an existing worldsave.dat.
            if(written2) Files.move(Paths.get("./ServerWorld/worldsave-" + nonce + ".dat"), Paths.get("./ServerWorld/worldsave.dat"), StandardCopyOption.REPLACE_EXISTING);
        }
        
        catch ( Exception e )
        {
        }
        
        // The end file is written exactly like the overworld file, with its own suffix, and its
        // entities are those with inUnderworld true.
        int nonce1 = new Random().nextInt(Integer.MAX_VALUE);
        
        BufferedWriter writer4 = null;
        boolean written4 = false;
        
        try
        {
            if(!autoSaved || !Component.quietAutoSave)
            {
                Logger.logInfo("Saving Server world for end");
            }
            
            writer4 = new BufferedWriter(new FileWriter("./ServerWorld/worldsave-end-" + nonce1 + ".dat"));
            writer4.write("SaveVersion: " + 1 + "\n");
            
            for(int a = 0; a < this.endCells.length; a++)
            {
                for(int b = 0; b < this.endCells[0].length; b++)
                {
                    writer4.write(a + ", " + b + ": " + Tiles.toName(this.endCells[a][b].coords) + "\n");
                }
            }
            
            try
            {
                int c = 0;
                String biomeID = "";
                
                while(c < World.worldWidth)
                {
                    if(c == World.worldWidth - 1)
                    {
                        biomeID = biomeID + this.endBiomes[c];
                    }
                    
                    else
                    {
                        biomeID = biomeID + this.endBiomes[c] + ",";
                    }
                    c++;
                }
                
                writer4.write("BiomeID: " + biomeID + "\n");
            }
            
            catch(Exception exception)
            {
            }
            
            String entityList = "";
            
            for(int c = 0; c < Component.entities.size(); c++)
            {
                try
                {
                    MobEntity entity = Component.entities.get(c);
                    
                    if(entity.inUnderworld)
                    {
                        if(Tiles.entityName(entity.bossType) != null)
                        {
                            String entityInfo = "[";
                            
                            entityInfo += Tiles.entityName(entity.bossType) + ",";
                            
                            entityInfo += ((entity.x - 26)/20.0 - (World.worldWidth / 2)) + ",";
                            entityInfo += (-(entity.y / 20.0 - 47)) + ",";
                            entityInfo += entity.health + ",";
                            entityInfo += entity.facingLeft + ",";
                            entityInfo += entity.entityId;
                            entityInfo += "],";
                            
                            entityList = entityList + entityInfo;
                        }
                    }
                }
                
                catch(Exception exception)
                {
                }
            }
            
            // An end save written here always has an Entities line, even an empty one. Loading any
            // such save therefore stops the constructor from spawning a new boss.
            if(entityList.length() - 1 >= 0)
            {
                entityList = entityList.substring(0, entityList.length() - 1);
            }
            
            try
            {
                writer4.write("Entities: " + entityList + "\n");
            }
            
            catch(Exception exception)
            {
            }
            written4 = true;
        }
        
        catch (IOException exception)
        {
        }
        
        finally
        {
            if(writer4 != null)
            {
                try
                {
                    writer4.close();
                }
                
                catch (IOException exception)
                {
                    written4 = false;
                }
            }
        }
        
        try
        {
            // The target name worldsave-end.dat is the one the constructor checks for the end.
            if(written4) Files.move(Paths.get("./ServerWorld/worldsave-end-" + nonce1 + ".dat"), Paths.get("./ServerWorld/worldsave-end.dat"), StandardCopyOption.REPLACE_EXISTING);
        }
        
        catch ( Exception e )
        {
        }
    }
    
    /**
     * Builds the overworld from World.seed in passes, each reading what earlier passes wrote. The
     * passes are: a height profile of stone, water and air; column biomes; surface tiles per
     * biome; caves; three seeded structure chunks; trees, cacti, rock piles and plants; and
     * finally a bedrock floor. Every cell is assigned in the first pass, so nothing from an
     * earlier state of the grid survives.
     */
    private final void generateOverworld()
    {
        NoiseGenerator surfaceNoise = new NoiseGenerator(World.seed);
        
        for(int a = 0; a < this.overworldCells.length; a++)
        {
            // Computed as (n + 1) × 100 − 50 and clamped to 45..55. Noise 0 gives 50, and noise
            // 0.1 gives 60, which clamps to 55.
            double surfaceLevel = (surfaceNoise.sample((a - World.worldWidth / 2.0) / 512.0, -1) + 1) * 100.0 - 50.0;
            if(surfaceLevel < 45.0)
            {
                surfaceLevel = 45.0;
            }
            
            if(surfaceLevel > 55.0)
            {
                surfaceLevel = 55.0;
            }
            
            // For interior columns, edgeLevel stays 0 and detailWeight stays 1, so full detail
            // applies. Only the 64-column strips at each edge change these values.
            double edgeLevel = 0.0;
            double detailWeight = 1.0;
            
            // Flatten the terrain towards both world edges
            if(a < 64)
            {
                edgeLevel = (surfaceNoise.sample((64.0 - World.worldWidth / 2.0) / 512.0, -1) + 1) * 100.0 - 50.0;
                if(edgeLevel < 45.0)
                {
                    edgeLevel = 45.0;
                }
                
                if(edgeLevel > 55.0)
                {
                    edgeLevel = 55.0;
                }
                
                // sin²(a/63 · π/2) is 0 at a = 0 and about 1 at a = 63. So edgeLevel is 55 at the
                // edge and the clamped column-64 value at the inner end.
                edgeLevel = 55.0 - Math.sin((a)/(64.0-1)*1.5708)*Math.sin((a)/(64.0-1)*1.5708)*(55.0-edgeLevel);
                detailWeight = Math.sin((a)/(64.0-1)*1.5708)*Math.sin((a)/(64.0-1)*1.5708);
            }
            
            // The right edge mirrors the left. It takes the clamped level of column worldWidth −
            // 65 and blends by the distance worldWidth − a. At the last column, a = worldWidth −
            // 1, the weight is sin²(1/63 · π/2), about 0.0006, so the level sits almost exactly at
            // 55.
            if(a >= World.worldWidth - 64)
            {
                edgeLevel = (surfaceNoise.sample((World.worldWidth - 64.0 - 1 - World.worldWidth / 2.0) / 512.0, -1) + 1) * 100.0 - 50.0;
                if(edgeLevel < 45.0)
                {
                    edgeLevel = 45.0;
                }
                
                if(edgeLevel > 55.0)
                {
                    edgeLevel = 55.0;
                }
                
                edgeLevel = 55.0 - Math.sin((World.worldWidth - (a))/(64.0-1)*1.5708)*Math.sin((World.worldWidth - (a))/(64.0-1)*1.5708)*(55.0-edgeLevel);
                detailWeight = Math.sin((World.worldWidth - (a))/(64.0-1)*1.5708)*Math.sin((World.worldWidth - (a))/(64.0-1)*1.5708);
            }
            
            double surface = 0.0;
            
            if(a < 64)
            {
                // Surface runs from −0.5 to 0.5. For example, a level of 50 gives 0 and 55 gives
                // 0.5.
                surface = (edgeLevel - 50.0) / 10.0;
            }
            
            else if(a >= World.worldWidth - 64)
            {
                surface = (edgeLevel - 50.0) / 10.0;
            }
            
            else
            {
                surface = (surfaceLevel - 50.0) / 10.0;
            }
            
            // heightMap runs from 45 to 95: surface −0.5 gives 45, 0 gives 70, and 0.5 gives 95.
            double heightMap = surface * 50 + 70;
            
            double arg = (a - World.worldWidth / 2.0);
            double hSmooth = 0.0;
            
            // Sixteen octaves: octave b samples at frequency 2^b and is weighted by 1/2^b, so each
            // finer octave adds less.
            for(int b = 0; b < 16; b += 1)
            {
                double amplitude = Math.pow(2, b);
                double smooth = surfaceNoise.sample(amplitude * (arg / 162.65), 0.0);
                
                hSmooth += smooth / amplitude;
            }
            
            // Detail can move the surface up to about 30 rows. detailWeight is 0 at the world edges,
            // so the edges stay flat.
            double stoneHeight = heightMap + -15 * hSmooth * detailWeight;
            
            // Rows deeper than stoneHeight become stone. Above it, rows 59 and deeper become water
            // and the rest air. For example, stoneHeight 64.3 gives air in rows 0..58, water in
            // rows 59..64 and stone from row 65 down.
            for(int b = 0; b < this.overworldCells[0].length; b++)
            {
                if(b > stoneHeight)
                {
                    this.overworldCells[a][b].coords = Tiles.stone;
                }
                
                else if(b >= 59)
                {
                    this.overworldCells[a][b].coords = Tiles.water;
                }
                
                else
                {
                    this.overworldCells[a][b].coords = Tiles.air;
                }
            }
        }
        
        // This pass does not read cells. It only fills overworldBiomes, which the surface pass
        // below reads.
        for(int a = 0; a < this.overworldCells.length; a++)
        {
            try
            {
                // Uses the same noise and scale as the surface level, so a column's biome follows
                // its height. A value above 46.5, after the same × 100 − 50 but without the 45..55
                // clamp, makes biome 4.
                double biomeNoise = surfaceNoise.sample((a - World.worldWidth / 2.0) / 512.0, -1) + 1;
                if((biomeNoise) * 100.0 - 50.0 > 46.5)
                {
                    try
                    {
                        this.overworldBiomes[a] = 4;
                    }
                    
                    catch(Exception exception)
                    {
                    }
                }
                
                else
                {
                    try
                    {
                        this.overworldBiomes[a] = 0;
                        
                        // A second noise, at another scale and y offset, picks among the other
                        // biomes after mapping by (n + 1) × 50: below 15 gives 2, 85 or more gives
                        // 1, 50 or more gives 5, and anything else gives 0. For example, n = 0.2
                        // gives 60, so biome 5.
                        biomeNoise = surfaceNoise.sample((a - World.worldWidth / 2.0) / 384.0, 1);
                        if((biomeNoise + 1) * 50.0 < 15.0)
                        {
                            this.overworldBiomes[a] = 2;
                        }
                        
                        else if((biomeNoise + 1) * 50.0 >= 85.0)
                        {
                            this.overworldBiomes[a] = 1;
                        }
                        
                        else if((biomeNoise + 1) * 50.0 >= 50.0)
                        {
                            this.overworldBiomes[a] = 5;
                        }
                        
                        else
                        {
                            this.overworldBiomes[a] = 0;
                        }
                        
                        // The 44 columns at each edge become biome 4 whatever the noise chose.
                        if(a < 32 + 12)
                        {
                            this.overworldBiomes[a] = 4;
                        }
                        
                        if(a >= World.worldWidth - (32 + 12))
                        {
                            this.overworldBiomes[a] = 4;
                        }
                    }
                    
                    catch(Exception exception)
                    {
                    }
                }
            }
            
            catch(Exception exception)
            {
            }
        }
        
        for(int a = 0; a < this.overworldCells.length; a++)
        {
            // The cast applies before the division: floor(n + 1) is cast to int and then halved
            // with integer division. For n below 1, floor(n + 1) is 0 or 1 and halving gives 0, so
            // the layer loops below run for c = 1 and 2.
            int dirtness = (int) Math.floor(surfaceNoise.sample((a - World.worldWidth / 2.0) / 12.0, 4) + 1) / 2;
            if(dirtness > World.worldHeight - 1)
            {
                dirtness = World.worldHeight - 1;
            }
            
            if(dirtness < 0)
            {
                dirtness = 0;
            }
            
            // Scans from top to bottom, so in each column the first stone under air or water is
            // dressed before the cells beneath it are reached.
            for(int b = 0; b < this.overworldCells[0].length; b++)
            {
                try
                {
                    boolean exposed = false;
                    
                    // A cell is exposed when the cell above it is air or water. Rows 0 and 1 count
                    // as exposed without any check, because b − 1 > 0 fails for them.
                    if(b - 1 > 0)
                    {
                        if(this.overworldCells[a][b-1].coords == Tiles.air || this.overworldCells[a][b-1].coords == Tiles.water)
                        {
                            exposed = true;
                        }
                    }
                    
                    else
                    {
                        exposed = true;
                    }
                    
                    // Only exposed stone is dressed. The layer rows written under a dressed cell
                    // are no longer stone with open space above, so the same surface is not
                    // dressed twice.
                    if(exposed && this.overworldCells[a][b].coords == Tiles.stone)
                    {
                        if(this.overworldBiomes[a] == 0)
                        {
                            // Surface cells at row 60 or deeper lie under the water filled in from
                            // row 59, and they get dirt instead of grass.
                            if(b < 60)
                            {
                                this.overworldCells[a][b].coords = Tiles.grass;
                            }
                            
                            else
                            {
                                this.overworldCells[a][b].coords = Tiles.dirt;
                            }
                            
                            // Turns stone in the next dirtness + 2 rows under the surface into
                            // dirt. A row past the bottom of the grid throws and is skipped by its
                            // own catch.
                            for(int c = 1; c < dirtness + 3; c++)
                            {
                                try
                                {
                                    if(this.overworldCells[a][b+c].coords == Tiles.stone)
                                    {
                                        this.overworldCells[a][b+c].coords = Tiles.dirt;
                                    }
                                }
                                
                                catch(Exception exception)
                                {
                                }
                            }
                        }
                        
                        else if(this.overworldBiomes[a] == 5)
                        {
                            // Biome 5 is dressed like biome 0. The two differ later, where trees,
                            // flowers and tall grass are placed only in biome 0.
                            if(b < 60)
                            {
                                this.overworldCells[a][b].coords = Tiles.grass;
                            }
                            
                            else
                            {
                                this.overworldCells[a][b].coords = Tiles.dirt;
                            }
                            
                            for(int c = 1; c < dirtness + 3; c++)
                            {
                                try
                                {
                                    if(this.overworldCells[a][b+c].coords == Tiles.stone)
                                    {
                                        this.overworldCells[a][b+c].coords = Tiles.dirt;
                                    }
                                }
                                
                                catch(Exception exception)
                                {
                                }
                            }
                        }
                        
                        else if(this.overworldBiomes[a] == 1)
                        {
                            // Biome 1 gets a sand top at any row, with no grass-or-dirt split at
                            // row 60, and sand layers beneath it.
                            this.overworldCells[a][b].coords = Tiles.sand;
                            
                            for(int c = 1; c < dirtness + 3; c++)
                            {
                                try
                                {
                                    if(this.overworldCells[a][b+c].coords == Tiles.stone)
                                    {
                                        this.overworldCells[a][b+c].coords = Tiles.sand;
                                    }
                                }
                                
                                catch(Exception exception)
                                {
                                }
                            }
                        }
                        
                        else if(this.overworldBiomes[a] == 2)
                        {
                            // Biome 2 follows biome 0, but the top cell above row 60 is snowy
                            // grass.
                            if(b < 60)
                            {
                                this.overworldCells[a][b].coords = Tiles.snowyGrass;
                            }
                            
                            else
                            {
                                this.overworldCells[a][b].coords = Tiles.dirt;
                            }
                            
                            for(int c = 1; c < dirtness + 3; c++)
                            {
                                try
                                {
                                    if(this.overworldCells[a][b+c].coords == Tiles.stone)
                                    {
                                        this.overworldCells[a][b+c].coords = Tiles.dirt;
                                    }
                                }
                                
                                catch(Exception exception)
                                {
                                }
                            }
                        }
                        
                        else if(this.overworldBiomes[a] == 4)
                        {
                            // Biome 4 always gets a sand top, and the layer beneath thins with
                            // depth. Above row 61 it is dirtness + 2 rows deep, in rows 61 and 62
                            // it is dirtness + 1, and from row 63 on there is none. For example,
                            // dirtness 0 at row 62 gives dl = 2, so one sand row.
                            this.overworldCells[a][b].coords = Tiles.sand;
                            
                            if(b < 63)
                            {
                                int dl = 1;
                                
                                if(b < 61)
                                {
                                    dl = dirtness + 3;
                                }
                                
                                else
                                {
                                    dl = dirtness + 2;
                                }
                                
                                for(int c = 1; c < dl; c++)
                                {
                                    try
                                    {
                                        if(this.overworldCells[a][b+c].coords == Tiles.stone)
                                        {
                                            this.overworldCells[a][b+c].coords = Tiles.sand;
                                        }
                                    }
                                    
                                    catch(Exception exception)
                                    {
                                    }
                                }
                            }
                        }
                        
                        else
                        {
                            // Any other biome id leaves the exposed stone as it is.
                            this.overworldCells[a][b].coords = Tiles.stone;
                        }
                    }
                }
                
                catch(Exception exception)
                {
                }
            }
        }
        
        for(int a = 0; a < this.overworldCells.length; a++)
        {
            for(int b = 0; b < this.overworldCells[0].length; b++)
            {
                // Caves follow a thin band where the noise is near zero, |cave| below 0.05. Only
                // stone, dirt, grass and snowy grass are carved, so sand and water stay. Carved
                // cells at row 118 or deeper become lava instead of air.
                double cave = surfaceNoise.sample((a - World.worldWidth / 2.0) / 48.0, (b) / 48.0);
                if(cave*100 < 5 && cave*100 > -5 && (this.overworldCells[a][b].coords == Tiles.stone || this.overworldCells[a][b].coords == Tiles.dirt || this.overworldCells[a][b].coords == Tiles.grass || this.overworldCells[a][b].coords == Tiles.snowyGrass))
                {
                    if(b >= 118)
                    {
                        this.overworldCells[a][b].coords = Tiles.lava;
                    }
                    
                    else
                    {
                        this.overworldCells[a][b].coords = Tiles.air;
                    }
                }
            }
        }
        
        int pattern = -1;
        
        // Seeded with World.seed, so the structure's chunk and height repeat for the same seed.
        // structurePlace is 0..63 and data is 0..19, which puts the structure's top row between 70
        // and 89.
        Random random = new Random(World.seed);
        int structurePlace = random.nextInt(64);
        int data = random.nextInt(10 * 2);
        
        // Three chunks are placed side by side: pattern −1, 0 and 1 choose which one
        // placeStructure draws. A chunk whose index falls outside 0..worldWidth/16 − 1 is skipped.
        if(structurePlace + pattern >= 0 && structurePlace + pattern < (World.worldWidth/16))
        {
            placeStructure(data, pattern, this.overworldCells, structurePlace + pattern);
        }
        
        pattern++;
        if(structurePlace + pattern >= 0 && structurePlace + pattern < (World.worldWidth/16))
        {
            placeStructure(data, pattern, this.overworldCells, structurePlace + pattern);
        }
        
        pattern++;
        if(structurePlace + pattern >= 0 && structurePlace + pattern < (World.worldWidth/16))
        {
            placeStructure(data, pattern, this.overworldCells, structurePlace + pattern);
        }
        
        try
        {
            // Decoration pass. Each decorator has its own try, so an out-of-range neighbour only
            // cancels that one decoration for this cell.
            for(int smx = 0; smx < this.overworldCells.length; smx++)
            {
                for(int smy = 0; smy < this.overworldCells.length; smy++)
                {
                    try
                    {
                        // Trees skip the first and last columns because leaves are placed at smx −
                        // 1 and smx + 1.
                        if(smx != 0 && smx != (World.worldWidth - 1))
                        {
                            if(this.overworldCells[smx][smy + 1].coords == Tiles.dirt && this.overworldCells[smx][smy].coords == Tiles.grass)
                            {
                                if(this.overworldBiomes[smx] == 0)
                                {
                                    // Noise is sampled at whole cell positions here, not scaled
                                    // down, so neighbouring cells get unrelated values.
                                    double treeChance = surfaceNoise.sample(smx - (World.worldWidth / 2), smy);
                                    
                                    // Maps the noise to (n + 1) × 50. A value of 20 or less places
                                    // a tree, so this needs n of −0.6 or lower.
                                    treeChance = (treeChance + 1) * 50.0;
                                    
                                    if(treeChance <= 20.0)
                                    {
                                        // The trunk noise uses a fixed y of −6, so a column's
                                        // trunk height does not depend on its row.
                                        double trunkNoise = surfaceNoise.sample(smx - (World.worldWidth / 2), -6);
                                        
                                        trunkNoise = (trunkNoise + 1) * 5;
                                        
                                        // (n + 1) × 5, truncated by the cast, plus 4. For example,
                                        // n = 0 gives 5 + 4 = 9.
                                        int trunkHeight = ((int) trunkNoise) + 4;
                                        
                                        // The trunk grows upward from the grass cell itself. At t
                                        // = 0 that cell is grass, so it turns to dirt, and the
                                        // rows above become log.
                                        for(int t = 0; t < trunkHeight; t++)
                                        {
                                            if(this.overworldCells[smx][smy-t].coords != Tiles.grass)
                                            {
                                                this.overworldCells[smx][smy-t].coords = Tiles.log;
                                            }
                                            
                                            else
                                            {
                                                this.overworldCells[smx][smy-t].coords = Tiles.dirt;
                                            }
                                        }
                                        
                                        // Leaves go only into air: in the cell above the trunk and
                                        // the one above that, and beside the lower of those two
                                        // and beside the highest log.
                                        if(this.overworldCells[smx][smy-trunkHeight].coords == Tiles.air)
                                        {
                                            this.overworldCells[smx][smy-trunkHeight].coords = Tiles.leaves;
                                        }
                                        
                                        if(this.overworldCells[smx][smy-trunkHeight-1].coords == Tiles.air)
                                        {
                                            this.overworldCells[smx][smy-trunkHeight-1].coords = Tiles.leaves;
                                        }
                                        
                                        if(this.overworldCells[smx + 1][smy-trunkHeight].coords == Tiles.air)
                                        {
                                            this.overworldCells[smx + 1][smy-trunkHeight].coords = Tiles.leaves;
                                        }
                                        
                                        if(this.overworldCells[smx - 1][smy-trunkHeight].coords == Tiles.air)
                                        {
                                            this.overworldCells[smx - 1][smy-trunkHeight].coords = Tiles.leaves;
                                        }
                                        
                                        if(this.overworldCells[smx + 1][smy-trunkHeight+1].coords == Tiles.air)
                                        {
                                            this.overworldCells[smx + 1][smy-trunkHeight+1].coords = Tiles.leaves;
                                        }
                                        
                                        if(this.overworldCells[smx - 1][smy-trunkHeight+1].coords == Tiles.air)
                                        {
                                            this.overworldCells[smx - 1][smy-trunkHeight+1].coords = Tiles.leaves;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    
                    catch(Exception exception)
                    {
                    }
                    
                    try
                    {
                        // Cacti are tried only in rows 0 to 57, and only in every fifth column,
                        // where smx % 5 equals 4.
                        if(smy <= 57)
                        {
                            if(smx % 5 == (5 - 1))
                            {
                                // Uses a fixed y of −7, so every row tried for one smx picks the
                                // same cactus column.
                                double cactusNoise = surfaceNoise.sample(smx - (World.worldWidth / 2), -7);
                                
                                cactusNoise = (cactusNoise + 1);
                                
                                // The cactus column is chosen by noise, not taken from smx. Noise
                                // from 0 to 2 gives a column from 0 to 1024, and column 1024 or
                                // higher throws and is skipped.
                                int cactusColumn = (int) Math.floor(cactusNoise * (World.worldWidth / 2));
                                
                                double heightNoise = surfaceNoise.sample(smx - (World.worldWidth / 2), smy);
                                
                                heightNoise = (heightNoise + 1);
                                
                                // The height is floor(n + 1) + 1. For example, n = 0.3 gives
                                // floor(1.3) + 1 = 2 cells, placed upward starting just above the
                                // sand.
                                int cactusHeight = (int) Math.floor(heightNoise) + 1;
                                
                                // The chosen column must hold sand or cactus at this row, be in
                                // biome 1, and have air directly above.
                                if(this.overworldCells[cactusColumn][smy].coords == Tiles.cactus || this.overworldCells[cactusColumn][smy].coords == Tiles.sand)
                                {
                                    if(this.overworldBiomes[cactusColumn] == 1)
                                    {
                                        if(this.overworldCells[cactusColumn][smy - 1].coords == Tiles.air)
                                        {
                                            for(int h = 1; h < (cactusHeight + 1); h++)
                                            {
                                                this.overworldCells[cactusColumn][smy-h].coords = Tiles.cactus;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    
                    catch(Exception exception)
                    {
                    }
                    
                    try
                    {
                        // Rock piles need stone with air above. The noise maps to ((n + 1) / 2) ×
                        // 100, and a value of 3 or less places a pile. The side pieces overwrite
                        // the cells at smx − 1 and smx + 1 whatever they hold.
                        if(this.overworldCells[smx][smy].coords == Tiles.stone)
                        {
                            double chance = surfaceNoise.sample(smx - (World.worldWidth / 2), smy + 1000);
                            
                            chance = (chance + 1) / 2;
                            
                            chance *= 100;
                            
                            if(chance <= 3)
                            {
                                if(this.overworldCells[smx][smy-1].coords == Tiles.air)
                                {
                                    this.overworldCells[smx][smy-1].coords = Tiles.rockPile;
                                    this.overworldCells[smx-1][smy-1].coords = Tiles.rockPileLeft;
                                    this.overworldCells[smx+1][smy-1].coords = Tiles.rockPileRight;
                                }
                            }
                        }
                    }
                    
                    catch(Exception exception)
                    {
                    }
                    
                    // Flowers and tall grass share the threshold of 25 but sample at different y
                    // offsets, so they are chosen independently. Flowers run first, and a cell
                    // that receives a flower is no longer air, so tall grass skips it.
                    try
                    {
                        if(this.overworldBiomes[smx] == 0)
                        {
                            if(this.overworldCells[smx][smy].coords == Tiles.grass)
                            {
                                double chance = surfaceNoise.sample(smx - (World.worldWidth / 2), smy + 1000);
                                
                                chance = (chance + 1) / 2;
                                
                                chance *= 100;
                                
                                if(chance <= 25)
                                {
                                    if(this.overworldCells[smx][smy-1].coords == Tiles.air)
                                    {
                                        this.overworldCells[smx][smy-1].coords = Tiles.flower;
                                    }
                                }
                            }
                            
                            if(this.overworldCells[smx][smy].coords == Tiles.grass)
                            {
                                double chance = surfaceNoise.sample(smx - (World.worldWidth / 2), smy + 2000);
                                
                                chance = (chance + 1) / 2;
                                
                                chance *= 100;
                                
                                if(chance <= 25)
                                {
                                    if(this.overworldCells[smx][smy-1].coords == Tiles.air)
                                    {
                                        this.overworldCells[smx][smy-1].coords = Tiles.tallGrass;
                                    }
                                }
                            }
                        }
                    }
                    
                    catch(Exception exception)
                    {
                    }
                }
            }
        }
        
        catch(Exception exception)
        {
        }
        
        // Runs after every other pass, so the bottom row is bedrock in every column, even where
        // caves put lava.
        for(int a = 0; a < this.overworldCells.length; a++)
        {
            this.overworldCells[a][World.worldHeight - 1].coords = Tiles.bedrock;
        }
        
        Logger.logInfo("Terrain generation completed in overworld! Seed: " + World.seed);
    }
    
    /**
     * Builds the end in two passes. The first places floating end stone shaped by noise and two
     * triangular weights, and sets every column's biome to 3. The second carves the arena beside
     * the centre column, with portal cells present only once the boss is marked defeated.
     */
    private final void generateEnd()
    {
        NoiseGenerator surfaceNoise = new NoiseGenerator(World.seed);
        
        for(int a = 0; a < this.endCells.length; a++)
        {
            for(int b = 0; b < this.endCells[0].length; b++)
            {
                // density = n × 100 + 50, so n = 0 gives 50.
                double islandNoise = surfaceNoise.sample((a - World.worldWidth/2.0)/96.0, b/64.0);
                double density = islandNoise * 100 + 50;
                
                double verticalFactor = 0.0;
                
                double factor = 0.0;
                // heightFromBottom is counted from the bottom row. verticalFactor rises from 0
                // to 1 and falls back to 0 over the lowest 80 rows, with its peak 40 rows from the
                // bottom (row 88 when the height is 128).
                double heightFromBottom = (World.worldHeight - b);
                if(heightFromBottom < 80)
                {
                    if(heightFromBottom > (40))
                    {
                        factor = (80.0 - heightFromBottom) / 40.0;
                        verticalFactor = factor;
                    }
                    
                    else
                    {
                        factor = heightFromBottom / 40.0;
                        verticalFactor = factor;
                    }
                }
                
                double horizontalFactor = 0.0;
                // horizontalFactor is 1 at the centre column and drops to 0 at 120
                // columns either side.
                double offsetFromCentre = (a - World.worldWidth/2);
                // For example, a column 60 to the right of centre gives (120 − 60) / 120 = 0.5,
                // and a column 120 or more away on either side gives 0.
                if(offsetFromCentre > -120)
                {
                    if(offsetFromCentre < 120)
                    {
                        if(offsetFromCentre > 0)
                        {
                            factor = (120.0 - offsetFromCentre) / 120.0;
                            horizontalFactor = factor;
                        }
                        
                        else
                        {
                            factor = (120.0 + offsetFromCentre) / 120.0;
                            horizontalFactor = factor;
                        }
                    }
                    
                    else
                    {
                        horizontalFactor = 0.0;
                    }
                }
                
                else
                {
                    horizontalFactor = 0.0;
                }
                
                // Stone appears only where density × verticalFactor × horizontalFactor is above 5. For
                // example, density = 50 at the centre peak gives 50 × 1 × 1 = 50.
                if(density * verticalFactor * horizontalFactor > 5.0)
                {
                    this.endCells[a][b].coords = Tiles.endStone;
                }
                
                else
                {
                    this.endCells[a][b].coords = Tiles.air;
                }
            }
            
            try
            {
                this.endBiomes[a] = 3;
            }
            
            catch(Exception exception)
            {
            }
        }
        
        // The arena writes use fixed cells, not a or b, so every pass of these loops gives the
        // same layout. Row 50, from the centre column rightward, is air, bedrock, three portal
        // cells (air while the boss lives), bedrock, air. Rows 0..49 of those seven columns are
        // cleared, and row 51 under the portal is bedrock.
        for(int a = 0; a < this.endCells.length; a++)
        {
            for(int b = 0; b < this.endCells[0].length; b++)
            {
                this.endCells[0 + World.worldWidth/2][50].coords = Tiles.air;
                this.endCells[1 + World.worldWidth/2][50].coords = Tiles.bedrock;
                
                if(!World.bossDefeated)
                {
                    this.endCells[2 + World.worldWidth/2][50].coords = Tiles.air;
                    this.endCells[3 + World.worldWidth/2][50].coords = Tiles.air;
                    this.endCells[4 + World.worldWidth/2][50].coords = Tiles.air;
                }
                
                else
                {
                    this.endCells[2 + World.worldWidth/2][50].coords = Tiles.portal;
                    this.endCells[3 + World.worldWidth/2][50].coords = Tiles.portal;
                    this.endCells[4 + World.worldWidth/2][50].coords = Tiles.portal;
                }
                
                this.endCells[5 + World.worldWidth/2][50].coords = Tiles.bedrock;
                this.endCells[6 + World.worldWidth/2][50].coords = Tiles.air;
                
                for(int b1 = 0; b1 < 50; b1++)
                {
                    this.endCells[0 + World.worldWidth/2][50 - b1 - 1].coords = Tiles.air;
                    this.endCells[1 + World.worldWidth/2][50 - b1 - 1].coords = Tiles.air;
                    this.endCells[2 + World.worldWidth/2][50 - b1 - 1].coords = Tiles.air;
                    this.endCells[3 + World.worldWidth/2][50 - b1 - 1].coords = Tiles.air;
                    this.endCells[4 + World.worldWidth/2][50 - b1 - 1].coords = Tiles.air;
                    this.endCells[5 + World.worldWidth/2][50 - b1 - 1].coords = Tiles.air;
                    this.endCells[6 + World.worldWidth/2][50 - b1 - 1].coords = Tiles.air;
                }
                
                this.endCells[2 + World.worldWidth/2][51].coords = Tiles.bedrock;
                this.endCells[3 + World.worldWidth/2][51].coords = Tiles.bedrock;
                this.endCells[4 + World.worldWidth/2][51].coords = Tiles.bedrock;
            }
        }
        
        Logger.logInfo("Terrain generation completed in end! Seed: " + World.seed);
    }
    
    /**
     * Replaces one dimension's grid with the output of the registered generator whose name
     * matches, ignoring case; worldType false means the overworld and true the end. The generator
     * runs only when the plugin loader is enabled and its plugin is found and enabled. Any
     * throwable, including one from the plugin, clears that grid to air and runs the built-in
     * generator. An unregistered name also falls back to the built-in generator. A plugin
     * generator does not change the biome arrays.
     */
    public final void applyCustomGenerator(String generator, boolean worldType)
    {
        boolean foundGen = false;
        
        // Only the first generator with a matching name is tried, because both its success and
        // failure paths break out of this loop.
        for(int a = 0; a < Component.pluginLoader.generators.size(); a++)
        {
            PluginRecord config;
            if((config = Component.pluginLoader.generators.get(a)).name.equalsIgnoreCase(generator))
            {
                foundGen = true;
                
                try
                {
                    // Each failure below throws IllegalStateException, so the single catch handles
                    // logging and the fallback for all of them.
                    if(Component.pluginLoader.enabled)
                    {
                        boolean pluginFound = false;
                        
                        for(int b = 0; b < Component.pluginLoader.plugins.size(); b++)
                        {
                            LoadedPlugin plugin;
                            // Plugins are matched by identity between the loaded instance and the
                            // generator's owning plugin. The loop keeps scanning after a match, so
                            // any disabled entry with the same instance throws.
                            if((plugin = Component.pluginLoader.plugins.get(b)).instance == config.plugin)
                            {
                                pluginFound = true;
                                
                                if(!plugin.enabled)
                                {
                                    throw new IllegalStateException("Plugin of generator is disabled");
                                }
                            }
                        }
                        
                        if(pluginFound)
                        {
                            // The plugin receives a worldWidth × worldHeight grid filled with
                            // Block.AIR, together with the seed.
                            Block[][] emptyCells = new Block[World.worldWidth][World.worldHeight];
                            for(int b = 0; b < World.worldWidth; b++)
                            {
                                for(int a1 = 0; a1 < World.worldHeight; a1++)
                                {
                                    emptyCells[b][a1] = Block.AIR;
                                }
                            }
                            
                            // The result is read at every [column][row] of the world's size. A
                            // smaller array throws and triggers the fallback.
                            Block[][] cells = config.generator.generate(emptyCells, World.seed);
                            
                            // Plugin rows count from the bottom, world rows from the top
                            if(!worldType)
                            {
                                for(int a1 = 0; a1 < World.worldWidth; a1++)
                                {
                                    for(int b = 0; b < World.worldHeight; b++)
                                    {
                                        // For example, plugin row 0 lands in grid row worldHeight
                                        // − 1, the bottom, and plugin row worldHeight − 1 lands in
                                        // grid row 0. PlayerManager.getBlockData turns each Block
                                        // into a tile type.
                                        this.overworldCells[a1][(World.worldHeight - b) - 1].coords = PlayerManager.getBlockData(cells[a1][b]);
                                    }
                                }
                                
                                Logger.logInfo("Custom generator generation completed in overworld!");
                            }
                            
                            else
                            {
                                for(int a1 = 0; a1 < World.worldWidth; a1++)
                                {
                                    for(int b = 0; b < World.worldHeight; b++)
                                    {
                                        this.endCells[a1][(World.worldHeight - b) - 1].coords = PlayerManager.getBlockData(cells[a1][b]);
                                    }
                                }
                                
                                Logger.logInfo("Custom generator generation completed in end!");
                            }
                            
                            // Ends the search once the first matching generator has succeeded.
                            break;
                        }
                        
                        else
                        {
                            throw new IllegalStateException("Plugin of generator was not found");
                        }
                    }
                    
                    else
                    {
                        throw new IllegalStateException("Plugin loader has not started");
                    }
                }
                
                catch(Throwable exception)
                {
                    // Clearing first ensures none of the plugin's partial output is left behind
                    // before the built-in generator rewrites the grid.
                    Logger.logError("Encountered an exception generating custom generator, using default:");
                    exception.printStackTrace();
                    
                    if(!worldType)
                    {
                        for(int a1 = 0; a1 < World.worldWidth; a1++)
                        {
                            for(int b = 0; b < World.worldHeight; b++)
                            {
                                this.overworldCells[a1][b].coords = Tiles.air;
                            }
                        }
                        
                        this.generateOverworld();
                    }
                    
                    else
                    {
                        for(int a1 = 0; a1 < World.worldWidth; a1++)
                        {
                            for(int b = 0; b < World.worldHeight; b++)
                            {
                                this.endCells[a1][b].coords = Tiles.air;
                            }
                        }
                        
                        this.generateEnd();
                    }
                    
                    break;
                }
            }
        }
        
        // Here the grid is not cleared first, since both built-in generators assign every cell in
        // their first pass.
        if(!foundGen)
        {
            Logger.logError("Generator \"" + generator + "\" is not registered, using default generator");
            if(!worldType)
            {
                this.generateOverworld();
            }
            
            else
            {
                this.generateEnd();
            }
        }
    }
    
    /**
     * Draws one of three 16 × 30 patterns into a chunk (columns chunk × 16 to chunk × 16 + 15)
     * with its top at row data + 70. Pattern 0 is a room with torches and a shaft above it. Patterns −1
     * and 1 are side rooms with corridors leading to pattern 0's chunk.
     */
    private static void placeStructure(int data, int pattern, TargetRectangle[][] cells, int chunk)
    {
        try
        {
            // Callers pass data from 0 to 19, so top is 70 to 89. The bounds check on each row
            // skips rows that fall past the grid.
            int top = data + 70;
            
            for(int smx = 0; smx < 16; smx++)
            {
                for(int smy = 0; smy < 30; smy++)
                {
                    if(pattern == 0)
                    {
                        if(smy + top >= 0 && smy + top < worldHeight)
                        {
                            // Pattern 0's room spans columns 3..12 and rows 23..29 of the pattern,
                            // with end-stone walls and air inside. Row 23, the ceiling, has a
                            // two-cell gap at columns 7 and 8.
                            if(smy >= 23 && smy <= 29 && smx >= 3 && smx <= 12)
                            {
                                if(smy == 29 || smx == 12 || smy == 23 || smx == 3)
                                {
                                    // chunk << 4 equals chunk × 16. generateOverworld keeps chunk
                                    // within 0..worldWidth/16 − 1, so the column stays inside the
                                    // grid.
                                    cells[smx + (chunk << 4)][smy + top].coords = Tiles.endStone;
                                }
                                
                                else
                                {
                                    cells[smx + (chunk << 4)][smy + top].coords = Tiles.air;
                                }
                                
                                if(smy == 23 && (smx == 7 || smx == 8))
                                {
                                    cells[smx + (chunk << 4)][smy + top].coords = Tiles.air;
                                }
                                
                                // Row 28 holds torch stands at columns 6 and 9, with torches in
                                // row 27 above them. Columns 7 and 8 in row 28 are air.
                                if(smy == 28)
                                {
                                    if(smx == 6 || smx == 9)
                                    {
                                        cells[smx + (chunk << 4)][smy + top].coords = Tiles.torchStand;
                                    }
                                    
                                    if(smx == 7 || smx == 8)
                                    {
                                        cells[smx + (chunk << 4)][smy + top].coords = Tiles.air;
                                    }
                                }
                                
                                if(smy == 27)
                                {
                                    if(smx == 6 || smx == 9)
                                    {
                                        cells[smx + (chunk << 4)][smy + top].coords = Tiles.torch;
                                    }
                                }
                            }
                            
                            // Above the room, dirt at columns 6 and 9 and air at columns 7 and 8
                            // form a shaft from the ceiling gap up to row 9. Rows 9 and 10 open as
                            // a corridor to the right edge of the chunk between dirt rows 8 and
                            // 11. Rows 16 and 17 open to the left edge between dirt rows 15 and
                            // 18.
                            if(smy >= 18 && smy <= 22 && smx == 6)
                            {
                                cells[smx + (chunk << 4)][smy + top].coords = Tiles.dirt;
                            }
                            
                            if(smy >= 8 && smy <= 15 && smx == 6)
                            {
                                cells[smx + (chunk << 4)][smy + top].coords = Tiles.dirt;
                            }
                            
                            if(smy >= 11 && smy <= 22 && smx == 9)
                            {
                                cells[smx + (chunk << 4)][smy + top].coords = Tiles.dirt;
                            }
                            
                            if(smx >= 9 && smx <= 15 && smy == 11)
                            {
                                cells[smx + (chunk << 4)][smy + top].coords = Tiles.dirt;
                            }
                            
                            if(smx >= 6 && smx <= 15 && smy == 8)
                            {
                                cells[smx + (chunk << 4)][smy + top].coords = Tiles.dirt;
                            }
                            
                            if(smx >= 7 && smx <= 15 && smy == 9)
                            {
                                cells[smx + (chunk << 4)][smy + top].coords = Tiles.air;
                            }
                            
                            if(smx >= 7 && smx <= 15 && smy == 10)
                            {
                                cells[smx + (chunk << 4)][smy + top].coords = Tiles.air;
                            }
                            
                            if(smy >= 9 && smy <= 22 && smx == 7)
                            {
                                cells[smx + (chunk << 4)][smy + top].coords = Tiles.air;
                            }
                            
                            if(smy >= 9 && smy <= 22 && smx == 8)
                            {
                                cells[smx + (chunk << 4)][smy + top].coords = Tiles.air;
                            }
                            
                            if(smx >= 0 && smx <= 6 && smy == 18)
                            {
                                cells[smx + (chunk << 4)][smy + top].coords = Tiles.dirt;
                            }
                            
                            if(smx >= 0 && smx <= 6 && smy == 15)
                            {
                                cells[smx + (chunk << 4)][smy + top].coords = Tiles.dirt;
                            }
                            
                            if(smx >= 0 && smx <= 6 && smy == 17)
                            {
                                cells[smx + (chunk << 4)][smy + top].coords = Tiles.air;
                            }
                            
                            if(smx >= 0 && smx <= 6 && smy == 16)
                            {
                                cells[smx + (chunk << 4)][smy + top].coords = Tiles.air;
                            }
                        }
                    }
                    
                    else if(pattern == -1)
                    {
                        if(smy + top >= 0 && smy + top < worldHeight)
                        {
                            // Pattern −1 sits in the chunk to the left of pattern 0. Its room
                            // spans columns 5..14 and rows 13..20, with a door at column 14, rows
                            // 16 and 17. Column 15 carries the corridor on those rows between dirt
                            // at rows 15 and 18, meeting pattern 0's left corridor.
                            if(smy >= 13 && smy <= 20 && smx >= 5 && smx <= 14)
                            {
                                if(smy == 20 || smx == 14 || smy == 13 || smx == 5)
                                {
                                    cells[smx + (chunk << 4)][smy + top].coords = Tiles.endStone;
                                }
                                
                                else
                                {
                                    cells[smx + (chunk << 4)][smy + top].coords = Tiles.air;
                                }
                                
                                if(smx == 14 && (smy == 17 || smy == 16))
                                {
                                    cells[smx + (chunk << 4)][smy + top].coords = Tiles.air;
                                }
                            }
                            
                            if(smx >= 15 && smx <= 15 && smy == 18)
                            {
                                cells[smx + (chunk << 4)][smy + top].coords = Tiles.dirt;
                            }
                            
                            if(smx >= 15 && smx <= 15 && smy == 15)
                            {
                                cells[smx + (chunk << 4)][smy + top].coords = Tiles.dirt;
                            }
                            
                            if(smx >= 15 && smx <= 15 && smy == 17)
                            {
                                cells[smx + (chunk << 4)][smy + top].coords = Tiles.air;
                            }
                            
                            if(smx >= 15 && smx <= 15 && smy == 16)
                            {
                                cells[smx + (chunk << 4)][smy + top].coords = Tiles.air;
                            }
                            
                            // A rock pile sits on the room floor at column 6, row 19.
                            if(smx == 6 && smy == 19)
                            {
                                cells[smx + (chunk << 4)][smy + top].coords = Tiles.rockPile;
                            }
                        }
                    }
                    
                    else if(pattern == 1)
                    {
                        if(smy + top >= 0 && smy + top < worldHeight)
                        {
                            // Pattern 1 sits in the chunk to the right. Its room spans columns
                            // 4..13 and rows 6..13, with a door at column 4, rows 9 and 10. A
                            // corridor crosses columns 0..3 on those rows, meeting pattern 0's
                            // right corridor.
                            if(smy >= 6 && smy <= 13 && smx >= 4 && smx <= 13)
                            {
                                if(smy == 13 || smx == 13 || smy == 6 || smx == 4)
                                {
                                    cells[smx + (chunk << 4)][smy + top].coords = Tiles.endStone;
                                }
                                
                                else
                                {
                                    cells[smx + (chunk << 4)][smy + top].coords = Tiles.air;
                                }
                                
                                if(smx == 4 && (smy == 10 || smy == 9))
                                {
                                    cells[smx + (chunk << 4)][smy + top].coords = Tiles.air;
                                }
                            }
                            
                            if(smx >= 0 && smx <= 3 && smy == 11)
                            {
                                cells[smx + (chunk << 4)][smy + top].coords = Tiles.dirt;
                            }
                            
                            if(smx >= 0 && smx <= 3 && smy == 8)
                            {
                                cells[smx + (chunk << 4)][smy + top].coords = Tiles.dirt;
                            }
                            
                            if(smx >= 0 && smx <= 3 && smy == 10)
                            {
                                cells[smx + (chunk << 4)][smy + top].coords = Tiles.air;
                            }
                            
                            if(smx >= 0 && smx <= 3 && smy == 9)
                            {
                                cells[smx + (chunk << 4)][smy + top].coords = Tiles.air;
                            }
                        }
                    }
                }
            }
        }
        
        catch(Exception exception)
        {
        }
    }
    
    /**
     * Adds an entity only while fewer than four share its dimension. When it adds one, it
     * dispatches a spawn event with the id and returns true; when the cap is reached, it logs a
     * warning and returns false.
     */
    public final boolean spawnEntity(double x, double y, int w, int h, int[] type, int entityId, boolean underworld)
    {
        if(World.countEntities(underworld) < 4)
        {
            Component.entities.add(new SpawnArea(x, y, w, h, type, entityId, underworld));
            // The event is dispatched after the entity is already in Component.entities.
            EventDispatcher.dispatchEntitySpawn(entityId);
            
            return true;
        }
        
        else
        {
            Logger.logWarning("Server tried to add an entity but the limit of 4 is reached.");
        }
        
        return false;
    }
    
    /**
     * Counts entities whose inUnderworld equals the flag: true counts the end and false the
     * overworld.
     */
    public static int countEntities(boolean underworld)
    {
        int c = 0;
        
        for(int a = 0; a < Component.entities.size(); a++)
        {
            if(underworld == Component.entities.get(a).inUnderworld)
            {
                c++;
            }
        }
        
        return c;
    }
    
    /**
     * Returns the player in the given dimension with the smallest |positionX − pos|, or null when
     * no player is there. On a tie the earlier player in Component.players wins, because the
     * comparison is strict.
     */
    public static Client findNearestPlayer(int pos, boolean underworld)
    {
        int nearestDistance = Integer.MAX_VALUE;
        Client nearestPlayer = null;
        
        for(int a = 0; a < Component.players.size(); a++)
        {
            Client client;
            if((client = Component.players.get(a)).inUnderworld == underworld)
            {
                if(Math.abs(client.positionX - pos) < nearestDistance)
                {
                    nearestDistance = Math.abs(client.positionX - pos);
                    nearestPlayer = client;
                }
            }
        }
        
        return nearestPlayer;
    }
    
    /**
     * Runs three timed passes over both grids without changing any cell itself: water spreads
     * every 200 ms, lava every 2000 ms, and lava touching water turns to stone every 50 ms. Each
     * pass first collects target cells as {dimension, column, row}, with 0 for the overworld and 1
     * for the end. For each one it then fires a fluid-flow event and broadcasts a block message
     * unless a handler returns true. A pass whose interval has not elapsed leaves its list empty
     * and does nothing.
     */
    public final void tick()
    {
        // Water flows down and sideways into air
        try
        {
            // Collecting before announcing keeps the scan reading the grid as it was. A cell next
            // to two sources is listed, and announced, twice.
            List<int[]> spawns = new ArrayList<int[]>();
            
            // The stamp is reset as soon as the pass starts, so the interval is measured from the
            // start of one pass to the start of the next.
            if(System.currentTimeMillis() - World.lastFlowTime > 200.0)
            {
                World.lastFlowTime = System.currentTimeMillis();
                
                for(int a = 0; a < World.worldWidth; a++)
                {
                    for(int b = 0; b < World.worldHeight; b++)
                    {
                        // tick never writes the grid, so water announced here does not spread
                        // further until the grid actually holds it.
                        if(this.overworldCells[a][b].coords == Tiles.water)
                        {
                            try
                            {
                                // Water fills air below and on either side, never above. The
                                // explicit bounds checks keep the edges from throwing.
                                if(b + 1 < World.worldHeight && this.overworldCells[a][b + 1].coords == Tiles.air)
                                {
                                    spawns.add(new int[]{0, a, b + 1});
                                }
                            }
                            
                            catch(Exception exception)
                            {
                            }
                            
                            try
                            {
                                if(a + 1 < World.worldWidth && this.overworldCells[a + 1][b].coords == Tiles.air)
                                {
                                    spawns.add(new int[]{0, a + 1, b});
                                }
                            }
                            
                            catch(Exception exception)
                            {
                            }
                            
                            try
                            {
                                if(a - 1 >= 0 && this.overworldCells[a - 1][b].coords == Tiles.air)
                                {
                                    spawns.add(new int[]{0, a - 1, b});
                                }
                            }
                            
                            catch(Exception exception)
                            {
                            }
                        }
                    }
                }
                
                for(int a = 0; a < World.worldWidth; a++)
                {
                    for(int b = 0; b < World.worldHeight; b++)
                    {
                        if(this.endCells[a][b].coords == Tiles.water)
                        {
                            try
                            {
                                if(b + 1 < World.worldHeight && this.endCells[a][b + 1].coords == Tiles.air)
                                {
                                    spawns.add(new int[]{1, a, b + 1});
                                }
                            }
                            
                            catch(Exception exception)
                            {
                            }
                            
                            try
                            {
                                if(a + 1 < World.worldWidth && this.endCells[a + 1][b].coords == Tiles.air)
                                {
                                    spawns.add(new int[]{1, a + 1, b});
                                }
                            }
                            
                            catch(Exception exception)
                            {
                            }
                            
                            try
                            {
                                if(a - 1 >= 0 && this.endCells[a - 1][b].coords == Tiles.air)
                                {
                                    spawns.add(new int[]{1, a - 1, b});
                                }
                            }
                            
                            catch(Exception exception)
                            {
                            }
                        }
                    }
                }
            }
            
            for(int a = 0; a < spawns.size(); a++)
            {
                int[] spawn;
                if((spawn = spawns.get(a))[0] == 0)
                {
                    // Events take x relative to the centre column and y counted from the bottom,
                    // worldHeight − 1 − row. The broadcast uses the same centred x but the raw
                    // grid row. For example, grid row worldHeight − 1 is y 0 in the event.
                    if(!EventDispatcher.dispatchFluidFlow(spawn[1] - World.worldWidth / 2, World.worldHeight - 1 - spawn[2], false, PlayerManager.getBlockFromData(Tiles.water)))
                    {
                        Component.broadcast("!~~Block~~! " + (spawn[1] - World.worldWidth / 2) + ", " + spawn[2] + ", " + false + ": " + Tiles.toName(Tiles.water));
                    }
                }
                
                else if(spawn[0] == 1)
                {
                    if(!EventDispatcher.dispatchFluidFlow(spawn[1] - World.worldWidth / 2, World.worldHeight - 1 - spawn[2], true, PlayerManager.getBlockFromData(Tiles.water)))
                    {
                        Component.broadcast("!~~Block~~! " + (spawn[1] - World.worldWidth / 2) + ", " + spawn[2] + ", " + true + ": " + Tiles.toName(Tiles.water));
                    }
                }
            }
        }
        
        catch(Exception exception)
        {
        }
        
        // Lava flows down and sideways into air, more slowly
        try
        {
            List<int[]> spawns = new ArrayList<int[]>();
            
            // Same scan as the water pass, with lava as the source and a 2000 ms interval.
            if(System.currentTimeMillis() - World.lastFallTime > 2000.0)
            {
                World.lastFallTime = System.currentTimeMillis();
                
                for(int a = 0; a < World.worldWidth; a++)
                {
                    for(int b = 0; b < World.worldHeight; b++)
                    {
                        if(this.overworldCells[a][b].coords == Tiles.lava)
                        {
                            try
                            {
                                if(b + 1 < World.worldHeight && this.overworldCells[a][b + 1].coords == Tiles.air)
                                {
                                    spawns.add(new int[]{0, a, b + 1});
                                }
                            }
                            
                            catch(Exception exception)
                            {
                            }
                            
                            try
                            {
                                if(a + 1 < World.worldWidth && this.overworldCells[a + 1][b].coords == Tiles.air)
                                {
                                    spawns.add(new int[]{0, a + 1, b});
                                }
                            }
                            
                            catch(Exception exception)
                            {
                            }
                            
                            try
                            {
                                if(a - 1 >= 0 && this.overworldCells[a - 1][b].coords == Tiles.air)
                                {
                                    spawns.add(new int[]{0, a - 1, b});
                                }
                            }
                            
                            catch(Exception exception)
                            {
                            }
                        }
                    }
                }
                
                for(int a = 0; a < World.worldWidth; a++)
                {
                    for(int b = 0; b < World.worldHeight; b++)
                    {
                        if(this.endCells[a][b].coords == Tiles.lava)
                        {
                            try
                            {
                                if(b + 1 < World.worldHeight && this.endCells[a][b + 1].coords == Tiles.air)
                                {
                                    spawns.add(new int[]{1, a, b + 1});
                                }
                            }
                            
                            catch(Exception exception)
                            {
                            }
                            
                            try
                            {
                                if(a + 1 < World.worldWidth && this.endCells[a + 1][b].coords == Tiles.air)
                                {
                                    spawns.add(new int[]{1, a + 1, b});
                                }
                            }
                            
                            catch(Exception exception)
                            {
                            }
                            
                            try
                            {
                                if(a - 1 >= 0 && this.endCells[a - 1][b].coords == Tiles.air)
                                {
                                    spawns.add(new int[]{1, a - 1, b});
                                }
                            }
                            
                            catch(Exception exception)
                            {
                            }
                        }
                    }
                }
            }
            
            for(int a = 0; a < spawns.size(); a++)
            {
                int[] spawn;
                if((spawn = spawns.get(a))[0] == 0)
                {
                    if(!EventDispatcher.dispatchFluidFlow(spawn[1] - World.worldWidth / 2, World.worldHeight - 1 - spawn[2], false, PlayerManager.getBlockFromData(Tiles.lava)))
                    {
                        Component.broadcast("!~~Block~~! " + (spawn[1] - World.worldWidth / 2) + ", " + spawn[2] + ", " + false + ": " + Tiles.toName(Tiles.lava));
                    }
                }
                
                else if(spawn[0] == 1)
                {
                    if(!EventDispatcher.dispatchFluidFlow(spawn[1] - World.worldWidth / 2, World.worldHeight - 1 - spawn[2], true, PlayerManager.getBlockFromData(Tiles.lava)))
                    {
                        Component.broadcast("!~~Block~~! " + (spawn[1] - World.worldWidth / 2) + ", " + spawn[2] + ", " + true + ": " + Tiles.toName(Tiles.lava));
                    }
                }
            }
        }
        
        catch(Exception exception)
        {
        }
        
        // Lava touching water turns into stone
        try
        {
            List<int[]> spawns = new ArrayList<int[]>();
            
            // Each water cell marks lava in all four neighbours, including the one above at b − 1,
            // so lava directly over water also hardens.
            if(System.currentTimeMillis() - World.lastSpreadTime > 50.0)
            {
                World.lastSpreadTime = System.currentTimeMillis();
                
                for(int a = 0; a < World.worldWidth; a++)
                {
                    for(int b = 0; b < World.worldHeight; b++)
                    {
                        if(this.overworldCells[a][b].coords == Tiles.water)
                        {
                            try
                            {
                                if(b + 1 < World.worldHeight && this.overworldCells[a][b + 1].coords == Tiles.lava)
                                {
                                    spawns.add(new int[]{0, a, b + 1});
                                }
                            }
                            
                            catch(Exception exception)
                            {
                            }
                            
                            try
                            {
                                if(b - 1 >= 0 && this.overworldCells[a][b - 1].coords == Tiles.lava)
                                {
                                    spawns.add(new int[]{0, a, b - 1});
                                }
                            }
                            
                            catch(Exception exception)
                            {
                            }
                            
                            try
                            {
                                if(a + 1 < World.worldWidth && this.overworldCells[a + 1][b].coords == Tiles.lava)
                                {
                                    spawns.add(new int[]{0, a + 1, b});
                                }
                            }
                            
                            catch(Exception exception)
                            {
                            }
                            
                            try
                            {
                                if(a - 1 >= 0 && this.overworldCells[a - 1][b].coords == Tiles.lava)
                                {
                                    spawns.add(new int[]{0, a - 1, b});
                                }
                            }
                            
                            catch(Exception exception)
                            {
                            }
                        }
                    }
                }
                
                for(int a = 0; a < World.worldWidth; a++)
                {
                    for(int b = 0; b < World.worldHeight; b++)
                    {
                        if(this.endCells[a][b].coords == Tiles.water)
                        {
                            try
                            {
                                if(b + 1 < World.worldHeight && this.endCells[a][b + 1].coords == Tiles.lava)
                                {
                                    spawns.add(new int[]{1, a, b + 1});
                                }
                            }
                            
                            catch(Exception exception)
                            {
                            }
                            
                            try
                            {
                                if(b - 1 >= 0 && this.endCells[a][b - 1].coords == Tiles.lava)
                                {
                                    spawns.add(new int[]{1, a, b - 1});
                                }
                            }
                            
                            catch(Exception exception)
                            {
                            }
                            
                            try
                            {
                                if(a + 1 < World.worldWidth && this.endCells[a + 1][b].coords == Tiles.lava)
                                {
                                    spawns.add(new int[]{1, a + 1, b});
                                }
                            }
                            
                            catch(Exception exception)
                            {
                            }
                            
                            try
                            {
                                if(a - 1 >= 0 && this.endCells[a - 1][b].coords == Tiles.lava)
                                {
                                    spawns.add(new int[]{1, a - 1, b});
                                }
                            }
                            
                            catch(Exception exception)
                            {
                            }
                        }
                    }
                }
            }
            
            for(int a = 0; a < spawns.size(); a++)
            {
                int[] spawn;
                if((spawn = spawns.get(a))[0] == 0)
                {
                    // Uses the same event and message path as flowing fluids, with stone as the
                    // block.
                    if(!EventDispatcher.dispatchFluidFlow(spawn[1] - World.worldWidth / 2, World.worldHeight - 1 - spawn[2], false, PlayerManager.getBlockFromData(Tiles.stone)))
                    {
                        Component.broadcast("!~~Block~~! " + (spawn[1] - World.worldWidth / 2) + ", " + spawn[2] + ", " + false + ": " + Tiles.toName(Tiles.stone));
                    }
                }
                
                else if(spawn[0] == 1)
                {
                    if(!EventDispatcher.dispatchFluidFlow(spawn[1] - World.worldWidth / 2, World.worldHeight - 1 - spawn[2], true, PlayerManager.getBlockFromData(Tiles.stone)))
                    {
                        Component.broadcast("!~~Block~~! " + (spawn[1] - World.worldWidth / 2) + ", " + spawn[2] + ", " + true + ": " + Tiles.toName(Tiles.stone));
                    }
                }
            }
        }
        
        catch(Exception exception)
        {
        }
    }
    
    /**
     * Reports whether pixel (x, y) lies in a solid tile of the chosen dimension, reading
     * Component.world since the method is static. As side effects, it sets touchedLava on
     * clientIfAny for a lava tile, and sets enteredPortal for a portal tile unless a portal-entry
     * handler returns true. clientIfAny is dereferenced in both of those cases.
     */
    public static boolean isBlockedAt(int x, int y, boolean underworld, Client clientIfAny)
    {
        // Math.floor on a double keeps negative pixels in the right tile: x = −1 gives tile −1,
        // where integer division would give 0.
        int checkTileX = (int) Math.floor((double)x / Tiles.tileSize);
        int checkTileY = (int) Math.floor((double)y / Tiles.tileSize);
        
        if(underworld)
        {
            if(checkTileX >= 0 && checkTileY >= 0 && checkTileX < World.worldWidth && checkTileY < World.worldHeight)
            {
                // The tiles in this list, such as fluids, plants, torches, ladders, signs, doors
                // and portals, can be passed through. Any other tile inside the grid is solid.
                if(Component.world.endCells[checkTileX][checkTileY].coords != Tiles.air && Component.world.endCells[checkTileX][checkTileY].coords != Tiles.water && Component.world.endCells[checkTileX][checkTileY].coords != Tiles.lava && Component.world.endCells[checkTileX][checkTileY].coords != Tiles.sapling && Component.world.endCells[checkTileX][checkTileY].coords != Tiles.torch && Component.world.endCells[checkTileX][checkTileY].coords != Tiles.portal && Component.world.endCells[checkTileX][checkTileY].coords != Tiles.ladder && Component.world.endCells[checkTileX][checkTileY].coords != Tiles.sign && Component.world.endCells[checkTileX][checkTileY].coords != Tiles.door && Component.world.endCells[checkTileX][checkTileY].coords != Tiles.flower && Component.world.endCells[checkTileX][checkTileY].coords != Tiles.tallGrass)
                {
                    return true;
                }
            }
            
            // Tiles 50,000,000 or more from the centre column, on either side, count as solid.
            // Outside the grid's width but within that range, the end has no solid tiles.
            if(checkTileX - World.worldWidth / 2 >= 50000000 || checkTileX - World.worldWidth / 2 < -50000000)
            {
                return true;
            }
            
            // touchedLava is set even though lava is passable; this check is reached only after
            // the solid test found the tile passable.
            if(checkTileX >= 0 && checkTileY >= 0 && checkTileX < World.worldWidth && checkTileY < World.worldHeight && Component.world.endCells[checkTileX][checkTileY].coords == Tiles.lava)
            {
                clientIfAny.touchedLava = true;
            }
            
            if(checkTileX >= 0 && checkTileY >= 0 && checkTileX < World.worldWidth && checkTileY < World.worldHeight && Component.world.endCells[checkTileX][checkTileY].coords == Tiles.portal)
            {
                // Event coordinates use the centred column and the row counted from the bottom, as
                // in tick.
                if(!EventDispatcher.dispatchPortalEntry(clientIfAny.username, checkTileX - World.worldWidth/2, World.worldHeight - 1 - checkTileY, underworld))
                {
                    clientIfAny.enteredPortal = true;
                }
            }
        }
        
        else
        {
            if(checkTileX >= 0 && checkTileY >= 0 && checkTileX < World.worldWidth && checkTileY < World.worldHeight)
            {
                // Same pass-through list as the end grid.
                if(Component.world.overworldCells[checkTileX][checkTileY].coords != Tiles.air && Component.world.overworldCells[checkTileX][checkTileY].coords != Tiles.water && Component.world.overworldCells[checkTileX][checkTileY].coords != Tiles.lava && Component.world.overworldCells[checkTileX][checkTileY].coords != Tiles.sapling && Component.world.overworldCells[checkTileX][checkTileY].coords != Tiles.torch && Component.world.overworldCells[checkTileX][checkTileY].coords != Tiles.portal && Component.world.overworldCells[checkTileX][checkTileY].coords != Tiles.ladder && Component.world.overworldCells[checkTileX][checkTileY].coords != Tiles.sign && Component.world.overworldCells[checkTileX][checkTileY].coords != Tiles.door && Component.world.overworldCells[checkTileX][checkTileY].coords != Tiles.flower && Component.world.overworldCells[checkTileX][checkTileY].coords != Tiles.tallGrass)
                {
                    return true;
                }
            }
            
            // Outside the world's width everything below row 95 is solid
            if(checkTileY >= 0 && checkTileY < World.worldHeight && (checkTileX < 0 || checkTileX >= World.worldWidth) && checkTileY > 95)
            {
                return true;
            }
            
            if(checkTileX - World.worldWidth / 2 >= 50000000 || checkTileX - World.worldWidth / 2 < -50000000)
            {
                return true;
            }
            
            if(checkTileX >= 0 && checkTileY >= 0 && checkTileX < World.worldWidth && checkTileY < World.worldHeight && Component.world.overworldCells[checkTileX][checkTileY].coords == Tiles.lava)
            {
                clientIfAny.touchedLava = true;
            }
            
            if(checkTileX >= 0 && checkTileY >= 0 && checkTileX < World.worldWidth && checkTileY < World.worldHeight && Component.world.overworldCells[checkTileX][checkTileY].coords == Tiles.portal)
            {
                if(!EventDispatcher.dispatchPortalEntry(clientIfAny.username, checkTileX - World.worldWidth/2, World.worldHeight - 1 - checkTileY, underworld))
                {
                    clientIfAny.enteredPortal = true;
                }
            }
        }
        
        // Reached for passable tiles, including lava and portals once their flags are set, and for
        // out-of-grid positions that none of the rules above made solid.
        return false;
    }
}
