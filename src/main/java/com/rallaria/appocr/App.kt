/*
 * Sets up the app at start-up: turns on vector drawables from resources for AppCompat, then starts
 * the Umeng analytics SDK and lets it record page views automatically.
 */
package com.rallaria.appocr

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication

import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

class App : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        //友盟埋点
        UMConfigure.init(
            this,
            "YOUR_UMENG_APP_KEY",
            null,
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        )
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }
}
