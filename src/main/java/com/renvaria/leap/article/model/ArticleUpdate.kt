/*
 * Holds one article's analysis results as a single serializable value: error counts, text
 * statistics, readability indices, category scores with their maximums, a nullable sentence list,
 * level fields and the text itself.
 */
package com.renvaria.leap.article.model

import java.io.Serializable

/**
 * Most numbers, totals included, are Strings, while the category maximums, relevance, structure
 * and student_level are Int, so callers must parse the Strings before doing arithmetic. Because
 * this class is Serializable, each Sentence in sentences must also be serializable, or writing an
 * instance throws NotSerializableException.
 */
data class ArticleUpdate(
    var errors_grammar: String,
    var errors_mechanics: String,
    var errors_spelling: String,
    var errors_style: String,
    var language: String,
    var leap_level: String,
    var nr_of_advanced_words: String,
    var nr_of_characters: String,
    var nr_of_paragraphs: String,
    var nr_of_punctuation: String,
    var nr_of_sentences: String,
    var nr_of_unique_words: String,
    var nr_of_words: String,
    var read_ari: String,
    var read_coleman_liau: String,
    var read_dale_chall: String,
    var read_flesch_kincaid: String,
    var read_flesch_reading_ease: String,
    var read_forcast: String,
    var read_fry: String,
    var read_gunning_fog: String,
    var read_linsear_write: String,
    var read_smog: String,
    var score_coherence: String,
    var score_contents: String,
    var score_correctness: String,
    var score_max_coherence: Int,
    var score_max_contents: Int,
    var score_max_correctness: Int,
    var score_max_relevance: Int,
    var score_max_structure: Int,
    var score_max_total: String,
    var score_relevance: Int,
    var score_structure: Int,
    var score_total: String,
    var sentences: List<Sentence>?,
    var student_level: Int,
    var translation: String,
    var word_length: String,
    var text: String
): Serializable
