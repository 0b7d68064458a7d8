/*
 * Records a media group content url as a FeedEntry's media_link, but only for the entry whose
 * format attribute equals "5".
 */
package com.mivorio.dev9483.app93579;

import com.xml.path.rules.Rule;
import com.xml.path.rules.RuleType;

final class YoutubeFormatRule extends Rule {
	final FeedRules owner;
	private String mediaUrl = "";
	private String format = "";

	YoutubeFormatRule(FeedRules rules, RuleType ruleType, String path, String... attributes) {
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
			this.format = value;
			// The url from index 0 must already be stored. Format "5" sets media_link, while a
			// null format or "6" leaves it unchanged.
			if ((this.format == null) || (!this.format.equals("5")))
				break;
			entry.setField("media_link", this.mediaUrl);
		}
	}
}
