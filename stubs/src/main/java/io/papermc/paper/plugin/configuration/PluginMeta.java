// Stand-in for the Paper server API: the values of a plug-in's plugin.yml.
package io.papermc.paper.plugin.configuration;

import java.util.Map;
import java.util.Set;

public class PluginMeta {

    private final Map<String, Object> yaml;

    public PluginMeta(Map<String, Object> yaml) { this.yaml = yaml; }

    public String getName() { return (String) yaml.get("name"); }

    public String getVersion() { return String.valueOf(yaml.get("version")); }

    public String getMainClass() { return (String) yaml.get("main"); }

    public Set<String> getCommands() { return ((Map<String, ?>) yaml.getOrDefault("commands", Map.of())).keySet(); }
}
