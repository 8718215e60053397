/*
 * Shows a web page in a WebView under a toolbar, taking the title and URL from a Bundle stored in
 * the launching Intent under the extra "bundle" with keys "title" and "url". onCreate sets the
 * layout and toolbar, applies webViewSettings, then loads the URL, so the first page load already
 * uses those settings. The toolbar's home button closes the activity.
 */
package com.rallaria.appocr.ui

import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.webkit.CookieSyncManager
import android.webkit.WebSettings
import androidx.appcompat.app.AppCompatActivity
import com.rallaria.appocr.R
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        setSupportActionBar(toolbar)

        // If the extra is missing, bundle is null, so the ?. calls make both the title and the URL
        // null.
        val bundle = intent.getBundleExtra("bundle")
        val title = bundle?.getString("title")

        supportActionBar?.title = title

        webViewSettings()
        webView.loadUrl(bundle?.getString("url"))
    }

    private fun webViewSettings() {
        webView.run {
            settings.run {
                // File access, both direct and from file URLs, is switched off, while JavaScript,
                // DOM storage and geolocation are switched on below.
                allowFileAccess = false
                allowFileAccessFromFileURLs = false
                allowUniversalAccessFromFileURLs = false
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                loadWithOverviewMode = true
                setSupportZoom(true)
                builtInZoomControls = true
                useWideViewPort = true
                setSupportMultipleWindows(false)
                setAppCacheEnabled(true)
                domStorageEnabled = true
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                setGeolocationEnabled(true)
                // mixedContentMode exists only from API 21, hence the version check; compatibility
                // mode lets an HTTPS page load some HTTP content.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                }

                // getDir creates the private app directory if it does not exist yet.
                val appCachePath = getDir("appcache", MODE_PRIVATE).path
                val databasePath = getDir("databases", MODE_PRIVATE).path
                val geolocationDatabasePath = getDir("geolocation", MODE_PRIVATE).path
                // The app cache size cap is the largest Long value, so in practice no lower limit
                // is set here.
                setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
                setAppCachePath(appCachePath)
                this.databasePath = databasePath
                setGeolocationDatabasePath(geolocationDatabasePath)
                domStorageEnabled = true
                pluginState = WebSettings.PluginState.ON_DEMAND
                // createInstance must run before getInstance, which needs an existing instance;
                // cookies are then synced.
                CookieSyncManager.createInstance(this@WebViewActivity)
                CookieSyncManager.getInstance().sync()
            }
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home button finishes the activity and returns true to mark the event
        // handled; every other item gets the default handling.
        if(item.itemId == android.R.id.home){
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
