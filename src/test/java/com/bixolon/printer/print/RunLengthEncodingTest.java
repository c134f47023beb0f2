/*
 * Checks RunLengthEncoding.encode by decoding its output back into the bitmap. The output is a
 * series of bands, each opened by a 12-byte header ending in a little-endian row count and closed
 * by a 5-byte trailer. Zero and 0xFF bytes are followed by a repeat count, and every other byte
 * stands for itself.
 */
package com.bixolon.printer.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RunLengthEncodingTest {

    @Test
    public void bandasDe100Y300YRestoConRachasDeHasta255QueDecodificanAlBitmap() {
        // 12 puntos (2 bytes) x 450 filas: ceros que cruzan la primera banda, 300 bytes 0xFF, y bytes sueltos
        byte[] bitmap = new byte[900];
        // Bytes 0 to 399 stay zero and 400 to 699 are 0xFF. From 700 on, each byte is its index
        // truncated, so 765 gives 0xFD and 768 gives 0 again, which mixes literal bytes with short
        // zero runs.
        for (int i = 400; i < 900; i++) bitmap[i] = (byte) (i < 700 ? 0xFF : i);
        byte[] out = RunLengthEncoding.encode(bitmap, 12, 450);

        List<Integer> bandas = new ArrayList<>();
        ByteArrayOutputStream dec = new ByteArrayOutputStream();
        int p = 0;
        while (p < out.length) {
            assertArrayEquals(new byte[]{8, 0x43, 0x52, 0, 0, 0, 0, 0, 16, 0}, Arrays.copyOfRange(out, p, p + 10));
            // The row count is the low byte plus the high byte times 256. Each row is 2 bytes
            // wide, so the band decodes to 2 * alto bytes.
            int alto = (out[p + 10] & 255) + (out[p + 11] & 255) * 256;
            bandas.add(alto);
            p += 12;
            int fin = dec.size() + 2 * alto;
            while (dec.size() < fin) {
                int b = out[p++] & 255;
                for (int n = (b == 0 || b == 255) ? out[p++] & 255 : 1; n > 0; n--) dec.write(b);
            }
            assertArrayEquals(new byte[]{8, 0x43, 0x52, (byte) 0xFF, 0}, Arrays.copyOfRange(out, p, p + 5));
            p += 5;
        }
        // The 450 rows split as 100, 300 and the remaining 50.
        assertEquals(Arrays.asList(100, 300, 50), bandas);
        assertArrayEquals(bitmap, dec.toByteArray());
    }
}
