/*
 * Downloads a URL with HTTP GET into a named file under a cache directory, and retries failed
 * attempts. A static table shared by all calls counts attempts for each URL. An entry starts at 0,
 * goes up by one on each failure and is removed on success. Retrying stops once it reaches 2,
 * which is three attempts in total.
 */
package com.ixdetec.bqmmsdk.download;

import com.ixdetec.bqmmsdk.utils.Constants;
import com.ixdetec.common.util.Logger;
import com.ixdetec.core.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

public class FileDownloader {
  /**
   * Keyed by the URL as passed in, before encoding. A URL whose attempts ran out keeps its entry
   * at 2, so a later call for it makes just one attempt.
   */
  private static Hashtable<String, Integer> map = new Hashtable();

  public static boolean downloadFile(String urlStr, File cacheDir, String cacheFileName) {
    boolean result = false;
    while (true) {
      if (!map.containsKey(urlStr)) {
        map.put(urlStr, 0);
      }
      File cacheFile = new File(cacheDir, cacheFileName);
      HttpURLConnection conn = null;
      InputStream inStream = null;
      FileOutputStream outStream = null;
      try {
        String requestUrl = StringUtils.encodeUrl(urlStr);
        URL relUrl = new URL(requestUrl);
        conn = (HttpURLConnection) relUrl.openConnection();
        conn.setConnectTimeout(20 * 1000);
        conn.setReadTimeout(10 * 1000);
        conn.setInstanceFollowRedirects(true);
        conn.setDoInput(true);
        conn.setRequestMethod("GET");
        // A status other than 200 throws nothing and leaves result false, so the check after the
        // finally block decides whether to retry.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
          inStream = conn.getInputStream();
          outStream = new FileOutputStream(cacheFile);
          byte[] b = new byte[4096];
          int k;
          while ((k = inStream.read(b)) != -1) {
            outStream.write(b, 0, k);
          }
          map.remove(urlStr);
          result = true;
        }
      } catch (Exception e) {
        Logger.log("download fail --" + urlStr);
        // Retries here by recursion rather than by the loop. The recursive call reuses the same
        // counter, because the entry already exists and is not reset.
        if (map.get(urlStr) != null && map.get(urlStr) < 2) {
          int count = map.get(urlStr);
          Logger.logFormat(Constants.DOWNLOAD_LOG, new Object[]{"Re-download " + urlStr + ":" + count});
          map.put(urlStr, ++count);
          result = FileDownloader.downloadFile(urlStr, cacheDir, cacheFileName);
          return result;
        }
      } finally {
        try {
          if (inStream != null) {
            inStream.close();
          }
          if (outStream != null) {
            outStream.close();
          }
          if (conn != null) {
            conn.disconnect();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      // Not downloaded yet: try again until the attempt counter reaches 2
      if (map.get(urlStr) != null && map.get(urlStr) < 2) {
        int count = map.get(urlStr);
        Logger.logFormat(Constants.DOWNLOAD_LOG, new Object[]{"Re-download " + urlStr + ":" + count});
        map.put(urlStr, ++count);
        continue;
      }
      break;
    }
    return result;
  }
}
