// Stand-in for the Flutter host: the v1 embedding's registry, which only hands a plugin its
// messenger and context.
package io.flutter.plugin.common;

import android.content.Context;

public interface PluginRegistry {

    /**
     * Flutter's Registrar also offers activity and listener hooks.
     */
    interface Registrar {
        BinaryMessenger messenger();

        Context context();
    }
}
