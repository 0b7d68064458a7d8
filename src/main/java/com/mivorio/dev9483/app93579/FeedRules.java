/*
 * Base for feed formats that builds the list of parse rules mapping feed elements onto FeedEntry
 * fields. Subclasses supply getItemPath and getRulePaths. Every path here is built by appending
 * namespace-qualified segments, written as "[namespace]name", to the item path or to the group
 * path derived from it. addRules and addGroupRules fill the caller's list, and addExtraRules is a
 * hook that does nothing unless a subclass overrides it.
 */
package com.mivorio.dev9483.app93579;

import com.xml.path.rules.RuleType;

import java.util.ArrayList;
import java.util.Map;

abstract class FeedRules {
	public abstract Map getRulePaths();

	public void addExtraRules(ArrayList rules) {
	}

	/**
	 * includeMediaContent adds the media content image rule, and includeGroupThumbnail adds the
	 * group thumbnail rule. Without these flags, only the fixed set of thumbnail, enclosure and
	 * Atom link rules is added.
	 */
	public void addRules(ArrayList rules, boolean includeGroupThumbnail, boolean includeMediaContent) {
		rules.add(new ThumbnailRule(this, RuleType.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]thumbnail", new String[] { "url" }));
		// This duplicates the previous thumbnail path, but its namespace string has no trailing
		// slash, so thumbnails under that spelling are matched too.
		rules.add(new MediaThumbnailRule(this, RuleType.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss]thumbnail", new String[] { "url" }));
		rules.add(new MediaContentThumbRule(this, RuleType.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]content/[http://search.yahoo.com/mrss/]thumbnail", new String[] { "url" }));
		rules.add(new EnclosureRule(this, RuleType.ATTRIBUTE, getItemPath() + "/enclosure", new String[] { "type", "url", "length" }));

		if (includeMediaContent) {
			rules.add(new MediaContentImageRule(this, RuleType.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]content", new String[] { "url", "type" }));
		}
		rules.add(new AtomEntryLinkRule(this, RuleType.ATTRIBUTE, getItemPath() + "/[http://www.w3.org/2005/Atom]link", new String[] { "type", "rel", "href" }));

		// Element rules copy element text into thumb, first from image/url and then from the image
		// element itself.
		RuleHelper.addElementRule(rules, "thumb", getItemPath() + "/image/url");
		RuleHelper.addElementRule(rules, "thumb", getItemPath() + "/image");
		if (includeGroupThumbnail)
			rules.add(new GroupThumbnailRule(this, RuleType.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", new String[] { "url" }));
	}

	public abstract String getItemPath();

	/**
	 * Adds rules for the media group element: the group thumbnail, the content URL chosen by
	 * format, the upload date stored as "updated", and the group description.
	 */
	public void addGroupRules(ArrayList rules) {
		rules.add(new GroupMediaThumbnailRule(this, RuleType.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", new String[] { "url" }));
		rules.add(new YoutubeFormatRule(this, RuleType.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]content", new String[] { "url", "[http://gdata.youtube.com/schemas/2007]format" }));

		RuleHelper.addElementRule(rules, "updated", getGroupPath() + "/[http://gdata.youtube.com/schemas/2007]uploaded");
		RuleHelper.addElementRule(rules, "description", getGroupPath() + "/[http://search.yahoo.com/mrss/]description");
	}

	public String getGroupPath() {
		return getItemPath() + "/[http://search.yahoo.com/mrss/]group";
	}
}
