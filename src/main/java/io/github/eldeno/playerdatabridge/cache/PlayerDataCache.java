/*
 * Thread-safe holding area for player data keyed by UUID; take removes the entry, so each stored
 * value is handed out at most once.
 */
package io.github.eldeno.playerdatabridge.cache;

import io.github.eldeno.playerdatabridge.model.PlayerData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PlayerDataCache {

    private final Map<UUID, PlayerData> pendingData = new ConcurrentHashMap<>();

    public void put(UUID uuid, PlayerData data) {
        pendingData.put(uuid, data);
    }

    public PlayerData take(UUID uuid) {
        return pendingData.remove(uuid);
    }
}
