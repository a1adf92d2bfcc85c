// Stand-in for the Paper server API: the host (host.ConsoleHost) is the server.
package org.bukkit;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    /** Online players by name. */
    protected final Map<String, Player> players = new ConcurrentHashMap<>();

    public BukkitScheduler getScheduler() { return scheduler; }

    public PluginManager getPluginManager() { return pluginManager; }

    public Collection<Player> getOnlinePlayers() { return players.values(); }

    public String getMinecraftVersion() { return "1.21.4"; }
}
