/*
 * Turns the channel name stored in the app manifest's meta-data under a caller-given key into a
 * numeric channel ID.
 */
package com.rallaria.appocr.utils

import android.content.Context
import android.content.pm.PackageManager

object MetaData {


    /**
     * 渠道ID
     *
     * 配置渠道ID
     */
    fun getChannelID(context: Context, key: String): Int {
        var metaData = ""

        try {
            val applicationInfo =
                context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )
            // If the key is absent, getString gives null and toString turns it into the text
            // "null", which reaches the else branch and returns 1.
            metaData = applicationInfo.metaData.getString(key).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            // When package info cannot be found, metaData stays empty and maps to 1.
            e.printStackTrace()
        }

        // For example, "defaults" returns 18 and "yybcpd" returns 20; both "yyb" and an empty
        // value give 1.
        return when (metaData) {
            "defaults" -> 18
            "chuizi" -> 15
            "yingyonghui" -> 16
            "lianxiang" -> 17
            "baidu" -> 3
            "huawei" -> 4
            "xiaomi" -> 5
            "anzhi" -> 6
            "vivo" -> 7
            "oppo" -> 8
            "ali" -> 9
            "liqu" -> 10
            "sanxing" -> 11
            "meizu" -> 12
            "kupai" -> 13
            "zhongxing" -> 14
            "qh360" -> 2
            "yyb", "" -> 1
            "yybcpd" -> 20
            "sougou" -> 19
            else -> 1
        }
    }
}
