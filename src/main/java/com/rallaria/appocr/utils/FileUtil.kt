package com.rallaria.appocr.utils

import android.content.Context
import java.io.File

object FileUtil {

    /**
     * Where the camera writes a new photo: filesDir/<current millis>.jpg. The name is read back
     * as a time when the text is saved.
     */
    fun getSaveFile(context: Context): File? {
        return File(context.filesDir, "${System.currentTimeMillis()}.jpg")
    }

    /**
     * False when the source is missing or the target exists or cannot be made.
     */
    fun renameFile(oldPath: String, newPath: String): Boolean {
        val newFile = File(newPath)
        if (newFile.exists()) {
            return false
        }
        return File(oldPath).renameTo(newFile)
    }

    fun readFile(file: File): String {
        return file.readText()
    }

    fun writeText(file: File, text: String) {
        file.writeText(text)
    }
}
