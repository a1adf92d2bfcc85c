// Stand-in for the Paper server API: a few effect types.
package org.bukkit.potion;

public enum PotionEffectType {
    SPEED, SLOWNESS, REGENERATION, POISON, HEALTH_BOOST;

    public String getName() { return name(); }

    /** Null for a name that is no type. */
    public static PotionEffectType getByName(String name) {
        for (PotionEffectType type : values()) {
            if (type.name().equalsIgnoreCase(name)) return type;
        }
        return null;
    }
}
