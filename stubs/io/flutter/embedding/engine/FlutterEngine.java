// Stand-in for Flutter's engine, which no registry here serves: it holds the messenger to Dart.
package io.flutter.embedding.engine;

import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
  private final BinaryMessenger dartExecutor = new BinaryMessenger();

  /**
   * Flutter's returns a DartExecutor.
   */
  public BinaryMessenger getDartExecutor() {
    return dartExecutor;
  }
}
