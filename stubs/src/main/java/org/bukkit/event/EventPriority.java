// Stand-in for Bukkit (see README).
package org.bukkit.event;

public enum EventPriority {
    /**
     * Only LOW here; Bukkit also defines LOWEST, NORMAL, HIGH, HIGHEST and MONITOR.
     */
    LOW
}
