package com.ralvevan.eduplus_app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Plays Dart's part: starts MainActivity, sends the method call given as -Dmethod=... with its
 * arguments as -Darg.key=value, and prints what came of it (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class DartExample {

  /** One storage root for the whole run, as FileProvider keeps the roots that it finds first. */
  private static Path storage;

  /** Starts MainActivity with the device's layout, in which Download lies under the storage root. */
  static MainActivity start() throws IOException {
    if (storage == null) {
      storage = Files.createTempDirectory("storage");
    }
    // Both roots are the same folder, so the public Download folder resolves to storage/Download.
    ShadowEnvironment.setExternalStorageDirectory(storage);
    ShadowEnvironment.setExternalStoragePublicDirectory(storage);
    // setup() runs onCreate, which configures the engine, so the channel handler exists once this
    // returns.
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /** Sends the call and waits up to 5 s for a reply; returns the reply, or null where none came. */
  static Object send(MainActivity activity, String method, Map<String, Object> arguments) throws InterruptedException {
    List<Object> replies = new ArrayList<>();
    // This name must match the channel the plugin registers; the stub messenger throws on any
    // other name.
    activity.getFlutterEngine().getDartExecutor()
        .invokeMethod("flutter.innovaturelabs.com/eduplus", method, arguments, replies::add);
    // 50 rounds of 100 ms make the 5 s limit. Idling the main looper runs the callbacks that
    // download threads post there.
    for (int i = 0; i < 50 && replies.isEmpty(); i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Only the first reply counts.
    return replies.isEmpty() ? null : replies.get(0);
  }

  /** The activities started since the last call, but for the permission request, which has its own record. */
  static List<Intent> started(MainActivity activity) {
    List<Intent> started = new ArrayList<>();
    // Each intent is taken off the queue, so a later call sees only activities started after this
    // one.
    for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
      if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
        started.add(intent);
      }
    }
    return started;
  }

  @Test
  public void run() throws IOException, InterruptedException {
    MainActivity activity = start();
    Map<String, Object> arguments = new HashMap<>();
    // -Darg.fileName=notes.pdf becomes key fileName with value "notes.pdf"; every value arrives as
    // a String.
    for (String key : System.getProperties().stringPropertyNames()) {
      if (key.startsWith("arg.")) {
        arguments.put(key.substring(4), System.getProperty(key));
      }
    }
    // Without -Dmethod, the method name is null.
    Object reply = send(activity, System.getProperty("method"), arguments);
    System.out.println("reply to Dart: " + (reply == null ? "none came" : reply));
    List<Intent> started = started(activity);
    System.out.println("activities started: " + started.size());
    for (Intent intent : started) {
      System.out.println("  " + describe(intent));
    }
    PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    System.out.println("permission requested: "
        + (request == null ? "none" : Arrays.toString(request.requestedPermissions)));
    for (File dir : new File[] {Environment.getExternalStorageDirectory(),
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)}) {
      // Without -Darg.fileName, this looks for a file named "null".
      File file = new File(dir, String.valueOf(arguments.get("fileName")));
      if (file.isFile()) {
        System.out.println("saved: " + file + " (" + file.length() + " bytes)");
      }
    }
  }

  /**
   * Describes the intent, and recursively the intent it carries, as a chooser does.
   */
  private static String describe(Intent intent) {
    Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    return intent.toInsecureString() + " extras " + intent.getExtras() + (target == null ? "" : " carrying " + describe(target));
  }
}
