/*
 * Declares one hook per server event, each taking that event's own object type, for plugins to
 * implement. Every hook has an empty default body, so an implementing class overrides only the
 * events it cares about and all others do nothing. The interface holds no state and calls nothing
 * itself.
 */
package com.ralvotia.pluginsystem;

import com.ralvotia.pluginsystem.events.BlockBreakEvent;
import com.ralvotia.pluginsystem.events.BlockInteractEvent;
import com.ralvotia.pluginsystem.events.BlockPlaceEvent;
import com.ralvotia.pluginsystem.events.BroadcastEvent;
import com.ralvotia.pluginsystem.events.ChatEvent;
import com.ralvotia.pluginsystem.events.CorruptionActivateEvent;
import com.ralvotia.pluginsystem.events.DimensionChangeEvent;
import com.ralvotia.pluginsystem.events.DynamiteExplodeEvent;
import com.ralvotia.pluginsystem.events.EntityDamageEvent;
import com.ralvotia.pluginsystem.events.EntityDeathEvent;
import com.ralvotia.pluginsystem.events.EntityHealEvent;
import com.ralvotia.pluginsystem.events.EntityMoveEvent;
import com.ralvotia.pluginsystem.events.EntitySpawnEvent;
import com.ralvotia.pluginsystem.events.EntityTeleportEvent;
import com.ralvotia.pluginsystem.events.FluidFlowEvent;
import com.ralvotia.pluginsystem.events.JoinEvent;
import com.ralvotia.pluginsystem.events.LeaveEvent;
import com.ralvotia.pluginsystem.events.LoginEvent;
import com.ralvotia.pluginsystem.events.PlayerDamageEvent;
import com.ralvotia.pluginsystem.events.PlayerDeathEvent;
import com.ralvotia.pluginsystem.events.PlayerHealEvent;
import com.ralvotia.pluginsystem.events.PlayerMoveEvent;
import com.ralvotia.pluginsystem.events.PlayerTeleportEvent;
import com.ralvotia.pluginsystem.events.PortalEntryEvent;
import com.ralvotia.pluginsystem.events.PreJoinEvent;
import com.ralvotia.pluginsystem.events.ServerLoadEvent;
import com.ralvotia.pluginsystem.events.SignEditEvent;
import com.ralvotia.pluginsystem.events.StrengthChangeEvent;
import com.ralvotia.pluginsystem.events.WeatherChangeEvent;

/**
 * This interface must be implemented in order to listen on events.
 * 
 */
public interface EventsListener {
	/**
	 * The block hooks each take their own event type, so a listener that handles both breaking and
	 * placing must override onBlockBreak and onBlockPlace separately.
	 */
	default void onBlockBreak(BlockBreakEvent event){
		
	}
	
	default void onBlockPlace(BlockPlaceEvent event){
		
	}
	
	default void onBlockInteract(BlockInteractEvent event){
		
	}
	
	default void onSignEdit(SignEditEvent event){
		
	}
	
	default void onDynamiteExplode(DynamiteExplodeEvent event){
		
	}
	
	default void onCorruptionActivate(CorruptionActivateEvent event){
		
	}
	
	default void onFluidFlow(FluidFlowEvent event){
		
	}
	
	/**
	 * The entity hooks are distinct from the player hooks further down, for example onEntityDamage
	 * versus onPlayerDamage. Overriding one pair member does not handle the other, so a listener
	 * wanting both must override each.
	 */
	default void onEntitySpawn(EntitySpawnEvent event){
		
	}
	
	default void onEntityHeal(EntityHealEvent event){
		
	}
	
	default void onEntityDamage(EntityDamageEvent event){
		
	}
	
	default void onEntityDeath(EntityDeathEvent event){
		
	}
	
	default void onEntityMove(EntityMoveEvent event){
		
	}
	
	default void onEntityTeleport(EntityTeleportEvent event){
		
	}
	
	default void onPlayerHeal(PlayerHealEvent event){
		
	}
	
	default void onPlayerDamage(PlayerDamageEvent event){
		
	}
	
	default void onPlayerDeath(PlayerDeathEvent event){
		
	}
	
	default void onPlayerMove(PlayerMoveEvent event){
		
	}
	
	default void onPlayerTeleport(PlayerTeleportEvent event){
		
	}
	
	/**
	 * Strength changes have only this hook and no entity counterpart.
	 */
	default void onStrengthChange(StrengthChangeEvent event){
		
	}
	
	default void onPortalEntry(PortalEntryEvent event){
		
	}
	
	default void onDimensionChange(DimensionChangeEvent event){
		
	}
	
	default void onWeatherChange(WeatherChangeEvent event){
		
	}
	
	/**
	 * onPreJoin, onJoin and onLogin are three separate hooks with separate event types. Overriding
	 * one leaves the other two as empty defaults.
	 */
	default void onPreJoin(PreJoinEvent event){
		
	}
	
	default void onJoin(JoinEvent event){
		
	}
	
	default void onLogin(LoginEvent event){
		
	}
	
	default void onLeave(LeaveEvent event){
		
	}
	
	default void onChat(ChatEvent event){
		
	}
	
	default void onBroadcast(BroadcastEvent event){
		
	}
	
	/**
	 * Like every hook here, this does nothing unless the implementing class overrides it.
	 */
	default void onServerLoad(ServerLoadEvent event){
		
	}
}
