// Stands in for the VideoProcessor library (com.hw.videoprocessor), a video transcoder that no
// registry serves. Written from the app's calls (VideoUtil): processor(context).input(..)
// .output(..)[.outWidth/.outHeight/.startTimeMs/.endTimeMs/.bitrate].process(). This stand-in does
// not re-encode: it copies the audio and video samples of the chosen time range into a new MP4
// with the platform's MediaExtractor and MediaMuxer, so trimming is real while the size and
// bitrate wishes are kept but not applied.
package com.hw.videoprocessor;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Copies the chosen time range of a video's audio and video tracks into a new MP4 on the calling
 * thread, skipping any other track. The builder setters only store their values; process() reads
 * input, output, startTimeMs and endTimeMs, and never reads outWidth, outHeight or bitrate.
 * Samples are copied, not re-encoded. So the output begins at the sync frame at or before
 * startTimeMs, timestamps are shifted so the first written sample sits at zero, and the source's
 * rotation is carried over as an orientation hint.
 */
public class VideoProcessor {

    public static Processor processor(Context context) {
        return new Processor(context);
    }

    public static class Processor {
        private final Context context;
        private String input;
        private String output;
        private Integer outWidth;
        private Integer outHeight;
        private Integer startTimeMs;
        private Integer endTimeMs;
        private Integer bitrate;

        Processor(Context context) {
            this.context = context;
        }

        public Processor input(String input) {
            this.input = input;
            return this;
        }

        public Processor output(String output) {
            this.output = output;
            return this;
        }

        public Processor outWidth(int outWidth) {
            this.outWidth = outWidth;
            return this;
        }

        public Processor outHeight(int outHeight) {
            this.outHeight = outHeight;
            return this;
        }

        public Processor startTimeMs(int startTimeMs) {
            this.startTimeMs = startTimeMs;
            return this;
        }

        public Processor endTimeMs(int endTimeMs) {
            this.endTimeMs = endTimeMs;
            return this;
        }

        public Processor bitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        /** Writes the output file on the calling thread. */
        public void process() throws Exception {
            if (input == null || output == null) {
                throw new IllegalArgumentException("input and output must be set");
            }
            long startUs = startTimeMs == null ? 0 : startTimeMs * 1000L;
            long endUs = endTimeMs == null ? Long.MAX_VALUE : endTimeMs * 1000L;
            File out = new File(output);
            File parent = out.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            MediaExtractor extractor = new MediaExtractor();
            MediaMuxer muxer = null;
            try {
                extractor.setDataSource(input);
                muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                int trackCount = extractor.getTrackCount();
                int[] outTracks = new int[trackCount];
                int maxInput = 1024 * 1024;
                for (int i = 0; i < trackCount; i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    outTracks[i] = -1;
                    if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                        extractor.selectTrack(i);
                        outTracks[i] = muxer.addTrack(format);
                        if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                            maxInput = Math.max(maxInput, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                        }
                    }
                }
                muxer.setOrientationHint(readRotation());
                muxer.start();
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                ByteBuffer buffer = ByteBuffer.allocate(maxInput);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                long firstUs = -1;
                while (true) {
                    int size = extractor.readSampleData(buffer, 0);
                    if (size < 0) break;
                    long timeUs = extractor.getSampleTime();
                    if (timeUs > endUs) break;
                    int track = outTracks[extractor.getSampleTrackIndex()];
                    if (track >= 0) {
                        if (firstUs < 0) firstUs = timeUs;
                        info.offset = 0;
                        info.size = size;
                        info.presentationTimeUs = Math.max(0, timeUs - firstUs);
                        info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                        muxer.writeSampleData(track, buffer, info);
                    }
                    extractor.advance();
                }
                muxer.stop();
            } finally {
                extractor.release();
                if (muxer != null) muxer.release();
            }
        }

        private int readRotation() {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(input);
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                return rotation == null ? 0 : Integer.parseInt(rotation);
            } catch (RuntimeException e) {
                return 0;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                    // already released
                }
            }
        }
    }
}
