/*
 * Probes the microphone and camera id 0 by briefly acquiring each device and releasing it again,
 * returning true only when the probe succeeds.
 */
package com.zalrorel.winkchat.utils

import android.hardware.Camera
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder

object HardwareUtil {
    fun validateMicAvailability() : Boolean{
        var available = true
        // The recorder asks for 44100 Hz mono audio with the default encoding and a 44100-byte
        // buffer; it is built outside the try, so a constructor exception reaches the caller
        // instead of producing false.
        val recorder = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            44100, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_DEFAULT, 44100
        )
        try {
            // A recorder that is not stopped before starting counts as unavailable, but the start
            // check still runs.
            if (recorder.recordingState != AudioRecord.RECORDSTATE_STOPPED) {
                available = false
            }

            recorder.startRecording()
            if (recorder.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
                recorder.stop()
                available = false
            }

            recorder.stop()
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure while starting or stopping means unavailable; the finally block still
            // releases the recorder.
            return false
        } finally {
            recorder.release()
        }

        return available
    }


    fun isCameraCanUse(): Boolean {
        var canUse = false
        var mCamera : Camera? = null
        try {
            // An exception from the parameter round trip is swallowed and leaves mCamera set, so
            // only a failed open returns false.
            mCamera = Camera.open(0)
            val mParameters: Camera.Parameters? = mCamera.parameters
            mCamera.parameters = mParameters
        } catch (e: Exception) {
        }
        // 只要相机能被打开就视为可用
        if (mCamera != null) {
            // Releasing the camera frees it for other code to open.
            mCamera.release()
            canUse = true
        }
        return canUse
    }

}
