/*
 * Sends a mail built from a MailModel off the main thread and reports the outcome on the main
 * thread to an optional listener.
 */
package com.rallaria.appocr.utils.mail

import com.rallaria.appocr.interfaces.OnMailSendListener
import com.rallaria.appocr.model.MailModel
import com.rallaria.appocr.utils.MailUtil
import javax.mail.Transport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/*
    发送邮件
 */
object MailSender {
    @JvmStatic
    fun getInstance() = this

    fun sendMail(mail: MailModel, onMailSendListener: OnMailSendListener? = null) {
        // The send starts at once in GlobalScope on the IO dispatcher, so it is not tied to any
        // lifecycle.
        val coroutinesOperation = GlobalScope.async(Dispatchers.IO) { Transport.send(MailUtil.createMailMessage(mail)) }
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // await rethrows any failure from building or sending the message, which then
                // reaches onError.
                coroutinesOperation.await()
                onMailSendListener?.onSuccess()
            } catch (e: Throwable) {
                onMailSendListener?.onError(e)
            }
        }
    }
}
