// Stand-in for Flutter's plugin registry over an engine: each key can be taken once.
package io.flutter.embedding.engine.plugins.shim;

import java.util.HashSet;
import java.util.Set;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.PluginRegistry;

public class ShimPluginRegistry implements PluginRegistry {

    private final Set<String> pluginKeys = new HashSet<>();

    /**
     * This stub ignores the engine, while Flutter's registry attaches itself to the engine as a
     * plugin.
     */
    public ShimPluginRegistry(FlutterEngine flutterEngine) {
    }

    @Override
    public Registrar registrarFor(String pluginKey) {
        if (!pluginKeys.add(pluginKey)) {
            throw new IllegalStateException("Plugin key " + pluginKey + " is already in use");
        }
        return new Registrar() {
        };
    }

    @Override
    public boolean hasPlugin(String pluginKey) {
        return pluginKeys.contains(pluginKey);
    }
}
