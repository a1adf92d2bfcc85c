// Stand-in for the Paper server API.
package org.bukkit.event;

public interface Listener {}
