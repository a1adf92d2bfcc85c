/*
 * One player's saved state. The boxed fields may be null, and onJoin skips any null field;
 * gameMode must name a GameMode constant.
 */
package io.github.eldeno.playerdatabridge.model;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.potion.PotionEffect;

public record PlayerData(
        UUID uuid,
        byte[] inventory,
        byte[] enderChest,
        Double health,
        Double absorption,
        Integer foodLevel,
        Float saturation,
        Integer experience,
        Integer fireTicks,
        String gameMode,
        Collection<PotionEffect> effects
) {}
