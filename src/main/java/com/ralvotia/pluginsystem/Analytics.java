package com.ralvotia.pluginsystem;

import com.ralvotia.cube2d.server.Component;
import com.ralvotia.cube2d.server.PlayerManager;

/**
 * This class helps plugins request and manage analytics.
 * 
 */
public class Analytics {
	/**
	 * Private constructor: every member is static, so this class is never instantiated.
	 */
	private Analytics(){
		
	}
	/**
	 * Gets how many times players have joined the server.
	 * 
	 * @return How many times players have joined the server.
	 */
	public static int getJoinCount(){
		// Reads the shared counter directly, so the value reflects any change made elsewhere on
		// the server since the last save.
		return Component.joinCount;
	}
	
	/**
	 * Sets how many times players have joined the server.
	 * 
	 * @param joinCount How many times players have joined the server.
	 */
	public static void setJoinCount(int joinCount){
		// The new value replaces the total outright; callers wanting to count a join must read,
		// add and write themselves.
		Component.joinCount = joinCount;
		
		// Every setter persists immediately, so frequent calls each trigger a full analytics save.
		Component.saveAnalytics();
	}
	
	/**
	 * Lists the count of unique players.
	 * 
	 * @return The count of unique players.
	 */
	public static int getUniqueCount(){
		return PlayerManager.countSavedPlayers();
	}
	
	/**
	 * Gets how long the server has ran overall.
	 * 
	 * @return How long the server has ran overall.
	 */
	public static double getPlayTime(){
		return Component.playTime;
	}
	
	/**
	 * Sets how long the server has ran overall.
	 * 
	 * @param playTime How long the server has ran overall.
	 */
	public static void setPlayTime(double playTime){
		Component.playTime = playTime;
		
		Component.saveAnalytics();
	}
	
	/**
	 * Gets the value of the join count chart at the given time.
	 * 
	 * @param time The time of the chart's property to be queried.
	 * @return The value of the join count chart at the given time.
	 */
	public static int getJoinChartValue(long time){
		// Chart entries are keyed by whole days since the epoch
		int day = (int) (time / 86400000);
		
		// Linear scan over all stored days; the first entry whose day matches wins, so duplicate
		// days are never read past the first.
		for(int i = 0; i < Component.joinChart.size(); i++){
			if(Component.joinChart.get(i)[0] == day){
				return Component.joinChart.get(i)[1];
			}
		}
		
		// A day with no entry reads as zero rather than failing.
		return 0;
	}
	
	/**
	 * Sets the value of the join count chart at the given time.
	 * 
	 * @param time The time of the chart's property to be set.
	 * @param joinCount The amount of times players have joined at this time.
	 */
	public static void setJoinChartValue(long time, int joinCount){
		// Milliseconds divided by 86400000 gives whole days since the epoch, e.g. 172800000 ms is
		// day 2; negative times round toward zero.
		int day = (int) (time / 86400000);
		boolean set = false;
		
		for(int i = 0; i < Component.joinChart.size(); i++){
			if(Component.joinChart.get(i)[0] == day){
				// The entry array is changed in place, so the list keeps its order and size.
				Component.joinChart.get(i)[1] = joinCount;
				
				set = true;
				
				break;
			}
		}
		
		// Only when no entry matched is a new day appended, which keeps at most one entry per day
		// through this method.
		if(!set){
			int[] newEntry = new int[2];
			newEntry[0] = day;
			newEntry[1] = joinCount;
			
			Component.joinChart.add(newEntry);
		}
		
		Component.saveAnalytics();
	}
	
	/**
	 * Adds to the value of the join count chart at the given time.
	 * 
	 * @param time The time of the chart's property to add to.
	 * @param joinCount The amount of times players have joined at this time.
	 */
	public static void addJoinChartValue(long time, int joinCount){
		int day = (int) (time / 86400000);
		boolean set = false;
		
		for(int i = 0; i < Component.joinChart.size(); i++){
			if(Component.joinChart.get(i)[0] == day){
				// Adds to the existing count; a negative joinCount lowers it and large sums can
				// overflow the int.
				Component.joinChart.get(i)[1] += joinCount;
				
				set = true;
				
				break;
			}
		}
		
		if(!set){
			int[] newEntry = new int[2];
			newEntry[0] = day;
			// With no existing entry the added amount becomes the starting value, as if the day
			// had been zero.
			newEntry[1] = joinCount;
			
			Component.joinChart.add(newEntry);
		}
		
		Component.saveAnalytics();
	}
	
	/**
	 * Gets the value of the unique count chart at the given time.
	 * 
	 * @param time The time of the chart's property to be queried.
	 * @return The value of the unique count chart at the given time.
	 */
	public static int getUniqueChartValue(long time){
		// Chart entries are keyed by whole days since the epoch
		int day = (int) (time / 86400000);
		
		for(int i = 0; i < Component.uniqueChart.size(); i++){
			if(Component.uniqueChart.get(i)[0] == day){
				return Component.uniqueChart.get(i)[1];
			}
		}
		
		return 0;
	}
	
	/**
	 * Sets the value of the unique count chart at the given time.
	 * 
	 * @param time The time of the chart's property to be set.
	 * @param joinCount The amount of unique joins at this time.
	 */
	public static void setUniqueChartValue(long time, int joinCount){
		int day = (int) (time / 86400000);
		boolean set = false;
		
		for(int i = 0; i < Component.uniqueChart.size(); i++){
			if(Component.uniqueChart.get(i)[0] == day){
				// Same day keying and in-place update as the join chart, but on the separate
				// unique list.
				Component.uniqueChart.get(i)[1] = joinCount;
				
				set = true;
				
				break;
			}
		}
		
		if(!set){
			int[] newEntry = new int[2];
			newEntry[0] = day;
			newEntry[1] = joinCount;
			
			Component.uniqueChart.add(newEntry);
		}
		
		Component.saveAnalytics();
	}
	
	/**
	 * Adds to the value of the unique count chart at the given time.
	 * 
	 * @param time The time of the chart's property to add to.
	 * @param joinCount The amount of unique joins to add at this time.
	 */
	public static void addUniqueChartValue(long time, int joinCount){
		int day = (int) (time / 86400000);
		boolean set = false;
		
		for(int i = 0; i < Component.uniqueChart.size(); i++){
			if(Component.uniqueChart.get(i)[0] == day){
				// Accumulates onto the unique count for that day; the day must already be computed
				// the same way as the getter.
				Component.uniqueChart.get(i)[1] += joinCount;
				
				set = true;
				
				break;
			}
		}
		
		if(!set){
			int[] newEntry = new int[2];
			newEntry[0] = day;
			newEntry[1] = joinCount;
			
			Component.uniqueChart.add(newEntry);
		}
		
		Component.saveAnalytics();
	}
}
