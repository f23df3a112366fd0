// Stands in for the PRDownloader library, which no registry here serves.
package com.downloader;

/** Why a download failed: a bad URL, no connection, or a status outside 2xx. */
public class Error {
}
