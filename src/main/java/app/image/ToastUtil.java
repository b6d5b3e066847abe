/*
 * Static helpers. storeParsed fills a lazily created shared map with one value per key, pulling
 * out part of the value when it contains a marker. showToast shows text either through an
 * activity's UI thread or directly.
 */
package app.image;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import app.task.ResultHolder;

import java.util.HashMap;

public abstract class ToastUtil {

   public static final String[] keys;
   public static int counter;
   public static HashMap cache;
   public static final String[] tags;


   static {
      tags = new String[]{"", "", "", "", ""};
      keys = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
   }

   public static void storeParsed(String key, String value) {
      // The map is created on first use and is shared by all callers.
      if(null == cache) {
         cache = new HashMap();
      }

      // The first value stored for a key is kept, and later calls with the same key are ignored.
      if(cache.containsKey(key)) {
         return;
      }

      // A value containing the marker stores its second split part after two replacements, and
      // stores nothing if it splits into fewer than two parts. A null value, or one without the
      // marker, is stored as it is.
      if(null != value && value.contains("")) {
         String[] parts = value.split("");
         if(null != parts && parts.length >= 2) {
            String dVal = parts[1];
            dVal = dVal.replace("", "");
            dVal = dVal.replace("", "");

            cache.put(key, dVal);
            return;
         }
      } else {
         cache.put(key, value);
      }
   }

   public static void showToast(Context context, String text) {
      // From an Activity, the toast is posted to its UI thread through a ResultHolder; other
      // contexts show a long toast directly.
      if(context instanceof Activity) {
         ((Activity)context).runOnUiThread(new ResultHolder(context, text, 4, false));
      } else {
         Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
         toast.show();
      }
   }
}
