/*
 * Copies each parsed attribute value into a FeedEntry's thumb. FeedRules registers it on the media
 * group thumbnail url.
 */
package com.mivorio.dev9483.app93579;

import com.xml.path.rules.Rule;
import com.xml.path.rules.RuleType;

final class GroupMediaThumbnailRule extends Rule {
	final FeedRules owner;

	GroupMediaThumbnailRule(FeedRules rules, RuleType ruleType, String path, String... attributes) {
		super(ruleType, path, attributes);
		this.owner = rules;
	}

	@Override
	public final void handleParsedAttribute(int index, String value, Object target) {
		FeedEntry entry = (FeedEntry) target;
		entry.setField("thumb", value);
	}
}
