/*
 * Intercepts player commands before they run and answers them from per-group entries under
 * Groups.<group>.Commands in the plugin config. onPlayerCommand picks an entry from the player's
 * first permission-system group, then from config groups whose Permission node the player holds,
 * then from a "*" wildcard entry. taskExecutor follows Include chains and has taskProcessor
 * collect reply lines into the shared replyMsgList and run listed commands as the player.
 * Collected replies are either sent directly or split into pages by msgSplitter, cached per player
 * and command, and shown through the plugin's own command.
 */
package org.torvenex.commfilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class CommandListener implements Listener {

    /**
     * Reply lines gathered during one event: reset at the start of each onPlayerCommand and filled
     * by taskProcessor, so its contents only mean something within a single event call.
     */
    private List<String> replyMsgList;

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onPlayerCommand(PlayerCommandPreprocessEvent e) {
        replyMsgList = new ArrayList<>();
        Player player = e.getPlayer();
        // Only the first group returned is treated as the player's primary group.
        String group = PluginStartup.vaultPerm.getPlayerGroups(player)[0];
        String[] commandArr = e.getMessage().split(" ");
        // For "/Foo:Home bed" the command becomes "foo:home" (later stripped to "home") and the
        // subcommand "bed" keeps its case; whitelist matching ignores case anyway.
        String command = commandArr[0].toLowerCase().substring(1);
        String subcommand = null;
        if (commandArr.length > 1)
            subcommand = commandArr[1];

        // Strip a namespace prefix such as "plugin:command"
        commandArr = command.split(":");
        if (commandArr.length > 1)
            command = commandArr[1];

        // Checked after the namespace strip, so the bypass node uses the bare lowercased command
        // name.
        if (player.hasPermission("commfilter.bypass." + command))
            return;

        if (command.equalsIgnoreCase("comf") || command.equalsIgnoreCase("commfilter"))
            return;

        String conCommand = "Groups." + group + ".Commands." + command;
        FileConfiguration config = PluginStartup.plugin.getConfig();
        // Lookup order: the primary group's exact entry; otherwise exact entries of permission
        // groups; otherwise the first permission group with a wildcard entry; with no permission
        // groups at all, the primary group's wildcard.
        if (!config.isSet(conCommand)) {
            List<String> perGroups = getPermissionGroups(player);
            if (perGroups != null) {
                boolean isFound = false;
                // With several permission groups, the first in config order that defines the
                // command wins. A single permission group equal to the primary group is skipped,
                // since its exact entry is already known to be missing, leaving only the wildcard
                // search.
                if (perGroups.size() > 1) {
                    for (String perGroup : perGroups) {
                        conCommand = "Groups." + perGroup + ".Commands." + command;
                        if (config.isSet(conCommand)) {
                            // A whitelisted subcommand ends the handler outright, with no replies,
                            // no executed commands and no cancellation.
                            if (isWhitelist(conCommand, subcommand))
                                return;

                            taskExecutor(player, conCommand);
                            isFound = true;
                            break;
                        }
                    }
                } else if (!perGroups.get(0).equalsIgnoreCase(group)) {
                    conCommand = "Groups." + perGroups.get(0) + ".Commands." + command;
                    if (config.isSet(conCommand)) {
                        if (isWhitelist(conCommand, subcommand))
                            return;

                        isFound = true;
                        taskExecutor(player, conCommand);
                    }
                }

                // Fall back to the first wildcard entry of the permission groups
                if (!isFound) {
                    for (String perGroup : perGroups) {
                        conCommand = "Groups." + perGroup + ".Commands.*";
                        if (config.isSet(conCommand)) {
                            if (isWhitelist(conCommand, subcommand))
                                return;

                            taskExecutor(player, conCommand);
                            break;
                        }
                    }
                }
            } else {
                conCommand = "Groups." + group + ".Commands.*";
                if (config.isSet(conCommand)) {
                    if (isWhitelist(conCommand, subcommand))
                        return;

                    taskExecutor(player, conCommand);
                }
            }
        } else {
            if (config.isSet(conCommand)) {
                if (isWhitelist(conCommand, subcommand))
                    return;

                taskExecutor(player, conCommand);
            }
        }

        // A page count of zero or less sends any non-empty reply list to the paging path, and
        // msgSplitter then puts one line on each page.
        int maxMsg = config.getInt("Page.MaxMsgInPage");
        // Example: with MaxMsgInPage 2 and five lines, three pages are cached under
        // "<name>.<command>" and page 1 is shown by running the plugin's own command as the
        // player.
        if (replyMsgList.size() > maxMsg) {
            PluginStartup.plugin.replyMsgCache.put(player.getName() + "." + command, msgSplitter(replyMsgList, maxMsg));
            player.performCommand("commfilter " + command + " 1");
        } else if (replyMsgList.size() > 0)
            for (String msg : replyMsgList)
                player.sendMessage(colorDecode(msg));

        // conCommand holds the last path tried, which is the matched entry when one was found; a
        // loop that finds nothing leaves it at its last candidate.
        if (config.isSet(conCommand + ".CancelCommand"))
            e.setCancelled(config.getBoolean(conCommand + ".CancelCommand"));
    }

    /**
     * Returns config groups whose Permission node the player holds, in conGroups order. It returns
     * null rather than an empty list when none match, and the caller uses that null to fall back
     * to the primary group's wildcard.
     */
    private List<String> getPermissionGroups(Player p) {
        List<String> groups = new ArrayList<>();
        // Groups whose Permission key is unset are skipped.
        for (String group : PluginStartup.plugin.conGroups) {
            String permission = PluginStartup.plugin.getConfig().getString("Groups." + group + ".Permission");
            if (permission != null && p.hasPermission(permission))
                groups.add(group);
        }

        if (groups.size() == 0)
            return null;
        return groups;
    }

    /**
     * Case-insensitive membership, so include history entries match regardless of case.
     */
    private boolean isInList(List<String> list, String str) {
        for (String strL : list) {
            if (str.equalsIgnoreCase(strL)) {
                return true;
            }
        }
        return false;
    }

    private String colorDecode(String string) {
        return ChatColor.translateAlternateColorCodes('&', string);
    }

    /**
     * Included entries are processed before the entry itself. Example: if A.cmd includes B.cmd and
     * B.cmd includes A.cmd, then B is processed and recorded, A is processed and recorded, and the
     * next include B.cmd is found in the history so the loop stops. The original A.cmd is then
     * skipped because it already ran.
     */
    private void taskExecutor(Player player, String conCommand) {
        FileConfiguration config = PluginStartup.plugin.getConfig();
        boolean hasInclude = config.isSet(conCommand + ".Include");
        String includeComm = conCommand;
        List<String> includeHistory = new ArrayList<>();
        if (hasInclude) {
            // Follow the include chain, stopping once an include repeats
            do {
                // Include values are read as "group.command" and mapped to that group's command
                // entry.
                String[] includeArray = config.getString(includeComm + ".Include").split("\\.");
                String includeCommand = "Groups." + includeArray[0] + ".Commands." + includeArray[1];
                taskProcessor(player, includeCommand);
                includeHistory.add(config.getString(includeComm + ".Include"));
                includeComm = includeCommand;
                hasInclude = config.isSet(includeCommand + ".Include");
                if (hasInclude && isInList(includeHistory, config.getString(includeComm + ".Include")))
                    hasInclude = false;
            } while (hasInclude);

            // Splitting "Groups.X.Commands.Y" gives X at index 1 and Y at index 3, rebuilding the
            // "X.Y" form stored in the history; a wildcard entry yields "X.*".
            String[] conCommandArr = conCommand.split("\\.");
            if (!isInList(includeHistory, conCommandArr[1] + "." + conCommandArr[3]))
                taskProcessor(player, conCommand);
        } else {
            taskProcessor(player, conCommand);
        }
    }

    /**
     * Reply lines are appended rather than replaced, so an include chain yields the concatenated
     * replies of every entry it visits.
     */
    private void taskProcessor(Player player, String path) {
        FileConfiguration config = PluginStartup.plugin.getConfig();

        if (config.isSet(path + ".ReplyMsg")) {
            replyMsgList.addAll(config.getStringList(path + ".ReplyMsg"));
        }

        if (config.isSet(path + ".ExecutionList")) {
            config.getStringList(path + ".ExecutionList").forEach(player::performCommand);
        }
    }

    /**
     * A page closes whenever the running index reaches a multiple of maxInPage, and the loop ends
     * right after the last line is added. Five lines with maxInPage 2 give [[1,2],[3,4],[5]].
     */
    private List<List<String>> msgSplitter(List<String> replyMsg, int maxInPage) {
        List<List<String>> result = new ArrayList<>();
        int p = 1;
        int i = 0;
        boolean isOut = false;
        while (true) {
            List<String> page = new ArrayList<>();
            do {
                page.add(replyMsg.get(i));
                i++;
                if (i == replyMsg.size()) {
                    isOut = true;
                    break;
                }
            } while (i < maxInPage * p);
            result.add(page);
            p++;
            if (isOut) {
                break;
            }
        }
        return result;
    }

    /**
     * True only when a subcommand was typed and it matches a Whitelist entry ignoring case; a bare
     * command is never whitelisted.
     */
    private boolean isWhitelist(String path, String subcommand) {
        String whitelistPath = path + ".Whitelist";
        FileConfiguration config = PluginStartup.plugin.getConfig();
        if (subcommand != null && config.isSet(whitelistPath)) {
            for (String each : config.getStringList(whitelistPath)) {
                if (each.equalsIgnoreCase(subcommand))
                    return true;
            }
        }
        return false;
    }
}
