package com.zalrorel.winkchat.model.beans.nearby

/**
 * The comment of a moment, the same bean as model.beans.Comment.
 */
typealias Comment = com.zalrorel.winkchat.model.beans.Comment
