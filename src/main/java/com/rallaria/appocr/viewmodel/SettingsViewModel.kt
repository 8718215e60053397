package com.rallaria.appocr.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * 描述：WebView ViewModel
 */
class SettingsViewModel : ViewModel() {
    // 标题
    var webViewTitle = MutableLiveData<CharSequence>()
}
