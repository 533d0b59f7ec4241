/*
 * Turns a WebView SSL error into an alert dialog whose message is picked from the error's primary
 * code, leaving the SslErrorHandler to be resolved from the dialog's buttons.
 */
package com.zalrorel.winkchat.model.http.retrofit

import android.content.DialogInterface
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.toText

object SslUtil {

    @JvmStatic
    fun checkWebViewSsl(
        view: WebView?,
        errorHandler: SslErrorHandler?,
        error: SslError?
    ) {
        // Without a WebView there is no context to build a dialog, so the request is cancelled and
        // the method returns at once.
        val context =
            view?.context ?: return kotlin.run { errorHandler?.cancel() }

        val alert = AlertDialog.Builder(context)
        //使用handler的cancel()方法是取消此次请求；
        //使用handler的proceed()方法表示无论此证书是否有效都继续请求数据
        var des = context.getString(R.string.SSL_Certificate_error)
        // Codes 0 to 3 are SslError's not-yet-valid, expired, hostname-mismatch and untrusted
        // constants; any other code, or a null error, keeps the generic text. For example,
        // primaryError 1 gives the expired message.
        when (error?.primaryError) {
            0 -> des = context.getString(R.string.The_certificate_is_not_yet_valid)
            1 -> des = context.getString(R.string.The_certificate_has_expired)
            2 -> des = context.getString(R.string.The_certificate_Hostname_mismatch)
            3 -> des = context.getString(R.string.The_certificate_authority_is_not_trusted)
        }
        // The question is appended to whichever description was chosen above.
        des += context.getString(R.string.Do_you_want_to_continue_anyway)
        alert.setTitle(context.getString(R.string.SSL_Certificate_Error))
        alert.setMessage(des)
        alert.setPositiveButton(
            context.getString(R.string.mycontinue),
            DialogInterface.OnClickListener { dialog, which ->
                errorHandler?.cancel()
            })
        alert.setNegativeButton(toText(R.string.Common_Cancel),
            DialogInterface.OnClickListener { dialog, which ->
                errorHandler?.cancel()
            })
        // The handler is only resolved from the button listeners.
        val dialog = alert.create()
        dialog.show()
    }
}
