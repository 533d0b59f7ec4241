/*
 * Runs a Facebook, Twitter or Google sign-in from a separate page and hands the resulting
 * credentials to a callback. The companion's startActivity stores the platform and listener in
 * static fields, then launches the page, and onCreate reads them to start the matching SDK flow.
 * Results from the sign-in screens arrive in onActivityResult, which handles Google itself and
 * passes every result on to the Facebook and Twitter clients. Each flow either invokes the
 * listener and finishes, or shows a failure toast and finishes after a delay, and onFinish resets
 * the shared state.
 */
package com.zalrorel.winkchat.view.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.DefaultAudience
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.tencent.bugly.crashreport.CrashReport
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import com.umeng.socialize.bean.SHARE_MEDIA

class OtherLoginActivity : BaseActivity() {

    companion object {
        /**
         * Request code that onActivityResult matches to pick out the Google sign-in result; 0x1000
         * is 4096.
         */
        const val GOOGLE_SIGN_IN = 0x1000

        /**
         * Set while a page is open so that a second startActivity call is ignored; onFinish resets
         * it.
         */
        private var currShow = false

        /**
         * Platform from the last accepted startActivity call, read by onCreate and not cleared
         * here, so it outlives the page.
         */
        private var media: SHARE_MEDIA? = null

        /**
         * Receives the token, token secret and user id; only Twitter supplies a secret, while
         * Facebook and Google pass an empty string. It is static, so all pages share one listener.
         */
        private var resultListener: ((token: String, tokenSecret: String, userId: String) -> Unit)? = null

        fun startActivity(
            context: Context,
            media: SHARE_MEDIA,
            resultListener: (token: String, tokenSecret: String, userId: String) -> Unit
        ) {
            // A call made while a page is already open returns here, and its media and listener
            // are dropped rather than queued.
            if (currShow) {
                return
            }
            currShow = true
            OtherLoginActivity.media = media
            OtherLoginActivity.resultListener = resultListener
            context.startActivity(Intent(context, OtherLoginActivity::class.java))
        }
    }

    private var fbManager: LoginManager? = null

    /**
     * Created together with fbManager in fbLogin, so onFinish can unwrap it with !! whenever
     * fbManager is set.
     */
    private var fbCallbackManager: CallbackManager? = null

    /**
     * authorize only completes once onActivityResult forwards the activity result to this client.
     */
    private var twitterAuthClient: TwitterAuthClient? = null

    private var googleSignInClient: GoogleSignInClient? = null

    override fun isUseDefaultTheme(): Boolean = false

    override fun useSetScreenPortrait(): Boolean = false

    override fun getLayoutId(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.mergeStatus(this, true)
        super.onCreate(savedInstanceState)
        // Before any startActivity call media is null, so there is no platform to sign in to.
        if (media == null) {
            finish()
            return
        }
        // Any other platform starts no flow, so the page stays open and the listener is not
        // called.
        when (media) {
            SHARE_MEDIA.FACEBOOK -> {
                fbLogin()
            }
            SHARE_MEDIA.TWITTER -> {
                twitterLogin()
            }
            SHARE_MEDIA.GOOGLEPLUS -> {
                googleLogin()
            }
            else -> {
            }
        }
    }

    private fun googleLogin() {
        // Asks for an ID token for the server client id taken from resources, plus the email; that
        // token becomes the listener's first value.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.server_client_id))
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)
        val signInIntent = googleSignInClient!!.signInIntent
        // The account comes back in onActivityResult under GOOGLE_SIGN_IN.
        startActivityForResult(signInIntent, GOOGLE_SIGN_IN)
    }

    private fun twitterLogin() {
        twitterAuthClient = TwitterAuthClient()
        // Clears any pending authorization on the client before a new one starts.
        twitterAuthClient?.cancelAuthorize()
        twitterAuthClient?.authorize(this, object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>?) {
                // A success without a result is handled like a failure: a toast, a delayed finish
                // and no listener call.
                if (result == null) {
                    showCustomToast(R.string.Settings_FailedAuthorization.toText())
                    Log.e("twitterLogin", "success result is null")
                    HandlerPool.postDelayed(3000) {
                        finish()
                    }
                    return
                }
                val tResult = result.data
                val authToken = tResult.authToken
                val token = authToken.token
                val tokenSecret = authToken.secret
                resultListener?.invoke(
                    token, tokenSecret, tResult.userId.toString()
                )
                finish()
            }

            override fun failure(exception: TwitterException?) {
                if (exception != null) {
                    Log.e("twitterLogin", Log.getStackTraceString(exception))
                }
                showCustomToast(R.string.Settings_FailedAuthorization.toText())
                HandlerPool.postDelayed(3000) {
                    finish()
                }
            }

        })
    }

    private fun fbLogin() {
        val token = AccessToken.getCurrentAccessToken()
        // A token still active from an earlier login is reused at once, skipping the login screen;
        // token may be null, but it is only dereferenced after this check passes.
        if (AccessToken.isCurrentAccessTokenActive()) {
            resultListener?.invoke(token.token, "", token.userId)
            finish()
            return
        }
        fbManager = LoginManager.getInstance()
        fbCallbackManager = CallbackManager.Factory.create()
        fbManager!!.run {
            defaultAudience = DefaultAudience.FRIENDS
            loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK
            // "rerequest" lets the login ask again for permissions the user declined earlier.
            authType = "rerequest"

            // No permissions are named in the request.
            val permissions = ArrayList<String>()
            logIn(this@OtherLoginActivity, permissions)

            // Registered after logIn is called; the result only comes back later through
            // onActivityResult, so the callback is already in place when it arrives.
            registerCallback(
                fbCallbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(result: LoginResult?) {
                        if (result == null) {
                            showCustomToast(R.string.Settings_FailedAuthorization.toText())
                            Log.e("fbLogin", "onSuccess result is null")
                            HandlerPool.postDelayed(3000) {
                                finish()
                            }
                            return
                        }
                        // The listener gets the token first, an empty secret second and the user
                        // id last.
                        val accessToken = result.accessToken
                        val userId = accessToken.userId
                        val token = accessToken.token
                        resultListener?.invoke(
                            token,
                            "",
                            userId
                        )
                        finish()
                    }

                    override fun onError(exception: FacebookException?) {
                        if (exception != null) {
                            Log.e("fbLogin", Log.getStackTraceString(exception))
                        }
                        showCustomToast(R.string.Settings_FailedAuthorization.toText())
                        HandlerPool.postDelayed(3000) {
                            finish()
                        }
                    }

                    override fun onCancel() {
                        // Cancelling shows its own message instead of the failure one, then
                        // finishes the same way.
                        showCustomToast(R.string.Settings_DelegationRevocation.toText())
                        HandlerPool.postDelayed(3000) {
                            finish()
                        }
                    }

                })
        }
    }

    override fun onBackPressed() {
        // Back is ignored while the authorization is running
    }

    override fun onFinish() {
        // Lets startActivity open the page again.
        currShow = false
        // Kept through a rotation: the recreated page goes on with the same sign-in.
        if (!isChangingConfigurations) resultListener = null
        // fbManager is only set after fbLogin has also created fbCallbackManager, so the !! holds;
        // a reused-token login returns before either is set and skips this call.
        fbManager?.unregisterCallback(fbCallbackManager!!)
        // Dropping the client stops onActivityResult from forwarding further results to it.
        twitterAuthClient = null
        super.onFinish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            GOOGLE_SIGN_IN -> {
                try {
                    val account =
                        GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
                    if (account != null) {
                        val uid = account.id ?: ""
                        val token = account.idToken ?: ""
                        // Both the account id and the ID token must be non-empty; a missing value
                        // becomes an empty string and counts as a failure.
                        if (uid.isNotEmpty() && token.isNotEmpty()) {
                            resultListener?.invoke( token, "", uid)
                            finish()
                        } else {
                            showCustomToast(R.string.Settings_FailedAuthorization.toText())
                            HandlerPool.postDelayed(3000) {
                                finish()
                            }
                        }
                    } else {
                        showCustomToast(R.string.Settings_FailedAuthorization.toText())
                        HandlerPool.postDelayed(3000) {
                            finish()
                        }
                    }
                } catch (e: ApiException) {
                    // Reports the exception to Bugly before showing the toast.
                    CrashReport.postCatchedException(e)
                    showCustomToast(R.string.Settings_FailedAuthorization.toText())
                    HandlerPool.postDelayed(3000) {
                        finish()
                    }
                }

            }
        }
        // Every result is forwarded to whichever Facebook or Twitter client exists, whatever the
        // request code; only the Google branch above checks the request code.
        fbCallbackManager?.onActivityResult(requestCode, resultCode, data)
        twitterAuthClient?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

}
