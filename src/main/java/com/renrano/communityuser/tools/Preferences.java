/*
 * Wraps the default SharedPreferences with typed save and get helpers, each save committing
 * synchronously through one shared Editor, plus Gson storage of lists as JSON strings. Getters
 * fall back to an empty string, false or zero when a key is absent.
 */
package com.renrano.communityuser.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class Preferences {
	String DEBUG_TAG = "LibSharedPreferences";
	SharedPreferences pre = null;
	SharedPreferences.Editor editor = null;

	public Preferences(Context mContext) {
		pre = PreferenceManager.getDefaultSharedPreferences(mContext);
		editor = pre.edit();
	}

	// 保存字段值
	public void saveString(String rs, String s) {
		editor.putString(rs, s);
		editor.commit();
	}

	// 保存字段值
	public void saveBoolean(String rs, boolean s) {
		editor.putBoolean(rs, s);
		editor.commit();
	}

	// 保存字段值
	public void saveFloat(String rs, float s) {
		editor.putFloat(rs, s);
		editor.commit();
	}

	// 保存字段值
	public void saveDouble(String rs, double s) {
		// The double is narrowed to float, so getDouble() returns that stored float.
		editor.putFloat(rs, (float) s);
		editor.commit();
	}

	// 保存字段值
	public void saveInt(String rs, int i) {
		editor.putInt(rs, i);
		editor.commit();
	}

	// 保存字段值
	public void saveLong(String rs, long l) {
		editor.putLong(rs, l);
		editor.commit();
	}

	// 获取字段值
	public String getString(String rs) {
		return pre.getString(rs, "");
	}

	// 获取字段值
	public boolean getBoolean(String rs) {
		return pre.getBoolean(rs, false);
	}

	// 获取字段值
	public float getFloat(String rs) {
		return pre.getFloat(rs, 0);
	}

	// 获取字段值
	public float getDouble(String rs) {
		return pre.getFloat(rs, 0);
	}

	// 获取字段值
	public int getInt(String rs) {
		return pre.getInt(rs, 0);
	}

	// 获取字段值
	public long getLong(String rs) {
		return pre.getLong(rs, 0);
	}

	// 保存一个集合
	public <T> void setDataList(String tag, List<T> info) {
		// A null or empty list writes nothing, leaving any earlier value under tag in place.
		if (null == info || info.size() <= 0) {
			return;
		}
		Gson gson = new Gson();
		// 转换成json数据，再保存
		String strJson = gson.toJson(info);
		// remove() drops only the earlier value under tag before the list is
		// written.
		editor.remove(tag);
		editor.putString(tag, strJson);
		editor.commit();

	}

	// 获取以保存的集合; cls is the element type, as a generic T is gone at run time
	@SuppressWarnings("unchecked")
	public <T> List<T> getDataList(String tag, Class<T> cls) {

		List<T> datalist = new ArrayList<T>();
		// The null default tells a missing key apart from a stored string; a missing key gives an
		// empty list.
		String strJson = pre.getString(tag, null);
		if (null == strJson) {
			return datalist;
		}
		Gson gson = new Gson();
		// getParameterized builds the type List of cls so Gson creates cls elements rather than
		// maps; with cls String and stored ["a","b"], the result is a two-element list of strings.
		datalist = (List<T>) gson.fromJson(strJson, TypeToken.getParameterized(List.class, cls).getType());
		return datalist;

	}
}
