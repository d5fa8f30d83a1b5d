/*
 * Wraps the Flutter loader, through which a task reaches the engine.
 */
package engine

import io.flutter.embedding.engine.FlutterLoader

class Owner(val loader: FlutterLoader)
