/*
 * Checks plain helpers without an Android runtime: MessageData's page state,
 * StringUtils.friendly_time's buckets, and the MediaUtils and FileUtils text helpers.
 */
package com.jalmerex.chatuidemo.utils;

import static org.junit.Assert.assertEquals;

import com.jalmerex.chatuidemo.bean.MessageData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The rules the lists, the news pages and the settings screen rest on. */
public class RulesTest {

	@Test
	public void pageStateFollowsRowCount() {
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		// The state depends on row count or error. 0 rows gives 0, 1 row gives 2, 10 rows (1 + 9)
		// gives 1, and an error text or exception gives −1.
		assertEquals(0, new MessageData(page).state);
		page.add(Collections.<String, Object> emptyMap());
		assertEquals(2, new MessageData(page).state);
		page.addAll(Collections.nCopies(9, Collections.<String, Object> emptyMap()));
		assertEquals(1, new MessageData(page).state);
		assertEquals(-1, new MessageData("服务器异常").state);
		assertEquals(-1, new MessageData(new Exception()).state);
	}

	@Test
	public void friendlyTimeBuckets() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		assertEquals("刚刚", StringUtils.friendly_time(f.format(new Date(now - 10000))));
		// Five minutes plus one second back still falls into the five-minute bucket. A date two
		// days back with no time gives 前天. An old full timestamp yields only its date, and
		// unparseable text is returned unchanged.
		assertEquals("5分钟前", StringUtils.friendly_time(f.format(new Date(now - 5 * 60000 - 1000))));
		assertEquals("前天", StringUtils.friendly_time(new SimpleDateFormat("yyyy-MM-dd").format(new Date(now - 2 * 86400000L))));
		assertEquals("2020-01-02", StringUtils.friendly_time("2020-01-02 08:00:00"));
		assertEquals("不是日期", StringUtils.friendly_time("不是日期"));
	}

	@Test
	public void mediaTypeAndSizeText() {
		// The extension is matched without regard to case, and the query part "?x=1" is ignored.
		assertEquals("video", MediaUtils.getContentTypeByPath("/upload/v1.MP4?x=1"));
		assertEquals("audio", MediaUtils.getContentTypeByPath("/upload/a.mp3"));
		assertEquals("other", MediaUtils.getContentTypeByPath("/upload/readme"));
		assertEquals("512B", FileUtils.formatFileSize(512));
		// 1536 / 1024 = 1.5, shown with two decimals, and 3 × 1048576 gives 3.00MB. Sizes under
		// 1024 are shown in bytes with no decimals.
		assertEquals("1.50KB", FileUtils.formatFileSize(1536));
		assertEquals("3.00MB", FileUtils.formatFileSize(3 * 1048576L));
		assertEquals("", FileUtils.AppendToNameEnd(null));
	}
}
