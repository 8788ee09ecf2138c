// Stand-in for Bukkit (see README).
package org.bukkit.plugin;

public interface ServicesManager {

    <T> T load(Class<T> service);
}
