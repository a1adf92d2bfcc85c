// Stand-in for the Paper server API: a YAML file read through SnakeYAML, looked up by dotted paths.
package org.bukkit.configuration.file;

import java.util.Map;

public class FileConfiguration {

    private final Object root;

    public FileConfiguration(Object root) { this.root = root; }

    public String getString(String path, String def) { return get(path, String.class, def); }

    public int getInt(String path, int def) { return get(path, Integer.class, def); }

    public boolean getBoolean(String path, boolean def) { return get(path, Boolean.class, def); }

    /** A missing key, or a value of another type, gives the default. */
    private <T> T get(String path, Class<T> type, T def) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> map ? map.get(key) : null;
        }
        return type.isInstance(value) ? type.cast(value) : def;
    }
}
