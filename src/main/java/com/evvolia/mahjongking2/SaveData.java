/*
 * Holds win, draw and lose counts and converts them to and from JSON with Gson, for example
 * {"m_win":3,"m_draw":1,"m_lose":2}.
 */
package com.evvolia.mahjongking2;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class SaveData {

	public final static String TAG = "SaveData";
	public final static boolean DEBUG_ON = false;

	int m_win = 0;
	int m_draw = 0;
	int m_lose = 0;

	SaveData()
	{}

	public void setData(String strData) {
		if(strData == null) {
			return;
		}

		SaveData saveData = null;
		try {
			// Malformed JSON leaves saveData null, so the overload below returns and the current
			// counts stay as they are.
			saveData = new Gson().fromJson(strData, SaveData.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		setData(saveData);
	}

	public void setData(SaveData saveData) {
		if (saveData == null) {
			return;
		}

		m_win = saveData.m_win;
		m_draw = saveData.m_draw;
		m_lose = saveData.m_lose;
	}

	public String toJsonString() {
		return new Gson().toJson(this);
	}

	public byte[] toBytes() {
		// getBytes uses the platform default charset.
		return toJsonString().getBytes();
	}
};
