/*
 * Maps each field name to a slash-separated path in which every step carries the bracketed Atom
 * namespace before its name. The ITEM key holds the entry path itself, so the item path and the
 * field paths always agree.
 */
package com.mivorio.dev9483.app93579;

import java.util.HashMap;
import java.util.Map;

/**
 * Rules for Atom feeds (the YouTube feeds), with every item path rooted at /feed/entry.
 */
final class AtomRules extends FeedRules {
	private static final String ATOM = "[http://www.w3.org/2005/Atom]";

	@Override
	public final Map getRulePaths() {
		Map pathMap = new HashMap();
		pathMap.put("title", getItemPath() + "/" + ATOM + "title");
		pathMap.put("description", getItemPath() + "/" + ATOM + "summary");
		pathMap.put("content", getItemPath() + "/" + ATOM + "content");
		pathMap.put("pubdate", getItemPath() + "/" + ATOM + "published");
		pathMap.put("updated", getItemPath() + "/" + ATOM + "updated");
		pathMap.put("ITEM", getItemPath());
		return pathMap;
	}

	@Override
	public final String getItemPath() {
		return "/" + ATOM + "feed/" + ATOM + "entry";
	}
}
