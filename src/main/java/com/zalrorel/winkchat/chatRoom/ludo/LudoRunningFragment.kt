/*
 * Hosts the web-based Ludo game in a WebView and links it to the app. initView takes the token and
 * ante from LudoGameFragment.gameData, sets up the WebView, loads GAME_URL and exposes this
 * fragment to page script as ludoGameInterface. When the page calls getLudoGameInfo, the fragment
 * records that play has started and passes the user id and token into the page, but only if the
 * page still has GAME_URL's origin. parentCloseClick and visitorRole work in the other direction,
 * calling page functions under cc.gg from the UI thread.
 */
package com.zalrorel.winkchat.chatRoom.ludo

import android.graphics.Color
import android.net.Uri
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.iwidget.CompatibleWebView

class LudoRunningFragment: NewBaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_ludo_running

    /**
     * Holds the token from gameData; it stays empty when no game data was present.
     */
    private var token: String = ""

    /**
     * Becomes true once the page has asked for game info; until then parentCloseClick does
     * nothing.
     */
    private var playSuccess: Boolean = false

    override fun initView(rootView: View) {
        super.initView(rootView)
        val data = LudoGameFragment.gameData
        // Without game data the page is not loaded, but the script bridge is still registered.
        if (data != null) {
            token = data.token

            requireView().findViewById<TextView>(R.id.coinValue).text = data.ante.toString()

            initWeb()
            // load page
            requireView().findViewById<CompatibleWebView>(R.id.gameWeb).loadUrl(GAME_URL)
        }

        requireView().findViewById<CompatibleWebView>(R.id.gameWeb)
            .addJavascriptInterface(this, "ludoGameInterface")
    }

    private fun initWeb() {
        requireView().findViewById<CompatibleWebView>(R.id.gameWeb).run {
            this.settings.run {
                // Each load fetches from the network instead of the cache.
                cacheMode = WebSettings.LOAD_NO_CACHE
                javaScriptEnabled = true
                domStorageEnabled = true
                allowFileAccess = true
                // An HTTPS page may not load HTTP subresources.
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }

            // transparent background
            setBackgroundColor(Color.TRANSPARENT)
            background?.alpha = 0
            webChromeClient = object : WebChromeClient() {

            }
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    // Returning false lets the WebView load every navigation itself, in place.
                    return false
                }

            }
        }
    }

    @JavascriptInterface
    fun getLudoGameInfo() {
        playSuccess = true
        activity?.runOnUiThread(
            Runnable {
                requireView().findViewById<CompatibleWebView>(R.id.gameWeb).run {
                    if (!isGamePage(url)) {
                        return@run
                    }
                    loadUrl("javascript:cc.gg.setLoginParams('${UserManager.getInstance().userId}','${token}');")
                }
            }
        )
    }

    private fun isGamePage(url: String?): Boolean {
        if (url == null) return false
        val page = Uri.parse(url)
        val game = Uri.parse(GAME_URL)
        // Uri.getPort returns -1 when no port is written, so two URLs without explicit ports
        // compare equal.
        return page.scheme == game.scheme && page.host == game.host && page.port == game.port
    }

    @JavascriptInterface
    fun playGiveUpSuccess() {
        e("playGiveUp", this)
    }


    // ==========================================================================================
    // ===========================================退出游戏================================---======
    // ==========================================================================================

    fun parentCloseClick() {
        if (!playSuccess) {
            return
        }
        activity?.runOnUiThread(
            Runnable {
                requireView().findViewById<CompatibleWebView>(R.id.gameWeb).run {
                    loadUrl("javascript:cc.gg.playGiveUp();")
                }
            }
        )
    }

    fun visitorRole(callback: ((Int) -> Unit)?) {
        // evaluateJavascript has to run on the UI thread. Its result reaches the lambda as JSON
        // text, which toInt parses, so "1" becomes 1.
        activity?.runOnUiThread(
            Runnable {
                requireView().findViewById<CompatibleWebView>(R.id.gameWeb).run {
                    evaluateJavascript(
                        "javascript:cc.gg.isVisitor()"
                    ) {
                        callback?.invoke(it.toInt())
                    }
                }
            }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
