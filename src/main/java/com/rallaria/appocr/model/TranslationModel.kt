package com.rallaria.appocr.model

/**
 * The translation service's answer: the languages, and one result per line of the query.
 */
data class TranslationModel(
    var from: String? = null,
    var to: String? = null,
    var trans_result: List<TransResult?>? = null
) {
    data class TransResult(
        var src: String? = null,
        var dst: String? = null
    )
}
