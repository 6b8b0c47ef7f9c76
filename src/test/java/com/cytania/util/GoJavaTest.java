/*
 * Checks the C-style helpers in GoJava on a byte stream: fgets reads a line at a time into a
 * buffer at an offset, atoi parses a slice, and strrchr finds the last occurrence of a byte.
 */
package com.cytania.util;

import static org.junit.Assert.*;

import com.cytania.uio.RandomAccessFactory;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

import org.junit.Test;

public class GoJavaTest {

    @Test
    public void fgetsAtoiAndStrrchr() throws IOException {
        RandomAccessRO ro = RandomAccessFactory.createRO("12345\r\n/usr/lib/x\n".getBytes("ISO-8859-1"));
        byte[] buf = new byte[32];
        int n = GoJava.fgets(buf, 4, 8, ro);
        // "12345\r\n" is 7 bytes, and with the zero at 11 they fill the 8 allowed; n counts the
        // terminator
        assertEquals(8, n);
        assertEquals(12345, GoJava.atoi(buf, 4, 5));
        assertEquals('\r', buf[9]);
        assertEquals('\n', buf[10]);
        assertEquals(0, buf[11]);

        // reading picks up after the first newline; n - 1 is the 11 characters of the line
        n = GoJava.fgets(buf, 0, 32, ro);
        assertEquals("/usr/lib/x\n", new String(buf, 0, n - 1));
        // the slashes sit at 0, 4 and 8
        assertEquals(8, GoJava.strrchr(buf, '/'));
        assertEquals(-1, GoJava.strrchr(buf, 'q'));
    }
}
