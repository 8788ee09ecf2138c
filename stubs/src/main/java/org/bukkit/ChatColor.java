// Stand-in for Bukkit (see README).
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {

    /** Turns the given character before a colour or format code into the section sign. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        // Unlike Bukkit, the code letter keeps its case; Bukkit lowercases it.
        return textToTranslate.replaceAll(Pattern.quote("" + altColorChar) + "(?=[0-9a-fk-orxA-FK-ORX])", "\u00a7");
    }
}
