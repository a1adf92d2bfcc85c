/*
 * Outcome of a load: success carries data, which may be null; failure carries null data.
 */
package io.github.eldeno.playerdatabridge.model;

public record LoadResult(PlayerData data, boolean failed) {

    public static LoadResult success(PlayerData data) {
        return new LoadResult(data, false);
    }

    public static LoadResult failure() {
        return new LoadResult(null, true);
    }

}
