// Stand-in for a Minecraft server with Vault (see README).
package org.torvenex.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.permission.Permission;
import org.bspfsystems.yamlconfiguration.configuration.ConfigurationSection;
import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer extends Permission implements Server, PluginManager, ServicesManager {

    private final PrintStream out;
    private final YamlConfiguration players;
    private final ConfigurationSection commands;
    private final JavaPlugin plugin;
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();

    public StandInServer(File folder, PrintStream out) throws Exception {
        this.out = out;
        File playersFile = new File(folder, "players.yml");
        if (!playersFile.exists())
            Files.copy(StandInServer.class.getResourceAsStream("/players.yml"), playersFile.toPath());
        players = YamlConfiguration.loadConfiguration(playersFile);
        YamlConfiguration description = YamlConfiguration.loadConfiguration(
                new InputStreamReader(StandInServer.class.getResourceAsStream("/plugin.yml")));
        commands = description.getConfigurationSection("commands");
        plugin = (JavaPlugin) Class.forName(description.getString("main")).getConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + description.getString("name")));
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out);
        System.out.println("Ready: type <player> /<command> [args]");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null;) {
            try {
                server.chat(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** A line "<player> /<command> [args]": the event, then the command unless cancelled. */
    public void chat(String line) throws Exception {
        String[] parts = line.trim().split(" ", 2);
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(new User(parts[0]), parts[1]);
        for (Map.Entry<Method, Listener> handler : handlers.entrySet())
            handler.getKey().invoke(handler.getValue(), event);
        if (!event.isCancelled())
            dispatch(event.getPlayer(), event.getMessage().substring(1));
    }

    private void dispatch(Player player, String commandLine) {
        String[] args = commandLine.split(" ");
        for (String name : commands.getKeys(false)) {
            if (name.equalsIgnoreCase(args[0]) || commands.getStringList(name + ".aliases").contains(args[0])) {
                if (!plugin.onCommand(player, new Command() {}, args[0], Arrays.copyOfRange(args, 1, args.length)))
                    out.println(commands.getString(name + ".usage").replace("<command>", args[0]));
                return;
            }
        }
        // An unknown command is printed as having run, where Bukkit would report it as unknown.
        out.println(player.getName() + " ran /" + commandLine);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods())
            if (method.isAnnotationPresent(EventHandler.class))
                handlers.put(method, listener);
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public ServicesManager getServicesManager() {
        return this;
    }

    public <T> T load(Class<T> service) {
        return service.isInstance(this) ? service.cast(this) : null;
    }

    public String[] getPlayerGroups(Player player) {
        List<String> groups = players.getStringList(player.getName() + ".groups");
        return groups.isEmpty() ? new String[] {"default"} : groups.toArray(new String[0]);
    }

    private class User implements Player {

        private final String name;

        User(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean hasPermission(String node) {
            return players.getStringList(name + ".permissions").contains(node.toLowerCase());
        }

        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        public boolean performCommand(String command) {
            dispatch(this, command);
            // This always returns true, unlike Bukkit, which returns false for an unknown command.
            return true;
        }
    }
}
