/*
 * Holds four nullable strings in one record that can be serialized with Java object serialization.
 */
package com.renvaria.leap.article.model

import java.io.Serializable

data class PractiseDaily(var title: String?, var levelString: String?, var intro: String?, var imagePath: String?) : Serializable
