/*
 * Defines the parse rules for RSS 2.0 feeds, rooted at /rss/channel/item.
 */
package com.mivorio.dev9483.app93579;

import com.xml.path.rules.RuleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class RssRules extends FeedRules {
	/**
	 * When set, addExtraRules also registers MediaContentRule for item media content.
	 */
	private boolean includeMedia = false;

	public RssRules(boolean includeMedia) {
		this.includeMedia = includeMedia;
	}

	@Override
	public final Map getRulePaths() {
		// A new map is built on each call, mapping FeedEntry field names to element paths. "ITEM"
		// holds the path of the item element itself.
		Map pathMap = new HashMap();
		pathMap.put("title", "/rss/channel/item/title");
		pathMap.put("link", "/rss/channel/item/link");
		pathMap.put("description", "/rss/channel/item/description");
		pathMap.put("pubdate", "/rss/channel/item/pubDate");
		pathMap.put("encoded", "/rss/channel/item/[http://purl.org/rss/1.0/modules/content/]encoded");
		pathMap.put("ITEM", "/rss/channel/item");
		return pathMap;
	}

	@Override
	public final void addExtraRules(ArrayList rules) {
		// The channel-level image url is stored under "channel_image".
		RuleHelper.addElementRule(rules, "channel_image", "/rss/channel/image/url");
		if (this.includeMedia) {
			MediaContentRule mediaContentRule = new MediaContentRule(this, RuleType.ATTRIBUTE, "/rss/channel/item/[http://search.yahoo.com/mrss/]content",
					new String[] { "url", "type" });
			rules.add(mediaContentRule);
		}
	}

	@Override
	public final String getItemPath() {
		return "/rss/channel/item";
	}
}
