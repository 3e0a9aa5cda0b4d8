/*
 * Holds one book's metadata as thirteen mutable, non-null strings, with _zh variants alongside
 * author, description and title.
 */
package com.renvaria.leap.reading.model

import java.io.Serializable

/**
 * Equality and hashCode use every property, so changing one alters the hash of a book already
 * stored in a set.
 */
data class ReadBook(
    var author: String,
    var author_zh: String,

    var category: String,

    var content_url: String,

    var country: String,

    var cover_url: String,

    var description: String,
    var description_zh: String,

    var language: String,
    var published_at: String,
    var title: String,
    var title_zh: String,

    var uid: String
) : Serializable {
}
