/*
 * Reads and writes named settings in one private SharedPreferences file. Every setter commits
 * synchronously, so the value is on disk when it returns, but the calling thread blocks until
 * then. For keys never written, the getters give defaults: empty auto-reply text, sound type 1,
 * and every receive and notify switch on.
 */
package com.garvazo.qtim.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvazo.qtim.bean.Constants;

/**
 * The app's settings, kept in the preferences file Constants.SHAREPREFERENCEFILE.
 */
public class SharePreferenceUtil {

	private SharedPreferences sp;

	public SharePreferenceUtil(Context context) {
		sp = context.getSharedPreferences(Constants.SHAREPREFERENCEFILE, Context.MODE_PRIVATE);
	}

	public void setName(String name) {
		// name and password are only written here; code that reads them elsewhere must use the
		// same key strings.
		sp.edit().putString("name", name).commit();
	}

	public void setPassword(String password) {
		sp.edit().putString("password", password).commit();
	}

	/**
	 * 1 online, 2 invisible, 3 away.
	 */
	public void setUserState(int state) {
		// The value is stored as given; nothing here keeps it between 1 and 3.
		sp.edit().putInt("userState", state).commit();
	}

	public String getAutoReplyContent() {
		return sp.getString("autoReplyContent", "");
	}

	public void setAutoReplyContent(String content) {
		sp.edit().putString("autoReplyContent", content).commit();
	}

	public boolean getReceiveTroopMessage() {
		return sp.getBoolean("receiveTroopMessage", true);
	}

	public void setReceiveTroopMessage(boolean receive) {
		sp.edit().putBoolean("receiveTroopMessage", receive).commit();
	}

	public boolean getReceiveDepartmentMessage() {
		return sp.getBoolean("receiveDepartmentMessage", true);
	}

	public void setReceiveDepartmentMessage(boolean receive) {
		sp.edit().putBoolean("receiveDepartmentMessage", receive).commit();
	}

	public boolean getSoundNotify() {
		return sp.getBoolean("soundNotify", true);
	}

	public void setSoundNotify(boolean notify) {
		sp.edit().putBoolean("soundNotify", notify).commit();
	}

	public boolean getVibrateNotify() {
		return sp.getBoolean("vibrateNotify", true);
	}

	public void setVibrateNotify(boolean notify) {
		sp.edit().putBoolean("vibrateNotify", notify).commit();
	}

	/**
	 * 1 or 2.
	 */
	public int getSoundType() {
		return sp.getInt("soundType", 1);
	}

	public void setSoundType(int type) {
		sp.edit().putInt("soundType", type).commit();
	}
}
