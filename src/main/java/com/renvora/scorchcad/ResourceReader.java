/*
 * Reads a raw Android resource into one String.
 */
package com.renvora.scorchcad;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceReader
{
  public static String readRawResource(Context ctx, int resourceId) {
    InputStream inputStream = ctx.getResources().openRawResource(resourceId);
    InputStreamReader inputreader = new InputStreamReader(inputStream);
    BufferedReader buffreader = new BufferedReader(inputreader);
    String line;
    StringBuilder text = new StringBuilder();
    try {
      while (( line = buffreader.readLine()) != null) {
        text.append(line);
        // Each line gets a newline, so the result always ends with one even if the resource did
        // not.
        text.append('\n');
      }
    } catch (IOException e) {
      // A read error yields null rather than partial text; callers must allow for that.
      return null;
    } finally {
      // The reader is closed on both paths, and an error while closing is ignored.
      try { buffreader.close(); } catch (IOException e) {}
    }
    return text.toString();
  }

}
