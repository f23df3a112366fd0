/*
 * Drives MainActivity as Dart would, through DartExample.send, against a local HTTP server. It
 * then checks the reply Dart gets, the activities started, the files written and the headers the
 * server saw. setUp starts the server before each test and tearDown stops it. DartExample.start
 * keeps one storage root for the whole run, so files from earlier tests stay there.
 */
package com.ralvevan.eduplus_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileSharePluginTest {
  private static final byte[] BODY = {37, 80, 68, 70, 1, 2, 3};

  private HttpServer server;
  /**
   * Written on the server's handler thread and read on the test thread after the reply, hence
   * volatile; it holds only the latest request's headers.
   */
  private volatile Headers received;
  private MainActivity activity;

  @Before
  public void setUp() throws IOException {
    // Port 0 lets the system choose a free port; url() reads the chosen port back from the
    // server's address.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      received = exchange.getRequestHeaders();
      // Only the path /missing answers 404; every other path gets 200 with BODY, whatever file
      // name it ends in.
      boolean found = !exchange.getRequestURI().getPath().equals("/missing");
      // A length of -1 tells HttpServer that no body follows, as the 404 carries none.
      exchange.sendResponseHeaders(found ? 200 : 404, found ? BODY.length : -1);
      exchange.getResponseBody().write(found ? BODY : new byte[0]);
      exchange.close();
    });
    server.start();
    activity = DartExample.start();
  }

  @After
  public void tearDown() {
    server.stop(0);
  }

  private String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  private Uri contentUri(File file) {
    // The assertions compare against the URI that FileProvider builds for this authority, so they
    // hold only while the plugin shares files under the same authority.
    return FileProvider.getUriForFile(activity, "com.ralvevan.eduplus81bethlehem.fileprovider", file);
  }

  @Test
  public void shareTextStartsAChooserCarryingTheText() throws InterruptedException {
    Object reply = DartExample.send(activity, "shareText", Map.of("text", "Homework is due Monday"));

    assertEquals(true, reply);
    // started() leaves out the permission request, so index 0 is the first other activity started,
    // here the chooser.
    Intent chooser = DartExample.started(activity).get(0);
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("text/plain", send.getType());
    assertEquals("Homework is due Monday", send.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void downloadFileSavesInDownloadAndOpensAViewer() throws Exception {
    Object reply = DartExample.send(activity, "downloadFile",
        Map.of("imageUrl", url("/files/notes.pdf"), "fileName", "notes.pdf"));

    assertEquals(true, reply);
    File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "notes.pdf");
    assertArrayEquals(BODY, Files.readAllBytes(saved.toPath()));
    Intent view = DartExample.started(activity).get(0);
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals(contentUri(saved), view.getData());
    assertEquals("application/pdf", view.getType());
    assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    // downloadFile also asks for WRITE_EXTERNAL_STORAGE, which the shadow records apart from the
    // started activities.
    assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
        shadowOf(activity).getLastRequestedPermission().requestedPermissions);
  }

  @Test
  public void downloadPdfFileSendsTheTokenAndContentTypeHeaders() throws InterruptedException {
    Object reply = DartExample.send(activity, "downloadPdfFile", Map.of("imageUrl", url("/report"),
        "fileName", "report.pdf", "authToken", "token-123", "ContentType", "application/pdf"));

    assertEquals(true, reply);
    // Dart's ContentType argument reaches the server as a Content-Type header, while authToken
    // keeps its name; Headers looks names up regardless of case.
    assertEquals("token-123", received.getFirst("authToken"));
    assertEquals("application/pdf", received.getFirst("Content-Type"));
  }

  @Test
  public void shareFileSavesInTheStorageRootAndSharesIt() throws InterruptedException {
    Object reply = DartExample.send(activity, "shareFile",
        Map.of("imageUrl", url("/photo.png"), "fileName", "photo.png"));

    assertEquals(true, reply);
    // shareFile writes to the storage root itself, not to Download as downloadFile does.
    File saved = new File(Environment.getExternalStorageDirectory(), "photo.png");
    assertTrue(saved.isFile());
    Intent share = DartExample.started(activity).get(0);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals(contentUri(saved), share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    assertEquals("image/png", share.getType());
    assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
  }

  @Test
  public void aMissingFileAnswersFalseAndStartsNothing() throws InterruptedException {
    Object reply = DartExample.send(activity, "downloadFile",
        Map.of("imageUrl", url("/missing"), "fileName", "missing.pdf"));

    assertEquals(false, reply);
    // On failure no viewer or chooser starts; a permission request would not show up here either,
    // since started() drops it.
    assertEquals(List.of(), DartExample.started(activity));
  }
}
