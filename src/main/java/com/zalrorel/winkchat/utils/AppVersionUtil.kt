/*
 * Gates features by client platform and version. Both feature checks let a missing platform or
 * version through, compare the version against a per-platform minimum using check, and return true
 * for any platform not listed. checkGameVer first refuses any id above 2. check compares
 * dot-separated numeric parts from left to right.
 */
package com.zalrorel.winkchat.utils

object AppVersionUtil {
    /**
     * 视频聊天的权限 自定义版本
     */
    fun checkVideoChatMessage(system: String?, version: String?): Boolean {
        // A missing platform or version counts as allowed.
        if (system == null || version == null) {
            return true
        }
        return when (system) {
            "" -> {
                when {
                    // Only the text before the first hyphen is compared, so "1.2.0-beta" is
                    // checked as "1.2.0".
                    version.contains('-') -> check(version.split('-')[0], "1.1.3")
                    else -> check(version, "1.1.3")
                }
            }
            "android" -> {
                check(version, "0.5.3")
            }
            else -> {
                true
            }
        }
    }

    /**
     * 游戏的权限
     * @param id 游戏id
     */
    fun checkGameVer(id: Int, system: String?, version: String?): Boolean {
        // Ids above 2 are refused whatever the platform or version.
        if (id > 2) {
            return false
        }
        if (system == null || version == null) {
            return true
        }
        return when (system) {
            "" -> {
                when {
                    version.contains('-') -> check(version.split('-')[0], "1.1.3")
                    else -> check(version, "1.1.3")
                }
            }
            "android" -> {
                check(version, "0.5.6")
            }
            else -> {
                true
            }
        }
    }


    /**
     * 比较点分版本号，current 不低于 config 时返回 true
     */
    fun check(current: String, config: String): Boolean {
        try {
            if (current == config) {
                return true
            }
            val currentParts = current.split(".")
            val configParts = config.split(".")
            // Parts are compared pairwise up to the longer list, and a missing or non-numeric part
            // counts as 0, so "1.1" ties "1.1.0". For example, current "1.2" against config
            // "1.1.3" ties on 1, then returns true at 2 > 1.
            for (i in 0 until maxOf(currentParts.size, configParts.size)) {
                if ((currentParts.getOrNull(i)?.toIntOrNull() ?: 0) > (configParts.getOrNull(i)?.toIntOrNull() ?: 0)) {
                    return true
                }
                if ((currentParts.getOrNull(i)?.toIntOrNull() ?: 0) < (configParts.getOrNull(i)?.toIntOrNull() ?: 0)) {
                    return false
                }
            }
        } catch (e: Exception) {
        }
        // Reached on a full tie or after any exception, so both count as meeting the minimum.
        return true
    }
}
