/*
 * Connects FileSharePlugin to the engine's Dart messenger once the engine exists, so Dart's calls
 * on its channel reach this activity.
 */
package com.ralvevan.eduplus_app;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

public class MainActivity extends FlutterActivity {

  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    super.configureFlutterEngine(flutterEngine);
    new FileSharePlugin(flutterEngine.getDartExecutor(), this).setUpChannel();
  }
}
