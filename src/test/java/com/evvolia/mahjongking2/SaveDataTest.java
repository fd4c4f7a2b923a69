/*
 * Checks that SaveData writes its win, draw and loss counters as JSON in that key order, reads
 * them back through setData, and keeps its current values when setData gets truncated JSON, plain
 * text or null.
 */
package com.evvolia.mahjongking2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The win, draw and loss counters round-trip through JSON; bad input leaves them as they were. */
public class SaveDataTest {
	private static SaveData counters(int win, int draw, int lose) {
		SaveData data = new SaveData();
		data.m_win = win;
		data.m_draw = draw;
		data.m_lose = lose;
		return data;
	}

	@Test
	public void countersRoundTripThroughJson() {
		SaveData copy = new SaveData();
		copy.setData(counters(7, 2, 3).toJsonString());
		assertEquals("{\"m_win\":7,\"m_draw\":2,\"m_lose\":3}", copy.toJsonString());
		// toBytes gives the bytes of the same JSON text.
		assertEquals(copy.toJsonString(), new String(copy.toBytes()));
	}

	@Test
	public void malformedJsonOrNullLeavesTheCounters() {
		SaveData data = counters(7, 2, 3);
		data.setData("{\"m_win\":");
		data.setData("not json at all");
		data.setData((String) null);
		assertEquals(counters(7, 2, 3).toJsonString(), data.toJsonString());
	}
}
