/*
 * A mutable metadata record tied to a MetadataParser. Every string starts empty and tags starts as
 * an empty list, so no field begins null. Code outside this class can only use the byte-tagged
 * constructor.
 */
package com.mivorio.dev9483.app93579;

import java.util.ArrayList;
import java.util.List;

final class MetadataBuilder {

    private final MetadataParser owner;

    private MetadataBuilder(MetadataParser owner) {
        this.owner = owner;
        title = "";
        artist = "";
        album = "";
        genre = "";
        tags = new ArrayList();
    }

    MetadataBuilder(MetadataParser owner, byte ignored) {
        this(owner);
    }

    String title;
    String artist;
    String album;
    String genre;
    List tags;
}
