// Stand-in for the Paper server API: an online player's state, with no world around it.
package org.bukkit.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.inventory.Inventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player {

    private final String name;
    private final UUID uuid;
    private final Inventory inventory = new Inventory(36);
    private final Inventory enderChest = new Inventory(27);
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private double health = 20;
    private double absorption;
    private int foodLevel = 20;
    private float saturation = 5;
    private int experience;
    private int fireTicks;
    private GameMode gameMode = GameMode.SURVIVAL;

    public Player(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    public String getName() { return name; }

    public UUID getUniqueId() { return uuid; }

    public Inventory getInventory() { return inventory; }

    public Inventory getEnderChest() { return enderChest; }

    public double getHealth() { return health; }

    /** Health boost adds four to the maximum of 20 for each level. */
    public void setHealth(double health) {
        PotionEffect boost = effects.get(PotionEffectType.HEALTH_BOOST);
        double max = boost == null ? 20 : 24 + 4 * boost.getAmplifier();
        if (health < 0 || health > max) {
            throw new IllegalArgumentException("Health must be between 0 and " + max);
        }
        this.health = health;
    }

    public double getAbsorptionAmount() { return absorption; }

    public void setAbsorptionAmount(double absorption) { this.absorption = absorption; }

    public int getFoodLevel() { return foodLevel; }

    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }

    public float getSaturation() { return saturation; }

    public void setSaturation(float saturation) { this.saturation = saturation; }

    /**
     * Returns the stored total as set, while Paper works the total out from the level and
     * progress.
     */
    public int calculateTotalExperiencePoints() { return experience; }

    /** Total experience points, kept as they are. */
    public void setExperienceLevelAndProgress(int totalExperience) { this.experience = totalExperience; }

    public int getFireTicks() { return fireTicks; }

    public void setFireTicks(int fireTicks) { this.fireTicks = fireTicks; }

    public GameMode getGameMode() { return gameMode; }

    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }

    public Collection<PotionEffect> getActivePotionEffects() { return effects.values(); }

    public void addPotionEffect(PotionEffect effect) { effects.put(effect.getType(), effect); }

    public void clearActivePotionEffects() { effects.clear(); }

    /**
     * Always the same fixed point, unlike Paper, where this is where the player currently stands.
     */
    public Location getLocation() { return new Location(0, 64, 0); }

    /** The host prints what the player hears. */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        System.out.println(name + " hears " + sound + " (volume " + volume + ", pitch " + pitch + ")");
    }
}
