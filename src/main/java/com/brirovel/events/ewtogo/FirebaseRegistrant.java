package com.brirovel.events.ewtogo;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugins.firebasemessaging.FirebaseMessagingPlugin;

/**
 * Registers the Firebase Messaging plugin with a plugin registry, once per registry.
 */
public final class FirebaseRegistrant {

    public static final FirebaseRegistrant INSTANCE = new FirebaseRegistrant();

    private FirebaseRegistrant() {
    }

    public final void registerPlugins(PluginRegistry registry) {
        if (tryRegisterSelf(registry)) {
            return;
        }

        FirebaseMessagingPlugin.registerWith(registry.registrarFor("io.flutter.plugins.firebasemessaging.FirebaseMessagingPlugin"));
    }

    // Returns true if this registrant is already known to the registry; otherwise records it and returns false.
    private final boolean tryRegisterSelf(PluginRegistry registry) {
        final String className = FirebaseRegistrant.class.getCanonicalName();

        if (registry.hasPlugin(className)) {
            return true;
        } else {
            registry.registrarFor(className);
            return false;
        }
    }
}
