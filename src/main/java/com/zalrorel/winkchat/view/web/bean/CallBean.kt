package com.zalrorel.winkchat.view.web.bean

/**
 * The parameters of a page's call request (H5 "openUserCall"). The bridge only checks that they
 * parse; it reads no field.
 */
class CallBean
