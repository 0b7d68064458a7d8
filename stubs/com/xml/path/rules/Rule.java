/*
 * Stand-in for the outside library com.xml.path.rules (no registry serves it): one rule on an
 * element path such as "/rss/channel/item/[http://search.yahoo.com/mrss/]thumbnail", where a step
 * in brackets names the element's namespace URI. Attribute names use the same "[ns]name" form.
 */
package com.xml.path.rules;

public abstract class Rule {
	final RuleType type;
	final String path;
	final String[] attributes;

	protected Rule(RuleType type, String path, String... attributes) {
		this.type = type;
		this.path = path;
		this.attributes = attributes;
	}

	/** Called for every attribute index in order, with null for an attribute the element lacks. */
	public void handleParsedAttribute(int index, String value, Object target) {
	}

	/** Called at the element's end tag with its own text, trimmed, when it has any. */
	public void handleParsedText(String text, Object target) {
	}
}
