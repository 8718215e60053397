package com.rallaria.appocr.model

/**
 * A recognition result: one entry per recognised line, with the line's box in the photo.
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
        var left: Int = 0,
        var top: Int = 0,
        var width: Int = 0,
        var height: Int = 0
    )
}
