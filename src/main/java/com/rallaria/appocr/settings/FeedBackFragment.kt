/*
 * Collects free-text feedback and a reply email, checks both, then sends them as one mail through
 * the shared mail sender while a loading dialog is shown. The fragment registers itself as the
 * OnMailSendListener, so the result comes back through onSuccess or onError. Both callbacks close
 * the dialog and show a snackbar. On success the fragment navigates back once that snackbar is
 * gone. The view model is set in onViewCreated before any tap can reach the click handler that
 * reads it.
 */
package com.rallaria.appocr.settings

import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.rallaria.appocr.BuildConfig
import com.rallaria.appocr.R
import com.rallaria.appocr.interfaces.OnMailSendListener
import com.rallaria.appocr.model.MailModel
import com.rallaria.appocr.utils.mail.MailSender
import com.rallaria.appocr.viewmodel.FeedbackViewModel
import com.rallaria.appocr.widget.CustomLoadingDialog

class FeedBackFragment : Fragment(), OnMailSendListener {

    private lateinit var viewModel: FeedbackViewModel

    /**
     * Created fresh on each accepted send tap and closed by the result callbacks; it stays null
     * until the first send.
     */
    private var progressDialog: AlertDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_feed_back, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(FeedbackViewModel::class.java)
        initView()
    }

    private fun initView() {
        requireView().findViewById<MaterialButton>(R.id.feedBackSend).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                // Both inputs are trimmed first, so content made only of whitespace counts as
                // empty.
                val feedBackContent = requireView().findViewById<AppCompatEditText>(R.id.feedBackContent).text.toString().trim()
                val email = requireView().findViewById<AppCompatEditText>(R.id.feedBackPhoneNum).text.toString().trim()
                // Content shorter than 10 characters after trimming, for example 9, is rejected
                // with a snackbar and nothing is sent.
                if (TextUtils.isEmpty(feedBackContent) || feedBackContent.length < 10) {
                    Snackbar.make(view, "请输入10-200个字的内容", Snackbar.LENGTH_SHORT).show()
                    return
                }
                // The reply email must match the platform's email address pattern.
                if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email)
                        .matches()
                ) {
                    Snackbar.make(view, "请输入正确的邮箱地址", Snackbar.LENGTH_SHORT).show()
                    return
                }
                // requireContext and getString below need the fragment to be attached, so the send
                // only starts while it is added.
                if (isAdded) {
                    progressDialog =
                        CustomLoadingDialog(requireContext()).setContent("提交中···")
                    progressDialog?.show()
                    // The mail body is one string: the feedback text, then the email, channel id,
                    // app version and app name, each joined by a fixed label.
                    val mailModel: MailModel = viewModel.getMail(
                        feedBackContent + "email：" + email
                                + " ; channelId: " + viewModel.channelId
                                + " ; version: " + BuildConfig.VERSION_NAME
                                + " ; appName: " + getString(R.string.app_name)
                    )
                    // The outer this is passed because the listener must be the fragment, not the
                    // anonymous click listener.
                    MailSender.getInstance().sendMail(mailModel, this@FeedBackFragment)
                }
            }
        })
    }

    override fun onSuccess() {
        if (isAdded) {
            progressDialog?.dismiss()
        }
        val snackBar: Snackbar = Snackbar.make(
            requireView().findViewById(R.id.feedBackSend), "反馈成功",
            Snackbar.LENGTH_SHORT
        )
        // Navigation waits for the snackbar to be dismissed, so the success message is seen before
        // the screen closes.
        snackBar.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                super.onDismissed(transientBottomBar, event)
                // The fragment may have been detached by the time the snackbar ends, so it only
                // navigates up while still added.
                if (isAdded) {
                    snackBar.dismiss()
                    findNavController().navigateUp()
                }
            }
        }).show()
    }

    override fun onError(e: Throwable) {
        // If the fragment is no longer attached, the error is dropped without any dialog or
        // snackbar change.
        if (isAdded) {
            progressDialog?.dismiss()
            Snackbar.make(
                requireView().findViewById(R.id.feedBackSend), "反馈失败，请稍后重试",
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }
}
