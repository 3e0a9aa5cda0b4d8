// Part of the backend stand-in (see LeapBackend): the plain essay grader behind POST /v1/context/assess_text.
// Counts, readability figures and scores are computed from the text; "error" annotations come from simple rules
// and "advanced" ones mark words of 8+ letters. Offsets are into the whole text, end exclusive.
package com.renvaria.leap.backend

import java.util.Locale
import kotlin.math.roundToInt
import kotlin.math.sqrt

internal val WORD_RE = Regex("[A-Za-z]+(?:'[A-Za-z]+)?")
private val SENTENCE_RE = Regex("[^.!?\\s][^.!?\\n]*[.!?]*")

private class Rule(val re: Regex, val kind: String, val cat: String, val sub: String, val desc: String,
                   val zhCat: String, val zhSub: String, val zhDesc: String, val fix: (MatchResult) -> String)

private val RULES = listOf(
    Rule(Regex("^[a-z][A-Za-z']*"), "mechanics", "Mechanics", "Capitalization", "A sentence starts with a capital letter.",
        "书写规范", "大小写", "句子的第一个字母要大写。") { it.value.replaceFirstChar { c -> c.uppercaseChar() } },
    Rule(Regex("(?<![A-Za-z'])i(?![A-Za-z'])"), "mechanics", "Mechanics", "Capitalization", "The pronoun I is always written as a capital letter.",
        "书写规范", "大小写", "代词 I 永远大写。") { "I" },
    Rule(Regex("\\b(\\w+)\\s+\\1\\b", RegexOption.IGNORE_CASE), "grammar", "Grammar", "Repeated word", "The same word is written twice.",
        "语法", "重复单词", "同一个单词连着写了两次。") { it.groupValues[1] },
    Rule(Regex("\\b[A-Za-z]*([A-Za-z])\\1\\1[A-Za-z]*\\b"), "spelling", "Spelling", "Misspelling", "No English word has one letter three times in a row.",
        "拼写", "拼写错误", "英语单词里不会有三个相同的字母连在一起。") { it.value.replace(Regex("([A-Za-z])\\1\\1+"), "$1$1") },
)

private fun ann(type: String, cat: String, sub: String, desc: String, s: Int, e: Int, text: String, fix: List<String>) = linkedMapOf(
    "category" to cat, "description" to desc, "end" to e,
    "spans" to listOf(linkedMapOf("correction" to fix, "end" to e, "start" to s, "text" to text)),
    "start" to s, "subcategory" to sub, "type" to type)

private fun f(x: Double) = String.format(Locale.US, "%.1f", if (x.isNaN() || x.isInfinite()) 0.0 else x)

private fun syllables(w: String) = Regex("[aeiouy]+").findAll(w.lowercase().removeSuffix("e")).count().coerceAtLeast(1)

/** The ArticleUpdate JSON for [text]. */
internal fun assess(text: String, level: Int, lang: String): Map<String, Any?> {
    val words = WORD_RE.findAll(text).map { it.value }.toList()
    val nW = words.size.coerceAtLeast(1).toDouble()
    val errors = HashMap<String, Int>()
    var longSentences = 0
    val sentences = SENTENCE_RE.findAll(text).map { m ->
        val s = m.range.first
        val str = m.value.trimEnd()
        if (WORD_RE.findAll(str).count() > 25) longSentences++
        val en = ArrayList<Map<String, Any>>()
        val zh = ArrayList<Map<String, Any>>()
        val found = RULES.flatMap { r -> r.re.findAll(str).map { r to it }.toList() }.sortedBy { it.second.range.first }
            .distinctBy { it.second.range.first }
        for ((r, hit) in found) {
            val a = s + hit.range.first; val b = s + hit.range.last + 1
            errors[r.kind] = (errors[r.kind] ?: 0) + 1
            en += ann("error", r.cat, r.sub, r.desc, a, b, hit.value, listOf(r.fix(hit)))
            zh += ann("error", r.zhCat, r.zhSub, r.zhDesc, a, b, hit.value, listOf(r.fix(hit)))
        }
        for (w in WORD_RE.findAll(str).filter { it.value.length >= 8 }) {
            val a = s + w.range.first; val b = s + w.range.last + 1
            en += ann("advanced", "Vocabulary", "Advanced word", "\"${w.value}\" is an advanced word.", a, b, w.value, emptyList())
            zh += ann("advanced", "词汇", "高级词汇", "“${w.value}” 是高级词汇，用得好！", a, b, w.value, emptyList())
        }
        linkedMapOf("annotations" to en, "annotations_zh" to zh)
    }.toList()
    val nS = sentences.size.coerceAtLeast(1).toDouble()
    val syl = words.map { syllables(it) }
    val complex = syl.count { it >= 3 }
    val letters = words.sumOf { it.count(Char::isLetter) }
    val wps = words.size / nS; val spw = syl.sum() / nW; val cpw = letters / nW
    val fk = 0.39 * wps + 11.8 * spw - 15.59
    val ari = 4.71 * cpw + 0.5 * wps - 21.43
    val linsear = ((words.size - complex) + 3.0 * complex) / nS
    val unique = words.map { it.lowercase() }.toSet().size
    val paragraphs = text.split('\n').count { it.isNotBlank() }
    val nErr = errors.values.sum()
    val contents = (1 + words.size / 15).coerceAtMost(5)
    val correctness = (5 - nErr).coerceIn(0, 5)
    val coherence = (1 + sentences.size / 2).coerceAtMost(5)
    val relevance = (1 + unique / 12).coerceAtMost(5)
    val structure = (paragraphs + sentences.size / 3).coerceIn(1, 5)
    val senior = level > 9   // the app shows coherence and relevance only above grade 9
    return linkedMapOf(
        "errors_grammar" to "${errors["grammar"] ?: 0}", "errors_mechanics" to "${errors["mechanics"] ?: 0}",
        "errors_spelling" to "${errors["spelling"] ?: 0}", "errors_style" to "$longSentences",
        "language" to lang, "leap_level" to "${fk.roundToInt().coerceIn(1, 12)}",
        "nr_of_advanced_words" to "${words.count { it.length >= 8 }}", "nr_of_characters" to "${text.length}",
        "nr_of_paragraphs" to "$paragraphs", "nr_of_punctuation" to "${text.count { it in ".,;:!?'\"-()" }}",
        "nr_of_sentences" to "${sentences.size}", "nr_of_unique_words" to "$unique", "nr_of_words" to "${words.size}",
        "read_ari" to f(ari), "read_coleman_liau" to f(0.0588 * cpw * 100 - 0.296 * nS * 100 / nW - 15.8),
        "read_dale_chall" to f(0.1579 * complex * 100 / nW + 0.0496 * wps + if (complex * 100 / nW > 5) 3.6365 else 0.0),
        "read_flesch_kincaid" to f(fk), "read_flesch_reading_ease" to f(206.835 - 1.015 * wps - 84.6 * spw),
        "read_forcast" to f(20 - syl.count { it == 1 } * 150 / nW / 10), "read_fry" to f((fk + ari) / 2),
        "read_gunning_fog" to f(0.4 * (wps + 100.0 * complex / nW)),
        "read_linsear_write" to f(if (linsear > 20) linsear / 2 else (linsear - 2) / 2),
        "read_smog" to f(1.043 * sqrt(complex * 30 / nS) + 3.1291),
        "score_coherence" to "$coherence", "score_contents" to "$contents", "score_correctness" to "$correctness",
        "score_max_coherence" to 5, "score_max_contents" to 5, "score_max_correctness" to 5,
        "score_max_relevance" to 5, "score_max_structure" to 5, "score_max_total" to if (senior) "25" else "15",
        "score_relevance" to relevance, "score_structure" to structure,
        "score_total" to "${contents + correctness + structure + if (senior) coherence + relevance else 0}",
        "sentences" to sentences, "student_level" to level, "translation" to "", "word_length" to f(cpw), "text" to text)
}
