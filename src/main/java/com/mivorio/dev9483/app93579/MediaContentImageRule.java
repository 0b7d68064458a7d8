/*
 * Uses a media content element's url as a FeedEntry's media_link when its type names an image, and
 * also as thumb when no thumbnail is set yet.
 */
package com.mivorio.dev9483.app93579;

import com.xml.path.rules.Rule;
import com.xml.path.rules.RuleType;

final class MediaContentImageRule extends Rule {
	final FeedRules owner;
	private String mediaUrl = "";
	private String mediaType = "";

	MediaContentImageRule(FeedRules rules, RuleType ruleType, String path, String... attributes) {
		super(ruleType, path, attributes);
		this.owner = rules;
	}

	@Override
	public final void handleParsedAttribute(int index, String value, Object target) {
		FeedEntry entry = (FeedEntry) target;
		switch (index) {
		case 0:
			this.mediaUrl = value;
			return;
		case 1:
			this.mediaType = value;
			if ((this.mediaType != null) && (this.mediaType.indexOf("image") != -1)) {
				// Thumb is filled only while entry.thumbnail is still empty, so a thumbnail set
				// earlier is kept. Media_link is overwritten either way.
				if ("".equals(entry.thumbnail))
					entry.setField("thumb", this.mediaUrl);
				entry.setField("media_link", this.mediaUrl);
			}
			break;
		}
	}
}
