/*
 * Wraps one SharedPreferences file in a process-wide singleton that keeps one lazily created
 * editor. The put and remove calls stage changes on that editor. commit writes the staged changes
 * and drops the editor, so the next write starts a new one. Only clearAll and putBooleanAndCommit
 * commit on their own.
 */
package com.bratetra.other;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PrefsHelper implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static PrefsHelper instance = null;

	/**
	 * The first call fixes the file; later calls return that instance whatever context or name
	 * they pass.
	 */
	public static synchronized PrefsHelper getInstance(Context context,
			String prefsName) {
		if (null == instance) {
			instance = new PrefsHelper(context, prefsName);
		}
		return instance;
	}

	public interface PrefsChangeListener {
		void onValueChanged(SharedPreferences p, String k);
	}

	private final List<PrefsChangeListener> listeners = new ArrayList<PrefsChangeListener>();

	private SharedPreferences prefs;
	/**
	 * Null when no changes are pending. All put methods share it, so changes staged by different
	 * callers are committed together.
	 */
	private SharedPreferences.Editor editor;

	private PrefsHelper(Context c, String prefsName) {
		prefs = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	/**
	 * Commits synchronously, and does nothing when nothing is staged.
	 */
	public void commit() {
		if (editor != null) {
			editor.commit();
			editor = null;
		}
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public int getInt(String key, int def) {
		return prefs.getInt(key, def);
	}

	public String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	public Map<String, ?> getAll() {
		return prefs.getAll();
	}

	public void putBoolean(String key, boolean value) {
		if (editor == null) {
			editor = prefs.edit();
		}
		editor.putBoolean(key, value);
	}

	/**
	 * Because the editor is shared, this also writes any earlier changes that were staged but not
	 * committed.
	 */
	public void putBooleanAndCommit(String key, boolean value) {
		putBoolean(key, value);
		editor.commit();
		editor = null;
	}

	public void putInt(String key, int value) {
		if (editor == null) {
			editor = prefs.edit();
		}
		editor.putInt(key, value);
	}

	public void putString(String key, String value) {
		if (editor == null) {
			editor = prefs.edit();
		}
		editor.putString(key, value);
	}

	public void clearAll() {
		if (editor == null) {
			editor = prefs.edit();
		}
		// SharedPreferences applies clear before the puts staged in the same editor, so values put
		// before clearAll are kept when it commits.
		editor.clear();
		this.commit();
	}

	public void remove(String key) {
		if (editor == null) {
			editor = prefs.edit();
		}
		editor.remove(key);
	}

	/**
	 * Calls the listeners from the last list entry to the first.
	 */
	public void onSharedPreferenceChanged(SharedPreferences p, String key) {
		if (null != listeners) {
			for(int i = listeners.size() - 1; i >= 0; i--) {
				listeners.get(i).onValueChanged(p, key);
			}
		}
	}

}
