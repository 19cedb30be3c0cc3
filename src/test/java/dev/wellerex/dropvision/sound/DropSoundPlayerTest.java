/*
 * Checks DropSoundPlayer.validateOgg against three inputs: the bundled beep, plain text, and the
 * beep cut after its header pages. The cut copy still starts as a valid Ogg stream but holds no
 * audio samples.
 */
package dev.wellerex.dropvision.sound;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DropSoundPlayerTest {
    @TempDir
    Path dir;

    private static byte[] beep() throws Exception {
        // The beep is loaded from the test resources, so the test relies on beep.ogg being on the
        // classpath.
        return Files.readAllBytes(Path.of(DropSoundPlayerTest.class.getResource("/beep.ogg").toURI()));
    }

    /** Length of the leading Ogg pages whose granule position is 0: the three Vorbis headers. */
    private static int headerPagesLength(byte[] ogg) {
        ByteBuffer bytes = ByteBuffer.wrap(ogg).order(ByteOrder.LITTLE_ENDIAN);
        int offset = 0;
        while (bytes.getLong(offset + 6) == 0) {
            // Each page is a 27-byte header, then a segment table whose length is given by byte
            // 26, then a body as long as the table's entries added up.
            int segments = ogg[offset + 26] & 0xFF;
            int body = 0;
            for (int i = 0; i < segments; i++) body += ogg[offset + 27 + i] & 0xFF;
            offset += 27 + segments + body;
        }
        return offset;
    }

    @Test
    void acceptsAudioAndRejectsFilesWithoutOggOrWithoutSamples() throws Exception {
        byte[] beep = beep();
        Path good = Files.write(dir.resolve("good.ogg"), beep);
        assertDoesNotThrow(() -> DropSoundPlayer.validateOgg(good));

        Path text = Files.writeString(dir.resolve("text.ogg"), "not audio at all");
        assertThrows(IOException.class, () -> DropSoundPlayer.validateOgg(text));

        // Copying only the header pages keeps a valid Ogg start with nothing playable after it.
        Path silent = Files.write(dir.resolve("headers.ogg"), Arrays.copyOf(beep, headerPagesLength(beep)));
        IOException empty = assertThrows(IOException.class, () -> DropSoundPlayer.validateOgg(silent));
        // The exact message is asserted, so any change to its wording in validateOgg breaks this
        // test.
        assertEquals("The OGG contains no playable audio", empty.getMessage());
    }
}
