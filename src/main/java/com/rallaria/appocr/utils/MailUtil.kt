/*
 * Builds a MIME email from a MailModel without sending it. The SMTP host, port and login go into a
 * Session. The addresses fill the From, To, CC and BCC headers. The body and any attached files go
 * into a multipart/mixed message. MailAuthenticator hands the sender address and password to the
 * session whenever the server asks for credentials.
 */
package com.rallaria.appocr.utils

import android.text.Html
import android.text.Spanned
import com.rallaria.appocr.model.MailModel
import java.util.Properties
import javax.activation.DataHandler
import javax.activation.FileDataSource
import javax.mail.Authenticator
import javax.mail.Message
import javax.mail.PasswordAuthentication
import javax.mail.Session
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart
import javax.mail.internet.MimeUtility

/**
 * 邮件活用工具类
 */
object MailUtil {

    fun createMailMessage(mail: MailModel): MimeMessage {
        val properties = Properties()
        properties["mail.smtp.host"] = mail.mailServerHost
        properties["mail.smtp.port"] = mail.mailServerPort

        // Login is required, and the connection goes through an SSL socket factory, so SMTP runs
        // over SSL from the start.
        properties["mail.smtp.auth"] = "true"
        properties["mail.smtp.socketFactory.class"] = "javax.net.ssl.SSLSocketFactory"

        // getDefaultInstance returns the shared default session, created on the first call; later
        // calls reuse it with the properties it was first given.
        val session = Session.getDefaultInstance(properties, MailAuthenticator(mail.fromAddress, mail.password))
        val message = MimeMessage(session)

        val myMail = InternetAddress(mail.fromAddress)
        message.setFrom(myMail)

        // Each address string becomes an InternetAddress, and a malformed one throws
        // AddressException and stops the build; an empty list gives an empty array.
        val sendToList = mail.toAddress.map { InternetAddress(it) }.toTypedArray()
        message.setRecipients(Message.RecipientType.TO, sendToList)

        val ccToList = mail.ccAddress.map { InternetAddress(it) }.toTypedArray()
        message.setRecipients(Message.RecipientType.CC, ccToList)

        val bccToList = mail.bccAddress.map { InternetAddress(it) }.toTypedArray()
        message.setRecipients(Message.RecipientType.BCC, bccToList)

        message.subject = mail.subject

        val mimeMultipart = MimeMultipart()
        val messageText = MimeBodyPart()
        val content = mail.content
        // Spanned content is converted to HTML markup; any other content is passed as is, but both
        // are labelled text/html in UTF-8.
        if (content is Spanned) {
            messageText.setContent(Html.toHtml(content), "text/html;charset=UTF-8")
        } else {
            messageText.setContent(content, "text/html;charset=UTF-8")
        }

        /**添加正文内容*/
        mimeMultipart.addBodyPart(messageText)

        /**添加附件*/
        mail.attachFiles.forEach {
            // Each file gets its own body part; FileDataSource reads the file only when the
            // message is written, and the name is MIME-encoded so non-ASCII file names keep their
            // form in the header.
            val bodyPart = MimeBodyPart()
            val source = FileDataSource(it)
            val handler = DataHandler(source)
            bodyPart.dataHandler = handler
            bodyPart.fileName = MimeUtility.encodeText(handler.name)
            mimeMultipart.addBodyPart(bodyPart)
        }
        // saveChanges updates derived headers such as the content types before the message is
        // returned.
        mimeMultipart.setSubType("mixed")
        message.setContent(mimeMultipart)
        message.saveChanges()
        return message
    }

    /**
     * Keeps the sender address and password and returns them as the login whenever the session
     * asks for one.
     */
    class MailAuthenticator(username: String, private val password: String) : Authenticator() {
        private val userName: String = username

        override fun getPasswordAuthentication(): PasswordAuthentication {
            return PasswordAuthentication(userName, password)
        }
    }
}
