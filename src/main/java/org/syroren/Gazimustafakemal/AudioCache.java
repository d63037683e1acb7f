/*
 * A per-URL cache of audio entries. Each entry holds a cache file name, path and URI, a seek
 * position and a CacheItem status, and a listener is told when a status changes.
 */
package org.syroren.Gazimustafakemal;

public interface AudioCache {
  boolean containsKey(String url);
  CacheItem get(String url);
  String getCacheFile(String url);
  String getCacheFilePath(String url);
  String getCacheFileUri(String url);
  String getCacheFolder();
  String getNearestFilePath(String url);
  int getSeek(String url);
  CacheItem.Status getStatus(String url);
  String getUniqueCacheFilename(String url);
  boolean isCached(String url);
  void setCacheFile(String url, String cache_file);
  void setIsCached(String url, boolean isCached);
  void setOnStatusChangeListener(AudioCache.OnStatusChangeListener onStatusChangeListener);
  void setSeek(String url, int seek);
  /**
   * Sets the position and status together in a single call.
   */
  void setSeekAndStatus(String url, int seek, CacheItem.Status status);
  void setStatus(String url, CacheItem.Status status);
  
  /**
   * Receives the URL together with its new status.
   */
  public interface OnStatusChangeListener {
      void onStatusChange(String url, CacheItem.Status status);
  }
}
