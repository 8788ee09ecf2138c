// Stand-in for Vault (see README).
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

public abstract class Permission {

    public abstract String[] getPlayerGroups(Player player);
}
