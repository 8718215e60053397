package com.rallaria.appocr.interfaces

/**
 * The outcome of one mail sent by MailSender, on the main thread.
 */
interface OnMailSendListener {
    fun onSuccess()
    fun onError(e: Throwable)
}
