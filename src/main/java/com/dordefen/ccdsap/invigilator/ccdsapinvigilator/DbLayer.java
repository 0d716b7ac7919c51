/*
 * Wraps the app's private shared-preferences file "CCDSAP" as a small key-value store for the
 * session cookie and UI flags. Reads return "" or false for absent keys, string and boolean writes
 * commit synchronously, and deletes are applied asynchronously.
 */
package com.dordefen.ccdsap.invigilator.ccdsapinvigilator;

import android.content.Context;
import android.content.SharedPreferences;

public class DbLayer {
    private SharedPreferences prefs;

    public DbLayer(Context context) {
        prefs = context.getSharedPreferences("CCDSAP", Context.MODE_PRIVATE);
    }

    /**
     * Returns "" rather than null when the key is absent, so callers can call equals on the result
     * directly.
     */
    public String getData(String param) {
        return prefs.getString(param, "");
    }

    public boolean getDataBoolean(String param) {
        return prefs.getBoolean(param, false);
    }

    /**
     * commit writes synchronously, so a following read in any DbLayer instance sees the value.
     */
    public void setData(String param, String val) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(param, val);
        editor.commit();
    }
    public void setDataBoolean(String param, boolean val) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(param, val);
        editor.commit();
    }

    /**
     * apply updates memory at once and writes to disk in the background.
     */
    public void deleteData(String param) {
        SharedPreferences.Editor editor = getEditor();
        editor.remove(param);
        editor.apply();
    }

    /**
     * Each write takes a fresh editor, so separate writes are never batched together.
     */
    private SharedPreferences.Editor getEditor() {
        return prefs.edit();
    }

}
