package com.zalrorel.winkchat.view.web

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.zalrorel.winkchat.chatRoom.ShareRoomDialog
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.iwidget.CompatibleWebView
import com.zalrorel.winkchat.view.user.VIPDialog
import com.zalrorel.winkchat.view.web.bean.RightMenu
import com.zalrorel.winkchat.view.web.bean.ShareInfo

/**
 * The in-app browser page: shows url in a web view and serves the page's JavaScript bridge
 * (JavaScriptParse). The page title goes to titleCallback; a right menu the page asks for goes to
 * menuCallback together with the action its tap runs.
 */
class HtmlFragment : Fragment(), JavaScriptParse.Callback {

    companion object {
        private const val URL_KEY = "url"
        private const val USER_ID_KEY = "user_id"

        @JvmStatic
        @JvmOverloads
        fun getInstance(
            url: String,
            userId: String?,
            titleCallback: ((String) -> Unit)? = null,
            menuCallback: ((RightMenu?, () -> Unit) -> Unit)? = null
        ): HtmlFragment {
            return HtmlFragment().apply {
                arguments = Bundle().apply {
                    putString(URL_KEY, url)
                    putString(USER_ID_KEY, userId)
                }
                this.titleCallback = titleCallback
                this.menuCallback = menuCallback
            }
        }
    }

    private var titleCallback: ((String) -> Unit)? = null
    private var menuCallback: ((RightMenu?, () -> Unit) -> Unit)? = null
    private var webView: WebView? = null
    private var javaScriptParse: JavaScriptParse? = null

    /** The script a page asked to run once the user has logged in. */
    private var loginJsCallback: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val web = CompatibleWebView(requireContext())
        web.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        web.settings.run {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = false
            loadsImagesAutomatically = true
            useWideViewPort = true
            loadWithOverviewMode = true
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        web.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if (!title.isNullOrEmpty()) titleCallback?.invoke(title)
            }
        }
        web.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean = false
        }
        (activity as? BaseActivity)?.let { baseActivity ->
            javaScriptParse = JavaScriptParse(baseActivity).also {
                it.setWebView(web)
                it.setCallback(this)
                it.setActiveUid(arguments?.getString(USER_ID_KEY) ?: "")
                web.addJavascriptInterface(it, JavaScriptParse.jsInterfaceName)
            }
        }
        webView = web
        web.loadUrl(arguments?.getString(URL_KEY) ?: "")
        return web
    }

    /**
     * Loads another page in the same web view.
     */
    fun loadNewUrl(url: String) {
        webView?.loadUrl(url)
    }

    /**
     * Goes one page back in the web view's history. Returns false when there is no page to go
     * back to, so the host handles the back press.
     */
    fun goBack(): Boolean {
        val web = webView ?: return false
        if (web.canGoBack()) {
            web.goBack()
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
        // A page waiting for login gets its script once the user has logged in.
        val goalCall = loginJsCallback
        if (!goalCall.isNullOrEmpty() && UserManager.getInstance().loginState == UserManager.LoginState.LOGINED) {
            loginJsCallback = null
            webView?.loadUrl("javascript:$goalCall")
        }
    }

    override fun onPause() {
        webView?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        javaScriptParse?.release()
        javaScriptParse = null
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    override fun setRightMenu(rightMenu: RightMenu?) {
        menuCallback?.invoke(rightMenu) {
            val callBack = rightMenu?.callBack
            if (!callBack.isNullOrEmpty()) {
                webView?.loadUrl("javascript:$callBack")
            }
        }
    }

    override fun vipPayClose(isSuccess: Boolean) {
        // After a successful payment the page is loaded again so it shows the new VIP state.
        if (isSuccess) webView?.reload()
    }

    override fun openVipDialog() {
        (activity as? BaseActivity)?.let { VIPDialog.show(it, 0) }
    }

    override fun openShareDialog() {
        context?.let { ShareRoomDialog.showInviteShareDialog(it, null) }
    }

    override fun openShareDialog(shareInfo: ShareInfo?) {
        context?.let { ShareRoomDialog.showInviteShareDialog(it, shareInfo) }
    }

    override fun setLoginJsCallback(goalCall: String?) {
        // A logged-in user has the script run by the bridge at once; otherwise it waits for
        // onResume after the login screen.
        loginJsCallback = if (UserManager.getInstance().loginState == UserManager.LoginState.LOGINED) null else goalCall
    }
}
