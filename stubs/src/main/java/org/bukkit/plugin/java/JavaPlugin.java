// Stand-in for the Paper server API: what the host hands a plug-in, and what the plug-in asks of it.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import net.kyori.adventure.text.logger.slf4j.ComponentLogger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {

    private final Map<String, PluginCommand> commands = new HashMap<>();
    private Server server;
    private PluginMeta meta;
    private File configFile;
    private FileConfiguration config;
    private ComponentLogger logger;
    private boolean enabled;

    /** The host's part of loading: the server, plugin.yml's values and the data folder. */
    public final void init(Server server, PluginMeta meta, File dataFolder) {
        this.server = server;
        this.meta = meta;
        configFile = new File(dataFolder, "config.yml");
        logger = ComponentLogger.logger(meta.getName());
        meta.getCommands().forEach(name -> commands.put(name, new PluginCommand()));
    }

    public void onEnable() {}

    public void onDisable() {}

    public final boolean isEnabled() { return enabled; }

    /** Calls onEnable or onDisable when the state changes. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    /** Writes the bundled config.yml into the data folder, only when it is missing there. */
    public void saveDefaultConfig() {
        if (configFile.exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.createDirectories(configFile.getParentFile().toPath());
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void reloadConfig() {
        try (Reader reader = Files.newBufferedReader(configFile.toPath())) {
            config = new FileConfiguration(new Yaml().load(reader));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() { return config; }

    /** Null for a name that plugin.yml does not declare. */
    public PluginCommand getCommand(String name) { return commands.get(name); }

    public PluginMeta getPluginMeta() { return meta; }

    public ComponentLogger getComponentLogger() { return logger; }

    public Server getServer() { return server; }
}
