/*
 * Collects one RSS or Atom item field by field and hands out copies of it. setField routes each
 * named field. Links are resolved against an xml:base built from the feed base and the entry base.
 * Description and content pieces are joined with spaces. Dates are formatted and set hasDate.
 * reset clears the per-item fields between items, while the feed base and channel image carry
 * over. findThumbnail falls back to the first img in HTML text.
 */
package com.mivorio.dev9483.app93579;

import android.content.ContentResolver;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public final class FeedEntry implements Cloneable {

	ContentResolver resolver;
	boolean atom;
	long id;

	String title;
	String link;
	String mediaLink;
	String thumbnail;
	String description;
	String content;
	String encodedContent;
	String pubDate;
	String updated;
	boolean hasDate;
	String now;
	private String feedXmlBase;
	private String xmlBase;

	boolean valid;

	String channelImage;

	FeedEntry(ContentResolver resolver, long id, boolean atom) {
		this.atom = atom;
		this.resolver = resolver;
		this.id = id;
		now = RssUtils.currentDate();
		// reset runs before feedXmlBase and channelImage are set because it never touches them.
		// pubDate defaults to the time taken just above.
		reset();
		feedXmlBase = "";
		channelImage = "";
	}

	public final void reset()
	{
		title = "";
		link = "";
		mediaLink = "";
		thumbnail = "";
		description = "";
		content = "";
		pubDate = now;
		updated = "";
		encodedContent = "";
		xmlBase = "";

		valid = true;
		hasDate = false;
	}

	public final void setField(String field, String value)
	{
		if (field == "title")
			this.title = value;
		else if (field == "link")
		{
			// Remove leading '/' char
			if (value != null && value.startsWith("/"))
				value = value.substring(1);

			// Prefix relative links with the xml:base
			if (value != null)
			{
				if (!xmlBase.equals("") && value.indexOf("http://") == -1 && value.indexOf("https://") == -1)
					link = xmlBase + "/" + value;
				else
					link = value;
			}

			// A null value keeps the previous link, which is still stripped of NUL characters and
			// trimmed.
			link = link.replaceAll("\000", "");
			link = link.trim();
		}
		else if (field == "media_link")
		{
			// Remove leading '/' char
			if (value != null && value.startsWith("/"))
				value = value.substring(1);

			// Prefix relative links with the xml:base
			if (value != null)
			{
				if (!xmlBase.equals("") && value.indexOf("http://") == -1 && value.indexOf("https://") == -1)
					mediaLink = xmlBase + "/" + value;
				else
					mediaLink = value;
			}

			mediaLink = mediaLink.replaceAll("\000", "");
		}
		else if (field == "description")
		{
			// Repeated pieces are joined with one space; for example, "A" then "B" gives "A B".
			if (!description.equals(""))
				description = description + " ";

			description = description + value;
		}
		else if (field == "content")
		{
			if (!content.equals(""))
				content = content + " ";

			content = content + value;
		}
		else if (field == "pubdate")
		{
			hasDate = true;
			pubDate = RssUtils.formatDate(value);
		}
		else if (field == "updated")
		{
			hasDate = true;
			updated = RssUtils.formatDate(value);
		}
		else if (field == "thumb")
			thumbnail = value;
		else if (field == "encoded")
			encodedContent = value;
		else if (field == "xmlbase")
		{
			// Remove leading '/' char
			if (value.startsWith("/"))
				value = value.substring(1);

			// Remove trailing '/' char
			if (value.endsWith("/"))
				value = value.substring(0, value.length() - 1);

			// Combine xmlbase from feed and entry if they exist
			if (xmlBase.equals(""))
			{
				// No existing xmlbase
				if (!feedXmlBase.equals(""))
					xmlBase = feedXmlBase + "/" + value;
				else
					xmlBase = value;
			}
			else
				xmlBase = xmlBase + "/" + value;
		}
		else if (field == "feed_xmlbase")
		{
			// Remove trailing filename
			int slash = value.lastIndexOf("/");

			// A last path segment that contains a dot is treated as a file name and dropped; for
			// example, feeds/main/rss.xml becomes feeds/main.
			if (slash != -1 && value.indexOf(".", slash) != -1)
				value = value.substring(0, slash);

			// Remove trailing '/' char
			if (value.endsWith("/"))
				value = value.substring(0, value.length() - 1);

			feedXmlBase = value;
		}
		else if (field == "channel_image")
			channelImage = value;
	}

	/**
	 * Returns true only when it fills an empty or null thumbnail from the src of the text's first
	 * img. A thumbnail that is already set is kept, and the method returns false.
	 */
	final boolean findThumbnail(String text) {
		if (thumbnail == null || thumbnail.equals("")) {
			Document doc = Jsoup.parse(text);
			if (doc == null) {
				doc = Jsoup.parseBodyFragment(text);
			}
			if (doc != null) {
				Element img = doc.select("img").first();
				if (img != null) {
					thumbnail = img.attr("src");
				}
			}
			return (thumbnail != null) && !thumbnail.equals("");
		}
		return false;
	}

	/** A copy that keeps this entry's values after the next reset. */
	final FeedEntry copy() {
		// The class implements Cloneable, so clone cannot throw here. The copy shares the same
		// string objects, and reset assigns new ones rather than changing them.
		try {
			return (FeedEntry) clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
