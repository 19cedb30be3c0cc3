// Stand-in for Minecraft's JOrbisAudioStream: decodes Ogg Vorbis with JOrbis to 16-bit little-endian PCM.
package net.minecraft.client.sounds;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;

public class JOrbisAudioStream implements AutoCloseable {
    private static final int READ_SIZE = 4096;

    private final InputStream input;
    private final SyncState syncState = new SyncState();
    private final StreamState streamState = new StreamState();
    private final Page page = new Page();
    private final Packet packet = new Packet();
    private final Info info = new Info();
    private final DspState dspState = new DspState();
    private final Block block;
    private final AudioFormat format;
    private boolean endOfStream;
    private long samplesWritten;
    private long totalSamples = Long.MAX_VALUE;

    public JOrbisAudioStream(InputStream input) throws IOException {
        this.input = input;
        syncState.init();
        Comment comment = new Comment();
        info.init();
        comment.init();
        // The three header packets (identification, comment, setup) come first.
        int headers = 0;
        boolean streamStarted = false;
        while (headers < 3) {
            int pageResult = syncState.pageout(page);
            if (pageResult == 0) {
                if (!readChunk()) {
                    throw new IOException(streamStarted ? "End of file inside the Vorbis headers" : "Not an Ogg stream");
                }
                continue;
            }
            if (pageResult < 0) {
                throw new IOException("Corrupt Ogg page in the Vorbis headers");
            }
            if (!streamStarted) {
                streamState.init(page.serialno());
                streamStarted = true;
            }
            if (streamState.pagein(page) < 0) {
                throw new IOException("Ogg page does not belong to the Vorbis stream");
            }
            while (headers < 3) {
                int packetResult = streamState.packetout(packet);
                if (packetResult == 0) {
                    break;
                }
                if (packetResult < 0 || info.synthesis_headerin(comment, packet) < 0) {
                    throw new IOException("Not a Vorbis stream");
                }
                headers++;
            }
        }
        dspState.synthesis_init(info);
        block = new Block(dspState);
        format = new AudioFormat(info.rate, 16, info.channels, true, false);
    }

    private boolean readChunk() throws IOException {
        int offset = syncState.buffer(READ_SIZE);
        int bytes = input.read(syncState.data, offset, READ_SIZE);
        if (bytes <= 0) {
            syncState.wrote(0);
            return false;
        }
        syncState.wrote(bytes);
        return true;
    }

    public AudioFormat getFormat() {
        return format;
    }

    /** Decodes at least {@code size} bytes when the stream has them; an empty buffer means the end. */
    public ByteBuffer read(int size) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(size);
        while (out.size() < size && decodePacket(out)) {
            // decodePacket appended the samples of one packet
        }
        return toBuffer(out);
    }

    public ByteBuffer readAll() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (decodePacket(out)) {
            // keep decoding to the end
        }
        return toBuffer(out);
    }

    private static ByteBuffer toBuffer(ByteArrayOutputStream out) {
        byte[] bytes = out.toByteArray();
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(bytes).flip();
        return buffer;
    }

    /** Decodes the next audio packet into out; false once the stream has ended. */
    private boolean decodePacket(ByteArrayOutputStream out) throws IOException {
        while (true) {
            int packetResult = streamState.packetout(packet);
            if (packetResult > 0) {
                if (block.synthesis(packet) == 0) {
                    dspState.synthesis_blockin(block);
                }
                writeSamples(out);
                return true;
            }
            if (packetResult < 0) {
                continue; // a gap in the data: skip to the next packet
            }
            if (endOfStream || !nextPage()) {
                return false;
            }
        }
    }

    private boolean nextPage() throws IOException {
        while (true) {
            int pageResult = syncState.pageout(page);
            if (pageResult > 0) {
                streamState.pagein(page);
                if (page.eos() != 0) {
                    endOfStream = true;
                    // The last page's granule position is the exact sample count; the final
                    // packet's padding beyond it is dropped.
                    if (page.granulepos() >= 0) {
                        totalSamples = page.granulepos();
                    }
                }
                return true;
            }
            if (pageResult == 0 && !readChunk()) {
                return false;
            }
        }
    }

    private void writeSamples(ByteArrayOutputStream out) {
        float[][][] pcmHolder = new float[1][][];
        int[] offsets = new int[info.channels];
        int samples;
        while ((samples = dspState.synthesis_pcmout(pcmHolder, offsets)) > 0) {
            float[][] pcm = pcmHolder[0];
            int kept = (int) Math.max(0, Math.min(samples, totalSamples - samplesWritten));
            samplesWritten += kept;
            for (int sample = 0; sample < kept; sample++) {
                for (int channel = 0; channel < info.channels; channel++) {
                    float value = Math.max(-1.0F, Math.min(1.0F, pcm[channel][offsets[channel] + sample]));
                    int scaled = Math.round(value * 32767.0F);
                    out.write(scaled & 0xFF);
                    out.write((scaled >> 8) & 0xFF);
                }
            }
            dspState.synthesis_read(samples);
        }
    }

    @Override
    public void close() throws IOException {
        input.close();
    }
}
