/*
 * Opens the environment picker of the given LoginTypeFragment on each click.
 */
package com.zalrorel.winkchat.view.login.fragment

import android.view.View

class SwitchEnvClickListener(val fragment: LoginTypeFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.switchEnv()
    }
}
