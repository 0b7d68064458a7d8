/*
 * Sets a FeedEntry's link, media_link and thumb from a feed-level Atom link element, using saved
 * rel and type values when the href attribute arrives.
 */
package com.mivorio.dev9483.app93579;

import com.xml.path.rules.Rule;
import com.xml.path.rules.RuleType;

final class AtomFeedLinkRule extends Rule {
	final AtomRules owner;
	private String href = "";
	private String rel = "";
	private String type = "";

	AtomFeedLinkRule(AtomRules rules, RuleType ruleType, String path, String... attributes) {
		super(ruleType, path, attributes);
		this.owner = rules;
	}

	@Override
	public final void handleParsedAttribute(int index, String value, Object target) {
		FeedEntry entry = (FeedEntry) target;
		switch (index) {
		default:
			break;
		case 1:
			this.type = value;
			break;
		case 0:
			this.rel = value;
			break;
		case 2:
			this.href = value;
			// For example, type "text/html" with rel "alternate" sets link. A null type with a
			// null rel also sets link. Type "image/png" with rel "enclosure" skips this and sets
			// media_link and thumb below.
			if (((this.type == null) || (this.type.equals("text/html")))
					&& ((this.rel == null) || (this.rel.equals("self")) || (this.rel.equals("alternate"))))
				entry.setField("link", value);
			if ((this.type != null) && (this.type.indexOf("image") != -1) && (this.rel != null)
					&& (this.rel.equals("enclosure"))) {
				entry.setField("media_link", value);
				entry.setField("thumb", value);
			}
			break;
		}
	}
}
