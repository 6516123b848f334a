/*
 * Tests PListParser: readValue turning plist XML into Java values, toPack building a MustachePack
 * from such a map, and loadMustachePacks over the app's assets. It also tests
 * CommonUtils.getMustachePaths, which lists a stache's numbered images.
 */
package com.welreto.mustachebashpremium.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Xml;

import com.welreto.mustachebashpremium.logic.MustachePack;
import com.welreto.mustachebashpremium.logic.Stache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PListParserTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * nextTag moves the parser onto the root start tag before readValue is called, so readValue
	 * starts at a value's opening tag.
	 */
	private static Object read(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		parser.nextTag();
		return PListParser.readValue(parser);
	}

	@Test
	public void valuesReadAsTheirTypes() throws Exception {
		Object value = read("<dict><key>name</key><string>Free</string><key>visible</key><true/>"
				+ "<key>bought</key><false/><key>banners</key><array><string>01</string><string>02</string></array>"
				+ "<key>staches</key><array><dict><key>title</key><string>A</string></dict></array></dict>");
		Map<?, ?> dict = (Map<?, ?>) value;
		// Each element maps to a Java type: dict to Map, string to String, true and false to
		// Boolean, array to List, with nesting kept.
		assertEquals("Free", dict.get("name"));
		assertEquals(Boolean.TRUE, dict.get("visible"));
		assertEquals(Boolean.FALSE, dict.get("bought"));
		assertEquals(Arrays.asList("01", "02"), dict.get("banners"));
		assertEquals("A", ((Map<?, ?>) ((List<?>) dict.get("staches")).get(0)).get("title"));
	}

	@Test
	public void aMissingKeyReadsAsFalseOrEmpty() {
		// Only name and path are given, so every other key is missing.
		Map<String, Object> dict = new HashMap<String, Object>();
		dict.put("name", "Bare");
		dict.put("path", "packs/free");
		MustachePack pack = PListParser.toPack(context, dict);
		// Missing flags read as false and missing lists as empty, never null.
		assertFalse(pack.isVisible());
		assertFalse(pack.isBought());
		assertTrue(pack.getBanners().isEmpty());
		assertTrue(pack.getStaches().isEmpty());
	}

	@Test
	public void thePacksInTheAssetsLoadWithTheirDrawables() {
		List<MustachePack> packs = PListParser.loadMustachePacks(context);
		// The assets hold two packs: the first is bought and has 15 staches, ending with glasses
		// at index 14, and the second is not bought.
		assertEquals(2, packs.size());
		MustachePack free = packs.get(0);
		assertTrue(free.isBought());
		assertEquals(15, free.getStaches().size());
		assertEquals("glasses", free.getStacheByIndex(14).getBaseName());
		assertFalse(packs.get(1).isBought());
		Stache classic = free.getStacheByIndex(0);
		assertNotNull(classic.getStacheDrawable());
		// assertSame requires one lock drawable object shared by the pack's staches, not a copy
		// per stache.
		assertSame("the pack's lock image", classic.getLockDrawable(), free.getStacheByIndex(1).getLockDrawable());
		assertNotNull(classic.getLockDrawable());
	}

	@Test
	public void aStachesColoursAreItsNumberedImagesInOrder() {
		// The handlebar images _1 to _3 come back in number order, as full asset paths under the
		// pack folder.
		assertArrayEquals(new String[] { "packs/free/handlebar_1.png", "packs/free/handlebar_2.png", "packs/free/handlebar_3.png" },
				CommonUtils.getMustachePaths(context, "packs/free", "handlebar"));
		// A base name with no images gives an empty array, not null.
		assertEquals(0, CommonUtils.getMustachePaths(context, "packs/free", "nothing").length);
	}
}
