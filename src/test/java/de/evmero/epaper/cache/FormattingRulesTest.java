/*
 * Tests the size formatter's unit choice and the skipping stream wrapper, with the default locale
 * pinned to US around each test and restored afterwards.
 */
package de.evmero.epaper.cache;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FormattingRulesTest {
    private Locale saved;

    @Before
    public void useUsLocale() {
        saved = Locale.getDefault();
        // Decimal output such as "1.5" depends on the default locale's separator.
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void formatSizePicksTheLargestUnit() {
        assertEquals("1 B", FileSizeFormatter.formatSize(1));
        // 1536 is 1.5 times 1024, so units step by 1024, and a whole value like 1048576 prints
        // without a decimal part.
        assertEquals("1.5 KB", FileSizeFormatter.formatSize(1536));
        assertEquals("1 MB", FileSizeFormatter.formatSize(1048576));
    }

    @Test(expected = IllegalArgumentException.class)
    public void formatSizeRejectsZero() {
        FileSizeFormatter.formatSize(0);
    }

    @Test
    public void skipGoesOnWhenTheStreamSkipsNothing() throws Exception {
        // A stream whose skip always reports zero, so any skipping has to be done some other way.
        InputStream lazy = new FilterInputStream(new ByteArrayInputStream(new byte[] {0, 1, 2, 3, 4, 5, 6, 7})) {
            @Override
            public long skip(long n) {
                return 0;
            }
        };
        SkippingInputStream in = new SkippingInputStream(lazy);
        // Three bytes are skipped even though the inner skip does nothing, so the next read gives
        // byte value 3.
        assertEquals(3, in.skip(3));
        assertEquals(3, in.read());
        // Only bytes 4 to 7 remain, so a request for 10 skips 4 and stops at end of stream.
        assertEquals(4, in.skip(10));
        assertEquals(-1, in.read());
    }
}
