/*
 * Declares the class ZXingUtils, which declares no fields or methods.
 */
package com.zalrorel.winkchat.utils;

public class ZXingUtils {
}
