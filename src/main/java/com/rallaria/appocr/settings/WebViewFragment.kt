/*
 * Shows a web page in a WebView, taking the URL and title from the fragment arguments "url" and
 * "title". onCreate writes the title into the activity-scoped SettingsViewModel, where any other
 * observer scoped to the same activity can read it. onViewCreated then applies the WebView
 * settings and loads the URL. The settings must be in place before loadUrl so that the first load
 * already uses them.
 */
package com.rallaria.appocr.settings

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieSyncManager
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.rallaria.appocr.R
import com.rallaria.appocr.viewmodel.SettingsViewModel

class WebViewFragment : Fragment() {
    /**
     * Comes from the activity's ViewModelProvider, so it is the same instance that the host
     * activity and its other fragments receive.
     */
    private var settingsViewModel : SettingsViewModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settingsViewModel = ViewModelProvider(requireActivity()).get(SettingsViewModel::class.java)
        settingsViewModel?.webViewTitle?.value = arguments?.getString("title")
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // webViewSettings finds the WebView through requireView, so it can only run here or later,
        // once onCreateView has returned the inflated layout.
        webViewSettings()
        val webView = requireView().findViewById<WebView>(R.id.webView)
        webView.loadUrl(arguments?.getString("url"))
    }
     /**
      * Turns on JavaScript, DOM storage, zoom, wide viewport and per-app storage directories, then
      * starts cookie syncing; the suppression covers the JavaScript flag.
      */
     @SuppressLint("SetJavaScriptEnabled")
     private fun webViewSettings() {
        val webView = requireView().findViewById<WebView>(R.id.webView)
        val web = webView.settings;
        web.allowFileAccess = true
        web.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        web.loadWithOverviewMode = true
        web.setSupportZoom(true)
        web.builtInZoomControls = true
        web.useWideViewPort = true
        web.setSupportMultipleWindows(false)
        web.setAppCacheEnabled(true)
        web.domStorageEnabled = true
        web.javaScriptEnabled = true
        web.javaScriptCanOpenWindowsAutomatically = true
        web.setGeolocationEnabled(true)
        // mixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            web.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        web.setAppCacheMaxSize(Long.MAX_VALUE)
        web.domStorageEnabled=true

        // getDir creates each directory if missing, private to the app.
        web.setAppCachePath(requireActivity().getDir("appcache", Context.MODE_PRIVATE).path)
        web.setDatabasePath(requireActivity().getDir("databases", Context.MODE_PRIVATE).path)
        web.setGeolocationDatabasePath(requireActivity().getDir("geolocation", Context.MODE_PRIVATE).path)
         web.pluginState = WebSettings.PluginState.ON_DEMAND
        CookieSyncManager.createInstance(requireActivity())
        CookieSyncManager.getInstance().sync()
    }
}
