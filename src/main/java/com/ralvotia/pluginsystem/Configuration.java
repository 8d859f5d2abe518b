package com.ralvotia.pluginsystem;

import com.ralvotia.cube2d.server.Component;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This class allows for plugins to save configuration properties.
 * 
 */
public class Configuration {
	/**
	 * File base name for this configuration; characters illegal in file names are stripped before
	 * use.
	 */
	private String name;
	private PluginJava plugin;
	
	/**
	 * Values set at runtime or read from the file; these take priority over dataDefault on lookup.
	 */
	private Map<String, String> data;
	/**
	 * Values parsed from the plugin's bundled default configuration, used when data has no entry.
	 */
	private Map<String, String> dataDefault;
	/**
	 * Default file lines kept verbatim, including comments, so saveDefault can copy them
	 * unchanged.
	 */
	private ArrayList<String> rawDefault;
	
	private File location;
	
	protected Configuration(String name, PluginJava plugin){
		this.name = name;
		this.plugin = plugin;
		
		this.data = new HashMap<String, String>();
		this.dataDefault = new HashMap<String, String>();
		
		this.location = Component.pluginManager.getPluginFile(plugin);
		
		// Loading in the constructor means creating a Configuration for an unloaded plugin throws
		// at once.
		load(true);
	}
	
	private void load(boolean loadDefault){
		if(this.location == null || !Component.pluginManager.isPluginLoaded(this.plugin)){
			throw new IllegalStateException("Cannot read configuration as plugin is disabled or not loaded");
		}
		
		if(loadDefault){
			// A null result leaves rawDefault null, which later makes saveDefault throw.
			this.rawDefault = Component.pluginManager.readPluginTextFile(this.name, this.plugin);
			
			if(this.rawDefault != null){
				try{
					for(String line : this.rawDefault){
						if(!line.startsWith("#")){
							if(line.contains("=")){
								// Split at the first '=' only, so values may themselves contain
								// '=', e.g. "a=b=c" gives key "a" and value "b=c".
								String[] data = line.split("=", 2);
								
								String key = data[0].trim();
								String value = data[1].trim();
								
								this.dataDefault.put(key, value);
							}
						}
					}
				}catch(Exception e){
					throw new IllegalStateException("Cannot read default configuration file", e);
				}
			}
		}
		
		// Reserved characters are removed from the name, so "my/config" and "myconfig" map to the
		// same file.
		File file = new File(this.location.getPath() + File.separator + this.name.replaceAll("[\\\\/:*?\"<>|]", "") + ".txt");
		
		if(file.exists()){
			try(BufferedReader reader = new BufferedReader(new FileReader(file))){
			
				String line;
				
				while((line = reader.readLine()) != null){
					if(!line.startsWith("#")){
						// Blank lines are skipped here; a line without '=' is ignored rather than
						// treated as an error.
						if(!line.isEmpty()){
							if(line.contains("=")){
								String[] data = line.split("=", 2);
								
								String key = data[0].trim();
								String value = data[1].trim();
								
								this.data.put(key, value);
							}
						}
					}
				}
			}catch(Exception e){
				throw new IllegalStateException("Cannot read configuration file", e);
			}
		}
	}
	
	/**
	 * This method writes the default configuration to the file if the file does not exist yet.
	 */
	public void saveDefault(){
		if(this.location == null || !Component.pluginManager.isPluginLoaded(this.plugin)){
			throw new IllegalStateException("Cannot save default configuration as plugin is disabled or not loaded");
		}
		
		if(this.rawDefault == null){
			throw new IllegalStateException("Cannot save default configuration as it does not exist or could not be read");
		}
		
		if(!this.location.exists()){
			// mkdir creates only the last directory, so this needs the parent folder to exist
			// already.
			this.location.mkdir();
		}
		
		File file = new File(this.location.getPath() + File.separator + this.name.replaceAll("[\\\\/:*?\"<>|]", "") + ".txt");
		
		// An existing file is never overwritten, so user edits survive repeated calls.
		if(!file.exists()){
			try(BufferedWriter writer = new BufferedWriter(new FileWriter(file))){
				
				for(String line : this.rawDefault){
					writer.write(line);
					writer.newLine();
				}
			}catch(Exception e){
				throw new IllegalStateException("Cannot default save configuration file", e);
			}
		}
	}
	
	/**
	 * This method writes the default and current data maps to the file.
	 */
	public void save(){
		if(this.location == null || !Component.pluginManager.isPluginLoaded(this.plugin)){
			throw new IllegalStateException("Cannot save configuration as plugin is disabled or not loaded");
		}
		
		if(!this.location.exists()){
			this.location.mkdir();
		}
		
		File file = new File(this.location.getPath() + File.separator + this.name.replaceAll("[\\\\/:*?\"<>|]", "") + ".txt");
		
		try(BufferedWriter writer = new BufferedWriter(new FileWriter(file))){
		
			Map<String, String> map = new HashMap<String, String>();
			
			// Defaults go in first and current data second, so current values override defaults on
			// the same key.
			map.putAll(this.dataDefault);
			map.putAll(this.data);
			
			// HashMap order is unspecified, so the saved file's line order can change between
			// saves, and comments are lost.
			for(Map.Entry<String, String> entry : map.entrySet()){
				writer.write(entry.getKey() + "=" + entry.getValue());
				writer.newLine();
			}
		}catch(Exception e){
			throw new IllegalStateException("Cannot save configuration file", e);
		}
	}
	
	/**
	 * This method clears the data map, and rereads the file.
	 */
	public void reload(){
		// Clearing first drops keys removed from the file; defaults are kept because load is told
		// not to reread them.
		this.data.clear();
		
		load(false);
	}
	
	/**
	 * Sets the specified key to be set to the specified value.
	 * 
	 * @param key The key to be used.
	 * @param value The value to store.
	 */
	public void set(String key, String value){
		if(key == null){
			throw new IllegalArgumentException("key cannot be null");
		}
		
		if(value != null){
			// Any '=' is stripped from the key because the file format uses the first '=' as the
			// separator.
			this.data.put(key.replaceAll("=", ""), value);
		}else{
			// A null value removes only the runtime entry, so a default for the key still shows
			// through afterwards.
			this.data.remove(key.replaceAll("=", ""));
		}
		
		// Each set rewrites the whole file, so bulk changes cost one file write per key.
		save();
	}
	
	/**
	 * Sets the specified key to be set to the specified value.
	 * 
	 * @param key The key to be used.
	 * @param value The value to store.
	 */
	public void set(String key, boolean value){
		if(key == null){
			throw new IllegalArgumentException("key cannot be null");
		}
		
		this.data.put(key.replaceAll("=", ""), String.valueOf(value));

		save();
	}
	
	/**
	 * Sets the specified key to be set to the specified value.
	 * 
	 * @param key The key to be used.
	 * @param value The value to store.
	 */
	public void set(String key, int value){
		if(key == null){
			throw new IllegalArgumentException("key cannot be null");
		}
		
		this.data.put(key.replaceAll("=", ""), String.valueOf(value));

		save();
	}
	
	/**
	 * Sets the specified key to be set to the specified value.
	 * 
	 * @param key The key to be used.
	 * @param value The value to store.
	 */
	public void set(String key, long value){
		if(key == null){
			throw new IllegalArgumentException("key cannot be null");
		}
		
		this.data.put(key.replaceAll("=", ""), String.valueOf(value));

		save();
	}
	
	/**
	 * Sets the specified key to be set to the specified value.
	 * 
	 * @param key The key to be used.
	 * @param value The value to store.
	 */
	public void set(String key, float value){
		if(key == null){
			throw new IllegalArgumentException("key cannot be null");
		}
		
		this.data.put(key.replaceAll("=", ""), String.valueOf(value));

		save();
	}
	
	/**
	 * Sets the specified key to be set to the specified value.
	 * 
	 * @param key The key to be used.
	 * @param value The value to store.
	 */
	public void set(String key, double value){
		if(key == null){
			throw new IllegalArgumentException("key cannot be null");
		}
		
		this.data.put(key.replaceAll("=", ""), String.valueOf(value));

		save();
	}
	
	private String getOrDefault(String key){
		String data = this.data.get(key);
		
		if(data != null){
			return data;
		}else{
			// Falls back to the default only when no runtime value exists; null means neither has
			// the key.
			return this.dataDefault.get(key);
		}
	}
	
	/**
	 * Gets the value stored for the specified key.
	 * 
	 * @param key The key to get a value for.
	 * @return The value stored by the key, or null if the key does not exist.
	 */
	public String getString(String key){
		if(key == null){
			throw new IllegalArgumentException("key cannot be null");
		}
		
		return this.getOrDefault(key.replaceAll("=", ""));

	}
	
	/**
	 * Gets the value stored for the specified key.
	 * 
	 * @param key The key to get a value for.
	 * @return The value stored by the key, or false if the key does not exist.
	 */
	public boolean getBoolean(String key){
		if(key == null){
			throw new IllegalArgumentException("key cannot be null");
		}
		
		String value = this.getOrDefault(key.replaceAll("=", ""));

		if(value != null){
			// Any text other than "true" ignoring case parses as false.
			return Boolean.parseBoolean(value);
		}
		
		return false;
	}
	
	/**
	 * Gets the value stored for the specified key.
	 * 
	 * @param key The key to get a value for.
	 * @return The value stored by the key, or 0 if the key does not exist or a NumberFormatException occurs.
	 */
	public int getInteger(String key){
		if(key == null){
			throw new IllegalArgumentException("key cannot be null");
		}
		
		String value = this.getOrDefault(key.replaceAll("=", ""));

		if(value != null){
			try{
				return Integer.parseInt(value);
			}catch(NumberFormatException e){
				
			}
		}
		
		return 0;
	}
	
	/**
	 * Gets the value stored for the specified key.
	 * 
	 * @param key The key to get a value for.
	 * @return The value stored by the key, or 0 if the key does not exist or a NumberFormatException occurs.
	 */
	public long getLong(String key){
		if(key == null){
			throw new IllegalArgumentException("key cannot be null");
		}
		
		String value = this.getOrDefault(key.replaceAll("=", ""));

		if(value != null){
			try{
				return Long.parseLong(value);
			}catch(NumberFormatException e){
				
			}
		}
		
		return 0;
	}
	
	/**
	 * Gets the value stored for the specified key.
	 * 
	 * @param key The key to get a value for.
	 * @return The value stored by the key, or 0 if the key does not exist or a NumberFormatException occurs.
	 */
	public float getFloat(String key){
		if(key == null){
			throw new IllegalArgumentException("key cannot be null");
		}
		
		String value = this.getOrDefault(key.replaceAll("=", ""));

		if(value != null){
			try{
				return Float.parseFloat(value);
			}catch(NumberFormatException e){
				
			}
		}
		
		return 0;
	}
	
	/**
	 * Gets the value stored for the specified key.
	 * 
	 * @param key The key to get a value for.
	 * @return The value stored by the key, or 0 if the key does not exist or a NumberFormatException occurs.
	 */
	public double getDouble(String key){
		if(key == null){
			throw new IllegalArgumentException("key cannot be null");
		}
		
		String value = this.getOrDefault(key.replaceAll("=", ""));
		
		if(value != null){
			try{
				return Double.parseDouble(value);
			}catch(NumberFormatException e){
				
			}
		}

		return 0;
	}
	
	/**
	 * Lists all the keys accessed by this configuration.
	 * 
	 * @return All the keys accessed by this configuration.
	 */
	public String[] getKeys(){
		Map<String, String> map = new HashMap<String, String>();
		
		map.putAll(this.dataDefault);
		map.putAll(this.data);
		
		// Array is sized from the merged map, so a key present in both defaults and data appears
		// once.
		String[] keys = new String[map.entrySet().size()];
		
		int i = 0;
		
		for(Map.Entry<String, String> entry : map.entrySet()){
			keys[i++] = entry.getKey();
		}
		
		return keys;
	}
	
	/**
	 * Checks that a value has been configured for the specified key.
	 * 
	 * @param key The key to check if configured.
	 * @return True if the key exists, false otherwise.
	 */
	public boolean isSet(String key){
		if(key == null){
			throw new IllegalArgumentException("key cannot be null");
		}
		
		Map<String, String> map = new HashMap<String, String>();
		
		map.putAll(this.dataDefault);
		map.putAll(this.data);
		
		// Counts a key as set if only its default exists, matching what the getters would return.
		if(map.get(key.replaceAll("=", "")) != null){
			return true;
		}else{
			return false;
		}
	}
}
