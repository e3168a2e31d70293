/*
 * Routes each `/zenvotix` subcommand to a handler picked by the lowercased first argument, and
 * sends the usage list for no argument or an unknown one. Every handler except the sender's own
 * info check first checks the admin permission. Each then turns a player name into a UUID through
 * PlayerDataManager and hands the change or lookup to BanManager or PlayerDataManager. Results and
 * errors all go back to the sender as colour-coded text through MessageUtil.
 */
package com.zenvotix.command;

import com.zenvotix.config.ConfigManager;
import com.zenvotix.data.PlayerDataManager;
import com.zenvotix.data.PlayerRecord;
import com.zenvotix.manager.BanManager;
import com.zenvotix.util.MessageUtil;
import com.zenvotix.util.TimeUtil;

import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Dispatcher for the {@code /zenvotix} command tree. Handles:
 * <ul>
 *     <li>{@code /zenvotix reload} - reloads the configuration (admin)</li>
 *     <li>{@code /zenvotix info [player]} - shows death/ban info (own, or any if admin)</li>
 *     <li>{@code /zenvotix reset <player>} - clears deaths and removes active ban (admin)</li>
 *     <li>{@code /zenvotix setdeaths <player> <amount>} - sets the death count (admin)</li>
 *     <li>{@code /zenvotix unban <player>} - removes an active ban (admin)</li>
 * </ul>
 */
public final class ZenvoTixCommand implements CommandExecutor {

    /**
     * This one node gates reload, reset, setdeaths, unban and info about another player, and also
     * decides which lines sendUsage shows.
     */
    private static final String ADMIN_PERMISSION = "zenvotix.admin";

    private final ConfigManager configManager;
    private final BanManager banManager;
    private final PlayerDataManager dataManager;

    public ZenvoTixCommand(ConfigManager configManager, BanManager banManager, PlayerDataManager dataManager) {
        this.configManager = configManager;
        this.banManager = banManager;
        this.dataManager = dataManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sendUsage(sender);
            return true;
        }

        // Lowercasing lets "Reload" or "UNBAN" match. Arguments beyond those a handler reads are
        // ignored.
        switch (args[0].toLowerCase()) {
            case "reload" -> handleReload(sender);
            case "info" -> handleInfo(sender, args);
            case "reset" -> handleReset(sender, args);
            case "setdeaths" -> handleSetDeaths(sender, args);
            case "unban" -> handleUnban(sender, args);
            default -> sendUsage(sender);
        }
        return true;
    }

    private void handleReload(CommandSender sender) {
        if (!requirePermission(sender, ADMIN_PERMISSION)) return;
        configManager.load();
        MessageUtil.send(sender, "&aZenvoTix configuration reloaded.");
    }

    private void handleInfo(CommandSender sender, String[] args) {
        UUID target;
        String targetName;
        if (args.length >= 2) {
            // The permission is checked only when a name is given, so a player can view their own
            // info without zenvotix.admin.
            if (!requirePermission(sender, ADMIN_PERMISSION)) return;
            targetName = args[1];
            target = dataManager.resolveUuid(targetName);
            if (target == null) {
                MessageUtil.send(sender, "&cNo data found for player '" + targetName + "'.");
                return;
            }
        } else {
            // The console has no own record, so it must name a player; otherwise the pattern binds
            // the sender as a Player for the self lookup.
            if (!(sender instanceof Player player)) {
                MessageUtil.send(sender, "&cConsole must specify a player: /zenvotix info <player>");
                return;
            }
            target = player.getUniqueId();
            targetName = player.getName();
        }

        PlayerRecord record = banManager.getRecord(target);
        // The ban length is worked out from the death count alone, so it is shown even when the
        // target is not banned; it is the length a ban would have at this count.
        long currentBanDuration = banManager.calculateBanDuration(record.getDeaths());
        long remaining = banManager.getRemainingMillis(target);

        MessageUtil.send(sender, "&6--- ZenvoTix info for " + targetName + " ---");
        MessageUtil.send(sender, "&7Death count: &e" + record.getDeaths());
        MessageUtil.send(sender, "&7Current ban length: &e" + TimeUtil.format(currentBanDuration));
        // Any remaining time of zero or less is reported as not banned.
        if (remaining > 0) {
            MessageUtil.send(sender, "&7Remaining ban time: &e" + TimeUtil.format(remaining));
        } else {
            MessageUtil.send(sender, "&7Remaining ban time: &aNot banned");
        }
    }

    private void handleReset(CommandSender sender, String[] args) {
        if (!requirePermission(sender, ADMIN_PERMISSION)) return;
        if (args.length < 2) {
            MessageUtil.send(sender, "&cUsage: /zenvotix reset <player>");
            return;
        }
        // Names are resolved through stored player data, so only players PlayerDataManager knows
        // can be reset; others get the "No data found" reply.
        UUID target = dataManager.resolveUuid(args[1]);
        if (target == null) {
            MessageUtil.send(sender, "&cNo data found for player '" + args[1] + "'.");
            return;
        }
        // Clearing deaths and the ban is left wholly to BanManager, unlike setdeaths, which writes
        // through PlayerDataManager itself.
        banManager.resetPlayer(target);
        MessageUtil.send(sender, "&aReset death count and ban for " + args[1] + ".");
    }

    private void handleSetDeaths(CommandSender sender, String[] args) {
        if (!requirePermission(sender, ADMIN_PERMISSION)) return;
        if (args.length < 3) {
            MessageUtil.send(sender, "&cUsage: /zenvotix setdeaths <player> <amount>");
            return;
        }
        UUID target = dataManager.resolveUuid(args[1]);
        if (target == null) {
            MessageUtil.send(sender, "&cNo data found for player '" + args[1] + "'.");
            return;
        }
        int amount;
        try {
            // Non-numeric text and values outside int range both throw NumberFormatException and
            // are reported as an invalid number. For example "abc" is rejected here, "-1" is
            // rejected below, and "0" is accepted.
            amount = Integer.parseInt(args[2]);
        } catch (NumberFormatException ex) {
            MessageUtil.send(sender, "&cInvalid number: " + args[2]);
            return;
        }
        if (amount < 0) {
            MessageUtil.send(sender, "&cAmount cannot be negative.");
            return;
        }
        // Only the stored count changes. No BanManager call is made, so any active ban stays as it
        // is. saveAsync then persists the change.
        dataManager.setDeaths(target, amount);
        dataManager.saveAsync();
        MessageUtil.send(sender, "&aSet death count for " + args[1] + " to " + amount + ".");
    }

    private void handleUnban(CommandSender sender, String[] args) {
        if (!requirePermission(sender, ADMIN_PERMISSION)) return;
        if (args.length < 2) {
            MessageUtil.send(sender, "&cUsage: /zenvotix unban <player>");
            return;
        }
        UUID target = dataManager.resolveUuid(args[1]);
        if (target == null) {
            MessageUtil.send(sender, "&cNo data found for player '" + args[1] + "'.");
            return;
        }
        // The death count is not touched here. Only the active ban is removed.
        banManager.unban(target);
        MessageUtil.send(sender, "&aRemoved active death ban for " + args[1] + ".");
    }

    /**
     * When it returns false the denial message has already been sent, so callers only need to
     * return.
     */
    private boolean requirePermission(CommandSender sender, String permission) {
        if (sender.hasPermission(permission)) return true;
        MessageUtil.send(sender, "&cYou do not have permission to do that.");
        return false;
    }

    private void sendUsage(CommandSender sender) {
        MessageUtil.send(sender, "&6--- ZenvoTix Commands ---");
        MessageUtil.send(sender, "&e/zenvotix info [player] &7- View death/ban info");
        // Non-admins see only the info line, matching the commands they can actually run.
        if (sender.hasPermission(ADMIN_PERMISSION)) {
            MessageUtil.send(sender, "&e/zenvotix reload &7- Reload the configuration");
            MessageUtil.send(sender, "&e/zenvotix reset <player> &7- Reset deaths and ban");
            MessageUtil.send(sender, "&e/zenvotix setdeaths <player> <amount> &7- Set death count");
            MessageUtil.send(sender, "&e/zenvotix unban <player> &7- Remove active ban");
        }
    }
}
