// Stands in for the PRDownloader library, which no registry here serves.
package com.downloader;

/** Told on the main thread how a download ended. */
public interface OnDownloadListener {
  void onDownloadComplete();

  void onError(Error error);
}
