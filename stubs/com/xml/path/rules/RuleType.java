/*
 * Stand-in for the outside library com.xml.path.rules (no registry serves it): the kinds of rule.
 * ATTRIBUTE rules get an element's attributes at its start tag, TEXT rules its text at its end tag.
 */
package com.xml.path.rules;

public enum RuleType {
	ATTRIBUTE, TEXT
}
