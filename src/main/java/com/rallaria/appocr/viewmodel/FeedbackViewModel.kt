/*
 * Builds the feedback mail: the server, sender and recipient settings come from string resources,
 * and the caller supplies only the body.
 */
package com.rallaria.appocr.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.rallaria.appocr.R
import com.rallaria.appocr.model.MailModel
import com.rallaria.appocr.utils.MetaData

/**
 * 描述：反馈的内容ViewModel
 */
class FeedbackViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Read once when the ViewModel is created, from application metadata under the key shown.
     */
    var channelId = MetaData.getChannelID(getApplication(), "UMENG_CHANNEL")

    /**
     * 获取邮件
     * @param contents String
     * @return MailModel
     */
    fun getMail(contents: String): MailModel {
        // Each call builds a new MailModel, and contents becomes the body unchanged, so an empty
        // string gives an empty body.
        return MailModel().apply {
            mailServerHost = getApplication<Application>().getString(R.string.feedback_email_host)
            mailServerPort = getApplication<Application>().getString(R.string.feedback_email_port)
            fromAddress = getApplication<Application>().getString(R.string.feedback_from_address)
            password = getApplication<Application>().getString(R.string.feedback_from_address_pwd)
            // A single recipient is wrapped in a list.
            toAddress =
                arrayListOf(getApplication<Application>().getString(R.string.feedback_to_address))
            // The subject is the app name plus a fixed suffix.
            subject = getApplication<Application>().getString(R.string.app_name) + "意见反馈"
            content = contents
        }
    }
}
