/*
 * Builds a shim registry over the given engine and hands it to FirebaseRegistrant's shared
 * instance, which registers each plugin.
 */
package io.flutter.plugins;

import com.brirovel.events.ewtogo.FirebaseRegistrant;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;

/**
 * Registers the app's plugins with its Flutter engine.
 */
public final class GeneratedPluginRegistrant {

    public static void registerWith(FlutterEngine flutterEngine) {
        FirebaseRegistrant.INSTANCE.registerPlugins(new ShimPluginRegistry(flutterEngine));
    }
}
