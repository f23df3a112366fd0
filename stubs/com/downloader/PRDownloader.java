// Stands in for the PRDownloader library, which no registry here serves.
package com.downloader;

import android.content.Context;

import com.downloader.request.DownloadRequestBuilder;

public class PRDownloader {

  /**
   * Does nothing here; the library sets up its download queue.
   */
  public static void initialize(Context context) {
    // Nothing to set up: each download runs on a thread of its own.
  }

  public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
    return new DownloadRequestBuilder(url, dirPath, fileName);
  }
}
