/*
 * Runs the settings screen, which has three switches backed by boolean keys in the app's private
 * SharedPreferences and a version label. It also has rows that navigate to other screens, copy a
 * contact address or open an app store page. onViewCreated first sets each switch from its stored
 * value and only then attaches the change listeners. That order means loading the values does not
 * write them back. Each later switch change is saved at once with apply.
 */
package com.rallaria.appocr.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.google.android.material.snackbar.Snackbar

import com.rallaria.appocr.BuildConfig
import com.rallaria.appocr.R
import com.rallaria.appocr.SHARED_PREFERENCES_NAME

class SettingsFragment : Fragment() {

    /**
     * Lazy, so the context is read on first use in onViewCreated, when the fragment is attached.
     * If no context is available, this is null and every read below falls back to its default.
     */
    private val sharedPreferences: SharedPreferences? by lazy {
        context?.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Defaults differ per key: splicingResult and paragraphMode default to true and autoSave
        // to false. The same default applies when preferences are unavailable.
        requireView().findViewById<Switch>(R.id.splicingResultSwitch).isChecked =
            sharedPreferences?.getBoolean("splicingResult", true) ?: true
        requireView().findViewById<Switch>(R.id.autoSaveSwitch).isChecked =
            sharedPreferences?.getBoolean("autoSave", false) ?: false
        requireView().findViewById<Switch>(R.id.paragraphModeSwitch).isChecked =
            sharedPreferences?.getBoolean("paragraphMode", true) ?: true
        requireView().findViewById<TextView>(R.id.versionName).text = "V ${BuildConfig.VERSION_NAME}"
        // Looked up once and captured by the click lambdas below.
        val navControl = findNavController()
        requireView().findViewById<TextView>(R.id.aboutUs).setOnClickListener {
            navControl.navigate(R.id.action_settingsFragment_to_aboutUsFragment)
        }
        requireView().findViewById<TextView>(R.id.feedBack).setOnClickListener {
            navControl.navigate(R.id.action_settingsFragment_to_feedBackFragment)
        }
        requireView().findViewById<TextView>(R.id.bd).setOnClickListener {
            // Copies a fixed contact address to the clipboard as plain text, then confirms with a
            // snackbar anchored to the tapped row.
            val manager = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("合作邮箱", "bd@company.example")
            manager.setPrimaryClip(clipData)
            Snackbar.make(it, "已复制邮箱地址", Snackbar.LENGTH_SHORT).show()
        }
        requireView().findViewById<TextView>(R.id.userAgreement).setOnClickListener {
            // The web view screen gets its title and a local asset URL under the keys "title" and
            // "url"; the two agreement rows differ only in these values.
            val bundle = Bundle()
            bundle.putString("title","用户使用协议")
            bundle.putString("url","file:///android_asset/user/user_registration.html")
            navControl.navigate(R.id.action_settingsFragment_to_webViewFragment,bundle)
        }
        requireView().findViewById<TextView>(R.id.userPrivacy).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("title","用户隐私政策")
            bundle.putString("url","file:///android_asset/user/privacy_policy.html")
            navControl.navigate(R.id.action_settingsFragment_to_webViewFragment,bundle)
        }
        // The update row and the store row both open the same store page.
        requireView().findViewById<TextView>(R.id.update).setOnClickListener {
            toAppStore()
        }
        requireView().findViewById<TextView>(R.id.toAppStore).setOnClickListener {
            toAppStore()
        }
        // These listeners are attached after the initial isChecked assignments above; attached
        // earlier, those assignments would fire them and write back the values just read.
        requireView().findViewById<Switch>(R.id.splicingResultSwitch)
            .setOnCheckedChangeListener { _, isChecked ->
                sharedPreferences?.edit()?.putBoolean("splicingResult", isChecked)?.apply()
            }
        requireView().findViewById<Switch>(R.id.autoSaveSwitch)
            .setOnCheckedChangeListener { _, isChecked ->
                sharedPreferences?.edit()?.putBoolean("autoSave", isChecked)?.apply()
            }
        requireView().findViewById<Switch>(R.id.paragraphModeSwitch)
            .setOnCheckedChangeListener { _, isChecked ->
                sharedPreferences?.edit()?.putBoolean("paragraphMode", isChecked)?.apply()
            }
    }

    private fun toAppStore() {
        // Builds a view intent with a market: URI for this package id, and resolveActivity checks
        // that some installed app can handle it before starting.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data =
            Uri.parse("market://details?id=com.rallaria.appocr")
        if (intent.resolveActivity(requireActivity().applicationContext.packageManager) != null) {
            // startActivity can still throw after the intent resolves, so that failure shows the
            // same message as the case with no handler.
            try {
                startActivity(intent)
            } catch (e: Exception) {
                Snackbar.make(
                    requireView().findViewById<ConstraintLayout>(R.id.rootView),
                    "您手机未安装应用商店", Snackbar.LENGTH_SHORT
                ).show()
            }
        } else {
            Snackbar.make(
                requireView().findViewById<ConstraintLayout>(R.id.rootView),
                "您手机未安装应用商店", Snackbar.LENGTH_SHORT
            ).show()
        }
    }
}
