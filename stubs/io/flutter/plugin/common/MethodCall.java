// Stand-in for Flutter's engine, which no registry here serves: one call from Dart with its arguments.
package io.flutter.plugin.common;

import java.util.Map;

public class MethodCall {
  public final String method;
  private final Map<String, Object> arguments;

  MethodCall(String method, Map<String, Object> arguments) {
    this.method = method;
    this.arguments = arguments;
  }

  /** The argument under key, or null where Dart sent none. */
  @SuppressWarnings("unchecked")
  public <T> T argument(String key) {
    return (T) arguments.get(key);
  }
}
