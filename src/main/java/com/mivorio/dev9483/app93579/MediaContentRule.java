/*
 * For RSS items, saves a media content element's url and stores it as media_link once the type
 * attribute shows it is an image.
 */
package com.mivorio.dev9483.app93579;

import com.xml.path.rules.Rule;
import com.xml.path.rules.RuleType;

final class MediaContentRule extends Rule {
	final RssRules owner;
	private String mediaLink = "";
	private String mediaType = "";

	MediaContentRule(RssRules rules, RuleType ruleType, String path, String... attributes) {
		super(ruleType, path, attributes);
		this.owner = rules;
	}

	@Override
	public final void handleParsedAttribute(int index, String value, Object target) {
		FeedEntry entry = (FeedEntry) target;
		switch (index) {
		default:
			break;
		case 0:
			this.mediaLink = value;
			break;
		case 1:
			this.mediaType = value;
			// A null type, or a type without "image" such as "video/mp4", leaves media_link
			// untouched. A type of "image/jpeg" stores the url saved at index 0.
			if ((this.mediaType == null) || (this.mediaType.indexOf("image") == -1))
				break;
			entry.setField("media_link", this.mediaLink);
		}
	}
}
