/*
 * Carries a player's saved state from the database onto the server and back. On the async
 * pre-login event it loads the record and refuses the login if loading failed; otherwise it stores
 * any found data in the cache under the player's UUID. On join it takes that cached data and
 * applies each enabled module. On quit it snapshots the player and hands the snapshot to the
 * repository for an async save.
 */
package io.github.eldeno.playerdatabridge.listener;

import io.github.eldeno.playerdatabridge.cache.PlayerDataCache;
import io.github.eldeno.playerdatabridge.config.Settings;
import io.github.eldeno.playerdatabridge.database.PlayerDataRepository;
import io.github.eldeno.playerdatabridge.model.LoadResult;
import io.github.eldeno.playerdatabridge.model.PlayerData;
import io.github.eldeno.playerdatabridge.util.Serializer;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public class PlayerConnectionListener implements Listener {

    private final PlayerDataCache cache;
    private final PlayerDataRepository repository;

    public PlayerConnectionListener(PlayerDataCache cache, PlayerDataRepository repository) {
        this.cache = cache;
        this.repository = repository;
    }

    @EventHandler
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        UUID uuid = event.getUniqueId();
        // This runs on the async pre-login thread, so a blocking database read here does not stall
        // the main server thread.
        LoadResult result = repository.load(uuid);

        if (result.failed()) {
            // KICK_OTHER refuses the login with the configured message, parsed by MiniMessage, so
            // the player cannot join without their saved state.
            event.disallow(
                    AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                    Settings.MINI_MESSAGE.deserialize(Settings.messageKickError())
            );
            return;
        }

        PlayerData data = result.data();
        // A successful load that holds no data caches nothing, so onJoin finds no entry and leaves
        // the player's server state untouched.
        if (data == null) return;

        cache.put(uuid, data);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        PlayerData data = cache.take(player.getUniqueId());
        // With no cached entry, nothing is restored and the restore sound is not played.
        if (data == null) return;

        // Inventory
        if (Settings.moduleInventory() && data.inventory() != null) {
            ItemStack[] inv = ItemStack.deserializeItemsFromBytes(data.inventory());
            player.getInventory().setContents(inv);
        }

        // Ender Chest
        if (Settings.moduleEnderChest() && data.enderChest() != null) {
            ItemStack[] ec = ItemStack.deserializeItemsFromBytes(data.enderChest());
            player.getEnderChest().setContents(ec);
        }

        // Potion Effects
        if (Settings.modulePotionEffects()) {
            // Clearing first ensures that only the saved effects remain, rather than being added
            // on top of effects the player already has.
            player.clearActivePotionEffects();
            // effects() is not null-checked, so it must be non-null whenever the potion module is
            // enabled.
            for (PotionEffect effect : data.effects()) {
                player.addPotionEffect(effect);
            }
        }

        // Health & Food
        if (Settings.moduleHealthFood()) {
            // setHealth rejects values outside zero to the player's max health, which effects may raise.
            if (data.health() != null) player.setHealth(data.health());
            if (data.absorption() != null) player.setAbsorptionAmount(data.absorption());
            if (data.foodLevel() != null) player.setFoodLevel(data.foodLevel());
            if (data.saturation() != null) player.setSaturation(data.saturation());
        }

        // Experience
        if (Settings.moduleExperience() && data.experience() != null) {
            player.setExperienceLevelAndProgress(data.experience());
        }

        // Fire ticks
        if (Settings.moduleFireTicks() && data.fireTicks() != null) {
            player.setFireTicks(data.fireTicks());
        }

        // GameMode
        if (Settings.moduleGameMode() && data.gameMode() != null) {
            // valueOf throws if the stored string is not an exact GameMode constant name such as
            // SURVIVAL.
            player.setGameMode(GameMode.valueOf(data.gameMode()));
        }

        // Play restore sound
        player.playSound(player.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_RESONATE, 1.5f, 1.8f);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // The snapshot is taken here, while the player object is still present; only the write
        // itself is asynchronous.
        repository.saveAsync(player.getUniqueId(), Serializer.snapshot(player));
    }

}
