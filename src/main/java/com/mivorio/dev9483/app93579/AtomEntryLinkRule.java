/*
 * Maps an Atom entry link element onto a FeedEntry's link, media_link and thumb fields. Type and
 * rel are kept in fields as their attribute callbacks arrive, and the href callback then decides
 * which entry fields receive the href.
 */
package com.mivorio.dev9483.app93579;

import com.xml.path.rules.Rule;
import com.xml.path.rules.RuleType;

final class AtomEntryLinkRule extends Rule {
	final FeedRules owner;
	private String linkType = "";
	private String linkRel = "";
	private String linkHref = "";

	/**
	 * FeedRules registers this rule with the attributes type, rel and href, so indexes 0, 1 and 2
	 * map to those names.
	 */
	AtomEntryLinkRule(FeedRules rules, RuleType ruleType, String path, String... attributes) {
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
			this.linkType = value;
			break;
		case 1:
			this.linkRel = value;
			break;
		case 2:
			this.linkHref = value;
			// This reads the type and rel saved by earlier calls, so both must be stored before
			// href arrives. For example, type "image/jpeg" with rel "enclosure" sets media_link
			// and thumb but not link, because the type is not text/html.
			if ((this.linkType != null) && (this.linkType.indexOf("image") != -1) && (this.linkRel != null) && (this.linkRel.equals("enclosure"))) {
				entry.setField("media_link", this.linkHref);
				entry.setField("thumb", this.linkHref);
			}
			if (((this.linkType == null) || (this.linkType.equals("text/html"))) && (this.linkRel == null)) {
				entry.setField("link", value);
			} else if (((this.linkType == null) || (this.linkType.equals("text/html"))) && ((this.linkRel.equals("self")) || (this.linkRel.equals("alternate")))) {
				entry.setField("link", value);
			}
			break;
		}

	}
}
