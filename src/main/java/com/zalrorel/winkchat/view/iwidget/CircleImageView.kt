package com.zalrorel.winkchat.view.iwidget

/**
 * The round avatar view has one implementation, in the face package; this name refers to it.
 */
typealias CircleImageView = com.zalrorel.winkchat.view.iwidget.face.CircleImageView
