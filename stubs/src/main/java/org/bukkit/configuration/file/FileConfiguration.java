// Stand-in for Bukkit (see README).
package org.bukkit.configuration.file;

import java.util.List;

import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;
import org.bukkit.configuration.ConfigurationSection;

public class FileConfiguration {

    private final YamlConfiguration yaml;

    public FileConfiguration(YamlConfiguration yaml) {
        this.yaml = yaml;
    }

    public boolean isSet(String path) {
        return yaml.isSet(path);
    }

    public boolean getBoolean(String path) {
        return yaml.getBoolean(path);
    }

    public int getInt(String path) {
        return yaml.getInt(path);
    }

    public String getString(String path) {
        return yaml.getString(path);
    }

    public List<String> getStringList(String path) {
        return yaml.getStringList(path);
    }

    public ConfigurationSection getConfigurationSection(String path) {
        // A missing section throws NullPointerException here, unlike Bukkit, which returns null.
        return yaml.getConfigurationSection(path)::getKeys;
    }
}
