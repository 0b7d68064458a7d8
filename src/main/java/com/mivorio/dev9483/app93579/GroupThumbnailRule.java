/*
 * Writes every parsed attribute value into a FeedEntry's thumb. FeedRules adds it for group
 * thumbnails only when includeGroupThumbnail is set.
 */
package com.mivorio.dev9483.app93579;

import com.xml.path.rules.Rule;
import com.xml.path.rules.RuleType;

final class GroupThumbnailRule extends Rule {
    final FeedRules owner;

    /**
     * The parameters are passed through to Rule as the rule type, the path and the attribute
     * names.
     */
    GroupThumbnailRule(final FeedRules owners,
                       final RuleType parent,
                       final String name,
                       final String... others) {
        super(parent, name, others);
        this.owner = owners;
    }

    @Override
    public final void handleParsedAttribute(final int n, final String s,
                        final Object o) {
        ((FeedEntry) o).setField("thumb", s);
    }
}
