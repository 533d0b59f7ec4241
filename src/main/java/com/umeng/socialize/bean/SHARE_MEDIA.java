package com.umeng.socialize.bean;

/**
 * The channels a share or a third-party login goes through. MORE is the copy-link entry and SYSTEM the system share
 * sheet; GOOGLEPLUS is used for Google login only.
 */
public enum SHARE_MEDIA {
    FACEBOOK,
    TWITTER,
    WHATSAPP,
    LINE,
    GOOGLEPLUS,
    SYSTEM,
    MORE
}
