package org.torvenex.commfilter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.milkbowl.vault.permission.Permission;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's main class: loads config.yml, takes Vault's permission service, registers
 * CommandListener and shows the cached pages of long replies through /commfilter.
 */
public class PluginStartup extends JavaPlugin {

    public static PluginStartup plugin;
    public static Permission vaultPerm;

    // The group names under Groups in config.yml, in file order
    public Set<String> conGroups;
    // Reply pages keyed by "player.command"
    public Map<String, List<List<String>>> replyMsgCache = new HashMap<>();

    @Override
    public void onEnable() {
        plugin = this;
        // Must run before getConfig so that a first start reads the bundled file. Without it,
        // Groups is absent and the next line throws.
        saveDefaultConfig();
        conGroups = getConfig().getConfigurationSection("Groups").getKeys(false);
        // Bukkit gives null here when no permission provider is registered.
        vaultPerm = getServer().getServicesManager().load(Permission.class);
        getServer().getPluginManager().registerEvents(new CommandListener(), this);
    }

    /** /commfilter <command> <page>: sends that page of the sender's cached reply, else the usage. */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length != 2)
            return false;

        // The key matches the cache layout: alice typing "/comf Rules 2" reads "alice.rules".
        List<List<String>> pages = replyMsgCache.get(sender.getName() + "." + args[0].toLowerCase());
        int page;
        try {
            page = Integer.parseInt(args[1]);
        } catch (NumberFormatException ex) {
            return false;
        }
        // Pages are numbered from 1. With 2 cached pages only 1 and 2 pass, and false shows the
        // usage.
        if (pages == null || page < 1 || page > pages.size())
            return false;

        for (String msg : pages.get(page - 1))
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
        sender.sendMessage("Page " + page + " of " + pages.size() + ": /" + label + " " + args[0] + " <page>");
        return true;
    }
}
