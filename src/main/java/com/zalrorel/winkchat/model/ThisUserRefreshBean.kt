/*
 * Declares a class with no fields or methods, so its instances carry no data.
 */
package com.zalrorel.winkchat.model

class ThisUserRefreshBean
