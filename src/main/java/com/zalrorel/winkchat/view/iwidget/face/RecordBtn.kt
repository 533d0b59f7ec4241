package com.zalrorel.winkchat.view.iwidget.face

/**
 * The camera's shutter button contract: a tap takes a picture, a long press records until release.
 * ActionButton draws the button and reports to an OnRecordListener.
 */
class RecordBtn {

    interface OnRecordListener {
        fun takePic()
        fun startRecord()
        fun stopRecord()
    }
}
