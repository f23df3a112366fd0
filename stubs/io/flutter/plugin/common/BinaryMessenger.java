// Stand-in for Flutter's engine, which no registry here serves: the messenger between Dart and Android.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

  void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
    handlers.put(channel, handler);
  }

  /** Dart's side: delivers a method call to the handler registered on the channel. */
  public void invokeMethod(String channel, String method, Map<String, Object> arguments, MethodChannel.Result result) {
    // An unregistered channel throws here, unlike Flutter.
    handlers.get(channel).onMethodCall(new MethodCall(method, arguments), result);
  }
}
