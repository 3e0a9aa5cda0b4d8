/*
 * Pairs an article's uid, language and creation time with an ArticleUpdate.
 */
package com.renvaria.leap.article.model

import java.io.Serializable

data class ArticleDetails(
    var created_at: String,
    var uid: String,
    var details: ArticleUpdate,
    var language: String
):Serializable
