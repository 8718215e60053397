package com.rallaria.appocr.model

/**
 * A recognition result: one entry per recognised line, with the line's left edge in the photo.
 */
data class OCRModel(
    var words_result_num: Int = 0,
    var words_result: List<WordsResultBean?>? = null
) {
    data class WordsResultBean(
        var words: String? = null,
        var location: Location? = null
    )

    data class Location(
        var left: Int = 0
    )
}
