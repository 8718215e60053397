package com.rallaria.appocr.model

/**
 * One mail for MailUtil: the SMTP server, the sender's account, the recipients and the body.
 */
class MailModel {
    var mailServerHost = ""
    var mailServerPort = ""
    var fromAddress = ""
    var password = ""
    var toAddress: List<String> = arrayListOf()
    var ccAddress: List<String> = arrayListOf()
    var bccAddress: List<String> = arrayListOf()
    var subject = ""
    var content: CharSequence = ""
    var attachFiles: List<String> = arrayListOf()
}
