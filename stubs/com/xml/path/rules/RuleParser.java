/*
 * Stand-in for the outside library com.xml.path.rules (no registry serves it): runs a list of rules
 * over a namespace-aware XmlPullParser. Paths are compared whole (namespace URIs hold slashes);
 * rules on one path fire in list order; the item callback marks the start and end of each item.
 */
package com.xml.path.rules;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class RuleParser {
	public interface ItemCallback {
		void onItemStart(Object target);

		void onItemEnd(Object target);
	}

	private RuleParser() {
	}

	public static void parse(XmlPullParser parser, List<Rule> rules, Object target, String itemPath, ItemCallback callback)
			throws XmlPullParserException, IOException {
		ArrayList<String> paths = new ArrayList<String>();
		ArrayList<StringBuilder> texts = new ArrayList<StringBuilder>();
		String path = "";
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				paths.add(path);
				texts.add(new StringBuilder());
				path = path + "/" + step(parser.getNamespace(), parser.getName());
				if (path.equals(itemPath))
					callback.onItemStart(target);
				for (Rule rule : rules) {
					if (rule.type != RuleType.ATTRIBUTE || !rule.path.equals(path))
						continue;
					for (int i = 0; i < rule.attributes.length; i++)
						rule.handleParsedAttribute(i, attribute(parser, rule.attributes[i]), target);
				}
			} else if (event == XmlPullParser.TEXT && !texts.isEmpty()) {
				texts.get(texts.size() - 1).append(parser.getText());
			} else if (event == XmlPullParser.END_TAG) {
				String text = texts.remove(texts.size() - 1).toString().trim();
				for (Rule rule : rules) {
					if (rule.type == RuleType.TEXT && rule.path.equals(path) && text.length() > 0)
						rule.handleParsedText(text, target);
				}
				if (path.equals(itemPath))
					callback.onItemEnd(target);
				path = paths.remove(paths.size() - 1);
			}
		}
	}

	private static String step(String namespace, String name) {
		return namespace == null || namespace.length() == 0 ? name : "[" + namespace + "]" + name;
	}

	private static String attribute(XmlPullParser parser, String spec) {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (spec.equals(step(parser.getAttributeNamespace(i), parser.getAttributeName(i))))
				return parser.getAttributeValue(i);
		}
		return null;
	}
}
