/*
 * Groups three integer totals into one serializable record.
 */
package com.renvaria.leap.article.model

import java.io.Serializable

data class TextCountStats(
        var text_assessment_total: Int,
        var daily_exercise_total: Int,
        var activity_days_total: Int
) : Serializable
