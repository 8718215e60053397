package com.rallaria.appocr.model

/**
 * The translation service's answer: one result per line of the query.
 */
data class TranslationModel(
    var trans_result: List<TransResult?>? = null
) {
    data class TransResult(
        var dst: String? = null
    )
}
