// Stand-in for the Paper server API.
package org.bukkit.event.player;

import java.util.UUID;
import net.kyori.adventure.text.Component;

public class AsyncPlayerPreLoginEvent {

    /**
     * Paper also has KICK_FULL, KICK_BANNED and KICK_WHITELIST.
     */
    public enum Result { ALLOWED, KICK_OTHER }

    private final UUID uuid;
    private Result result = Result.ALLOWED;
    private Component message = Component.empty();

    public AsyncPlayerPreLoginEvent(UUID uuid) { this.uuid = uuid; }

    public UUID getUniqueId() { return uuid; }

    public void disallow(Result result, Component message) {
        this.result = result;
        this.message = message;
    }

    public Result getLoginResult() { return result; }

    public Component kickMessage() { return message; }
}
