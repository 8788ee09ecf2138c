// Stand-in for Bukkit (see README).
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

    boolean performCommand(String command);
}
