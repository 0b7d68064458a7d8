/*
 * Copies each parsed attribute value into a FeedEntry's thumb. FeedRules registers it for
 * thumbnails nested inside media content.
 */
package com.mivorio.dev9483.app93579;

import com.xml.path.rules.Rule;
import com.xml.path.rules.RuleType;

final class MediaContentThumbRule extends Rule {
	final FeedRules owner;

	MediaContentThumbRule(FeedRules rules, RuleType ruleType, String path, String... attributes) {
		super(ruleType, path, attributes);
		this.owner = rules;
	}

	@Override
	public final void handleParsedAttribute(int index, String value, Object target) {
		FeedEntry entry = (FeedEntry) target;
		entry.setField("thumb", value);
	}
}
