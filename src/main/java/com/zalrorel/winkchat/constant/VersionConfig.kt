package com.zalrorel.winkchat.constant

/**
 * Compile-time switches. const values are inlined where used, so callers need a rebuild.
 */
object VersionConfig {
    /**
     * Whether the INS share option is shown
     */
    const val IS_SHOW_INS_SHARE = false;

    /**
     * Features of the 2.2.9 version
     */
    const val IS_SHOW_2_2_9=true;

    /**
     * Personal page: hide the my-moment header section
     */
    const val HIDE_MY_MOMENT_HEAD=false;
}
