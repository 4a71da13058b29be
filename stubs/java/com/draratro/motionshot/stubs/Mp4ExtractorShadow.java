// Stands in for the device's MediaExtractor: reads the H.264 video track of an MP4 file with jcodec.
package com.draratro.motionshot.stubs;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.ByteBufferSeekableByteChannel;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The samples of the file's video track, in Annex B form with the parameter sets before each key
 * frame (as jcodec's MP4 track gives them), with their times; one track or none.
 */
@Implements(MediaExtractor.class)
public class Mp4ExtractorShadow {
    private final List<Packet> samples = new ArrayList<Packet>();
    private MediaFormat format;
    private int current;

    @Implementation
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            byte[] chunk = new byte[65536];
            for (int n; (n = in.read(chunk)) > 0;) {
                bytes.write(chunk, 0, n);
            }
        }
        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(
                ByteBufferSeekableByteChannel.readFromByteBuffer(ByteBuffer.wrap(bytes.toByteArray())));
        DemuxerTrack track = demuxer.getVideoTrack();
        if (track == null) {
            return;
        }
        int maxSize = 0;
        for (Packet p; (p = track.nextFrame()) != null;) {
            samples.add(p);
            maxSize = Math.max(maxSize, p.getData().remaining());
        }
        DemuxerTrackMeta meta = track.getMeta();
        format = MediaFormat.createVideoFormat("video/avc", meta.getVideoCodecMeta().getSize().getWidth(),
                meta.getVideoCodecMeta().getSize().getHeight());
        format.setLong(MediaFormat.KEY_DURATION, (long) (meta.getTotalDuration() * 1000000));
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxSize);
    }

    /**
     * Only the video track is ever exposed, so this gives 1 or 0, while a device's extractor
     * counts every track in the file, audio included.
     */
    @Implementation
    protected int getTrackCount() {
        return format == null ? 0 : 1;
    }

    /**
     * The index is ignored: any index gives a copy of the video track's format, where a device
     * rejects an index outside the track count.
     */
    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        return new MediaFormat(format);
    }

    @Implementation
    protected void selectTrack(int index) {
        current = 0;
    }

    /** Any mode seeks to the last key frame at or before timeUs (SEEK_TO_PREVIOUS_SYNC). */
    @Implementation
    protected void seekTo(long timeUs, int mode) {
        current = 0;
        for (int i = 0; i < samples.size() && timeUs(i) <= timeUs; i++) {
            if (samples.get(i).isKeyFrame()) {
                current = i;
            }
        }
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        if (current >= samples.size()) {
            return -1;
        }
        ByteBuffer data = samples.get(current).getData().duplicate();
        int size = data.remaining();
        buffer.clear();
        buffer.position(offset);
        buffer.put(data);
        buffer.position(offset);
        buffer.limit(offset + size);
        return size;
    }

    @Implementation
    protected long getSampleTime() {
        return current < samples.size() ? timeUs(current) : -1;
    }

    @Implementation
    protected boolean advance() {
        current++;
        return current < samples.size();
    }

    @Implementation
    protected void release() {
        samples.clear();
    }

    private long timeUs(int i) {
        return samples.get(i).getPts() * 1000000L / samples.get(i).getTimescale();
    }
}
