/*
 * Handles /pdb, accepting one or two arguments where the first picks between reloading the
 * configuration and showing the plugin and server versions; anything else prints usage. Every
 * reply goes through sendMessage, which parses the template with MiniMessage and puts the shared
 * plugin prefix in front.
 */
package io.github.eldeno.playerdatabridge.command;

import io.github.eldeno.playerdatabridge.PlayerDataBridge;
import io.github.eldeno.playerdatabridge.config.Settings;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class Commandpdb implements CommandExecutor {

    private final PlayerDataBridge plugin;

    public Commandpdb(PlayerDataBridge plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A second argument is allowed but never read; zero or three or more arguments print
        // usage.
        if (args.length == 0 || args.length > 2) {
            sendUsage(sender);
            return true;
        }

        // Lower-casing lets "RELOAD" or "Rl" match the same cases.
        switch (args[0].toLowerCase()) {
            case "reload", "rl" -> {
                // Same order as onEnable, and the reply is read after Settings.load, so an edited
                // reload message already shows in this reply.
                plugin.saveDefaultConfig();
                plugin.reloadConfig();
                Settings.load(plugin.getConfig());
                sendMessage(sender, Settings.messageReloadConfig());
                return true;
            }
            case "version", "ver" -> {
                // The two placeholders fill the <version> and <server_version> tags in the
                // configured template.
                sendMessage(
                        sender,
                        Settings.messageCheckVersion(),
                        Placeholder.parsed("version", plugin.getPluginMeta().getVersion()),
                        Placeholder.parsed("server_version", plugin.getServer().getMinecraftVersion()));
                return true;
            }
            default -> {
                sendUsage(sender);
                // Returning true even here stops Bukkit from also printing the usage text from the
                // plugin description.
                return true;
            }
        }
    }

    private void sendUsage(CommandSender sender) {
        sendMessage(sender, "<gray>/pdb reload</gray>");
        sendMessage(sender, "<gray>/pdb version</gray>");
    }

    private void sendMessage(CommandSender sender, String rawTemplate, TagResolver... resolvers) {
        Component parsedBody = Settings.MINI_MESSAGE.deserialize(rawTemplate, resolvers);
        sender.sendMessage(Settings.PREFIX.append(parsedBody));
    }
}
