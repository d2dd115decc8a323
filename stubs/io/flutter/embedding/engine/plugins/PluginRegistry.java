// Stand-in for the Flutter host: the engine's plugin registry.
package io.flutter.embedding.engine.plugins;

/**
 * Only add; Flutter's registry also has get and remove.
 */
public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}
