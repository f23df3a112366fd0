// Stands in for the PRDownloader library, which no registry here serves.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnDownloadListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DownloadRequest {
  private final DownloadRequestBuilder request;

  DownloadRequest(DownloadRequestBuilder request) {
    this.request = request;
  }

  /** GETs the URL on a thread of its own into dirPath/fileName, then tells the listener on the main thread. */
  public void start(OnDownloadListener listener) {
    Handler mainHandler = new Handler(Looper.getMainLooper());
    new Thread(() -> {
      try {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        request.headers.forEach(connection::setRequestProperty);
        int status = connection.getResponseCode();
        if (status < 200 || status > 299) {
          throw new IOException("HTTP " + status);
        }
        new File(request.dirPath).mkdirs();
        try (InputStream body = connection.getInputStream()) {
          Files.copy(body, new File(request.dirPath, request.fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        mainHandler.post(listener::onDownloadComplete);
      } catch (Exception e) {
        // Any failure gives an empty Error, unlike the library's, which tells server errors from
        // connection errors.
        mainHandler.post(() -> listener.onError(new Error()));
      }
    }).start();
  }
}
