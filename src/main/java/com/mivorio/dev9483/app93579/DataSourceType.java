/*
 * The kinds of source a PlayerController can hold, with NONE before any is set.
 */
package com.mivorio.dev9483.app93579;

public enum DataSourceType {
    NONE,
    FILE_DESCRIPTOR,
    PATH_OR_URL,
    CONTENT_URI
}
