/*
 * Holds one player's mutable state, keyed by a UUID fixed at construction; the setters replace the
 * name, death count and ban end without any checks.
 */
package com.zenvotix.data;

import java.util.UUID;

/**
 * One player's death count, ban end-time (epoch millis, 0 when not banned)
 * and last known name.
 */
public final class PlayerRecord {

    private final UUID uuid;
    private String     name;
    private int        deaths;
    private long       bannedUntil;

    /**
     * Arguments are stored as given, so a null name or a negative count is kept.
     */
    public PlayerRecord(UUID uuid, String name, int deaths, long bannedUntil) {
        this.uuid        = uuid;
        this.name        = name;
        this.deaths      = deaths;
        this.bannedUntil = bannedUntil;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDeaths() {
        return deaths;
    }

    public void setDeaths(int deaths) {
        this.deaths = deaths;
    }

    public long getBannedUntil() {
        return bannedUntil;
    }

    public void setBannedUntil(long bannedUntil) {
        this.bannedUntil = bannedUntil;
    }
}
