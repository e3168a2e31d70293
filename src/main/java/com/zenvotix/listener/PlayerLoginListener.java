package com.zenvotix.listener;

import com.zenvotix.config.ConfigManager;
import com.zenvotix.data.PlayerDataManager;
import com.zenvotix.manager.BanManager;
import com.zenvotix.util.MessageUtil;
import com.zenvotix.util.TimeUtil;

import java.util.List;
import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

/**
 * Blocks login for players who are currently banned.
 *
 * Uses AsyncPlayerPreLoginEvent so the login is refused before the player
 * joins the server.
 */
public final class PlayerLoginListener implements Listener {

    private final BanManager       banManager;
    private final PlayerDataManager dataManager;
    private final ConfigManager    configManager;

    public PlayerLoginListener(BanManager banManager,
                                PlayerDataManager dataManager,
                                ConfigManager configManager) {
        this.banManager    = banManager;
        this.dataManager   = dataManager;
        this.configManager = configManager;
    }

    /**
     * AsyncPlayerPreLoginEvent fires off the main server thread, so the manager calls below run on
     * that async thread.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onAsyncPreLogin(AsyncPlayerPreLoginEvent event) {
        UUID uuid = event.getUniqueId();
        String name = event.getName();

        // Keep record fresh on every login
        dataManager.registerName(uuid, name);

        // The name is recorded before this check, so banned players still get their record
        // refreshed on every attempt.
        if (!banManager.isBanned(uuid)) return;

        // Build ban-active message
        String remainingStr = TimeUtil.format(banManager.getRemainingMillis(uuid));

        List<String> lines = configManager.getJoinBanMessageLines();
        StringBuilder combined = new StringBuilder();
        for (String line : lines) {
            // The newline goes only between lines, so there is no leading or trailing newline. An
            // empty list yields an empty kick message.
            if (combined.length() > 0) combined.append('\n');
            combined.append(MessageUtil.placeholders(line, "%remaining%", remainingStr));
        }

        // Colour is applied once to the joined text, after the %remaining% placeholders have been
        // filled in.
        event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, MessageUtil.color(combined.toString()));
    }
}
