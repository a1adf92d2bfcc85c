/*
 * Turns an online player's state into a PlayerData record, and turns that record into JSON text
 * and back, using one shared Gson instance. snapshot reads the player. serialize writes the record
 * through GSON. deserialize reads the record back through the same adapters and puts an empty list
 * where the effects are missing. Two custom adapter pairs shape the JSON: byte arrays, which is
 * how the inventories come out of snapshot, and potion effects, which become flat objects.
 */
package io.github.eldeno.playerdatabridge.util;

import io.github.eldeno.playerdatabridge.model.PlayerData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * PlayerData from a player, and to JSON and back: byte arrays as Base64, null fields left out.
 */
public final class Serializer {

    /**
     * Each of the two types is registered twice, once with a JsonSerializer for writing and once
     * with a JsonDeserializer for reading. Without the byte[] pair, Gson would write the item
     * bytes as a JSON array of numbers instead of one Base64 string.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(byte[].class, (JsonSerializer<byte[]>) (bytes, type, context) ->
                    new JsonPrimitive(Base64.getEncoder().encodeToString(bytes)))
            .registerTypeAdapter(byte[].class, (JsonDeserializer<byte[]>) (json, type, context) ->
                    Base64.getDecoder().decode(json.getAsString()))
            .registerTypeAdapter(PotionEffect.class, (JsonSerializer<PotionEffect>) (effect, type, context) -> {
                // An effect becomes a flat object of six properties. The type is stored by its
                // name, which the deserializer below turns back with PotionEffectType.getByName.
                JsonObject json = new JsonObject();
                json.addProperty("type", effect.getType().getName());
                json.addProperty("duration", effect.getDuration());
                json.addProperty("amplifier", effect.getAmplifier());
                json.addProperty("ambient", effect.isAmbient());
                json.addProperty("particles", effect.hasParticles());
                json.addProperty("icon", effect.hasIcon());
                return json;
            })
            .registerTypeAdapter(PotionEffect.class, (JsonDeserializer<PotionEffect>) (element, type, context) -> {
                JsonObject json = element.getAsJsonObject();
                // All six keys must be present: for an absent key, json.get returns null and the
                // getter after it throws NullPointerException.
                return new PotionEffect(
                        PotionEffectType.getByName(json.get("type").getAsString()),
                        json.get("duration").getAsInt(),
                        json.get("amplifier").getAsInt(),
                        json.get("ambient").getAsBoolean(),
                        json.get("particles").getAsBoolean(),
                        json.get("icon").getAsBoolean());
            })
            .create();

    private Serializer() {}

    /**
     * Takes every part; the modules.* switches only decide what join restores.
     */
    public static PlayerData snapshot(Player player) {
        // The inventory and ender chest go in as the byte arrays from
        // ItemStack.serializeItemsAsBytes, experience as a total point count, and the game mode as
        // its enum name. The effects are copied into a new list owned by the record.
        return new PlayerData(
                player.getUniqueId(),
                ItemStack.serializeItemsAsBytes(player.getInventory().getContents()),
                ItemStack.serializeItemsAsBytes(player.getEnderChest().getContents()),
                player.getHealth(),
                player.getAbsorptionAmount(),
                player.getFoodLevel(),
                player.getSaturation(),
                player.calculateTotalExperiencePoints(),
                player.getFireTicks(),
                player.getGameMode().name(),
                new ArrayList<>(player.getActivePotionEffects()));
    }

    public static String serialize(PlayerData data) {
        return GSON.toJson(data);
    }

    /**
     * Absent fields come back null, and absent effects as an empty list.
     */
    public static PlayerData deserialize(String json) {
        // If the string is empty, fromJson returns null, so the effects check on the next line
        // throws NullPointerException.
        PlayerData data = GSON.fromJson(json, PlayerData.class);
        if (data.effects() != null) {
            return data;
        }
        // A new PlayerData is built with the same values and an immutable List.of() in place of
        // the null effects. The listener test relies on this when a stored row holds only gameMode
        // and join must show "effects []".
        return new PlayerData(data.uuid(), data.inventory(), data.enderChest(), data.health(), data.absorption(),
                data.foodLevel(), data.saturation(), data.experience(), data.fireTicks(), data.gameMode(), List.of());
    }
}
