/*
 * Shared constants for the app: names used for logging, the database and preferences, request
 * codes that tell activity results apart, the translation host, and the SQL for the history table.
 */
package com.rallaria.appocr

//标签
const val TAG = "appocr"

//数据库名称
const val DATA_BASE_NAME = TAG

//SharedPreferences名称
const val SHARED_PREFERENCES_NAME = "${TAG}_sp"

//请求码
const val REQUEST_CODE_CAMERA = 102

/**
 * Front and back image picks each have their own code, so a result handler can tell which side was
 * chosen.
 */
const val REQUEST_CODE_PICK_IMAGE_FRONT = 201
const val REQUEST_CODE_PICK_IMAGE_BACK = 202

const val REQUEST_CODE_GENERAL = 105
const val REQUEST_CODE_GENERAL_BASIC = 106
const val REQUEST_CODE_ACCURATE_BASIC = 107
const val REQUEST_CODE_ACCURATE = 108
const val REQUEST_CODE_GENERAL_ENHANCED = 109
const val REQUEST_CODE_GENERAL_WEBIMAGE = 110
const val REQUEST_CODE_BANKCARD = 111
const val REQUEST_CODE_VEHICLE_LICENSE = 120
const val REQUEST_CODE_DRIVING_LICENSE = 121
const val REQUEST_CODE_LICENSE_PLATE = 122
const val REQUEST_CODE_BUSINESS_LICENSE = 123
const val REQUEST_CODE_RECEIPT = 124
const val REQUEST_CODE_PASSPORT = 125
const val REQUEST_CODE_NUMBERS = 126
const val REQUEST_CODE_QRCODE = 127
const val REQUEST_CODE_BUSINESSCARD = 128
const val REQUEST_CODE_HANDWRITING = 129
const val REQUEST_CODE_LOTTERY = 130
const val REQUEST_CODE_VATINVOICE = 131
const val REQUEST_CODE_CUSTOM = 132

//翻译接口; the system property appocr.translation.url points runs and tests at another host
val TRANSLATION_URL: String = System.getProperty("appocr.translation.url", "https://fanyi-api.baidu.com/")
const val TRANSLATION = "Translation"

//sql语句
const val HISTORY_QUERY = "SELECT * FROM HISTORY order by id DESC"
/**
 * The :id placeholder is a named bind parameter, filled from a method argument of the same name.
 */
const val HISTORY_DELETE = "DELETE  FROM HISTORY WHERE ID=:id"
const val HISTORY_DELETE_ALL = "DELETE  FROM HISTORY"
