/*
 * Sets a FeedEntry's thumb from an enclosure element's url when its type attribute names an image.
 */
package com.mivorio.dev9483.app93579;

import com.xml.path.rules.Rule;
import com.xml.path.rules.RuleType;

final class EnclosureRule extends Rule {
	final FeedRules owner;
	private String linkType = "";
	private String enclosureUrl = "";

	EnclosureRule(FeedRules rules, RuleType ruleType, String path, String... attributes) {
		super(ruleType, path, attributes);
		this.owner = rules;
	}

	@Override
	public final void handleParsedAttribute(int index, String value, Object target) {
		FeedEntry entry = (FeedEntry) target;

		switch (index) {
		case 0:
			this.linkType = value;
			break;
		case 1:
			this.enclosureUrl = value;
			// Type (index 0) must be stored before url (index 1). For example, "image/png" sets
			// thumb, while "audio/mpeg" does not. The length attribute (index 2) falls to default
			// and is ignored.
			if ((this.linkType != null) && (this.linkType.indexOf("image") != -1))
				entry.setField("thumb", this.enclosureUrl);
			break;
		default:
			break;
		}
	}
}
