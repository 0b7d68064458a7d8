/*
 * Builds, for RuleParser, one text rule that copies an element's text into a named FeedEntry
 * field.
 */
package com.mivorio.dev9483.app93579;

import com.xml.path.rules.Rule;
import com.xml.path.rules.RuleType;

import java.util.ArrayList;

/**
 * Element-text rules: the text of the element at the path goes to the FeedEntry field, whose name is
 * passed on as the same instance (setField compares with ==).
 */
final class RuleHelper {
	private RuleHelper() {
	}

	static void addElementRule(ArrayList rules, final String field, String path) {
		// The anonymous Rule captures field, so it always writes into that field of whatever
		// target the parser passes in.
		rules.add(new Rule(RuleType.TEXT, path) {
			@Override
			public void handleParsedText(String text, Object target) {
				((FeedEntry) target).setField(field, text);
			}
		});
	}
}
