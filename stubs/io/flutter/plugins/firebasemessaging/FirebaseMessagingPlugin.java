// Stand-in for the firebase_messaging plugin: push messaging can't be reached here, so registering does nothing.
package io.flutter.plugins.firebasemessaging;

import io.flutter.plugin.common.PluginRegistry;

public class FirebaseMessagingPlugin {

    public static void registerWith(PluginRegistry.Registrar registrar) {
    }
}
