package com.welreto.mustachebashpremium.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.Xml;

import com.welreto.mustachebashpremium.logic.MustachePack;
import com.welreto.mustachebashpremium.logic.Stache;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the mustache packs from the property list (Apple's XML plist format) in the assets: an
 * array with a dict per pack (name, path, visible, bought, banners, staches), each stache a dict
 * (title, baseName, baseNameIpad). A missing key reads as null, false or an empty list.
 */
public class PListParser {
	private static final String TAG = "PListParser";
	static final String PACKS_PLIST = "mustache_packs.plist";
	private static final String LOCK_IMAGE = "lock.png";

	public static List<MustachePack> loadMustachePacks(Context context) {
		List<MustachePack> packs = new ArrayList<MustachePack>();
		InputStream in = null;
		try {
			in = context.getAssets().open(PACKS_PLIST);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			parser.nextTag(); // <plist>
			parser.nextTag();
			for (Object pack : (List<?>) readValue(parser)) {
				packs.add(toPack(context, (Map<?, ?>) pack));
			}
		} catch (IOException e) {
			Log.e(TAG, "loadMustachePacks: " + e);
		} catch (XmlPullParserException e) {
			Log.e(TAG, "loadMustachePacks: " + e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e(TAG, "loadMustachePacks: " + e);
				}
			}
		}
		return packs;
	}

	static MustachePack toPack(Context context, Map<?, ?> dict) {
		MustachePack pack = new MustachePack();
		pack.setName((String) dict.get("name"));
		pack.setPath((String) dict.get("path"));
		pack.setVisible(Boolean.TRUE.equals(dict.get("visible")));
		pack.setBought(Boolean.TRUE.equals(dict.get("bought")));
		List<String> banners = new ArrayList<String>();
		if (dict.get("banners") != null) {
			for (Object banner : (List<?>) dict.get("banners")) {
				banners.add((String) banner);
			}
		}
		pack.setBanners(banners);
		Drawable lockDrawable = ImageUtils.getInstance().loadAssetDrawable(context, pack.getPath() + "/" + LOCK_IMAGE);
		List<Stache> staches = new ArrayList<Stache>();
		if (dict.get("staches") != null) {
			for (Object item : (List<?>) dict.get("staches")) {
				Map<?, ?> stacheDict = (Map<?, ?>) item;
				Stache stache = new Stache();
				stache.setTitle((String) stacheDict.get("title"));
				stache.setBaseName((String) stacheDict.get("baseName"));
				stache.setBaseNameIpad((String) stacheDict.get("baseNameIpad"));
				String[] paths = CommonUtils.getMustachePaths(context, pack.getPath(), stache.getBaseName());
				if (paths.length > 0) {
					stache.setStacheDrawable(ImageUtils.getInstance().loadAssetDrawable(context, paths[0]));
				}
				stache.setLockDrawable(lockDrawable);
				staches.add(stache);
			}
		}
		pack.setStaches(staches);
		return pack;
	}

	/**
	 * Reads the value whose start tag the parser stands on, and leaves it on the end tag: dict as a
	 * Map, array as a List, true and false as Boolean, any other as its text.
	 */
	static Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
		String tag = parser.getName();
		if ("dict".equals(tag)) {
			Map<String, Object> dict = new HashMap<String, Object>();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				String key = parser.nextText();
				parser.nextTag();
				dict.put(key, readValue(parser));
			}
			return dict;
		}
		if ("array".equals(tag)) {
			List<Object> array = new ArrayList<Object>();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				array.add(readValue(parser));
			}
			return array;
		}
		if ("true".equals(tag) || "false".equals(tag)) {
			parser.nextTag();
			return Boolean.valueOf(tag);
		}
		return parser.nextText();
	}
}
