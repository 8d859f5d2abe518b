package com.ralvotia.pluginsystem.events;

/* This event does not have any data, but is just a trigger for code to run once the server finishes loading.
 */
public class ServerLoadEvent {
}
