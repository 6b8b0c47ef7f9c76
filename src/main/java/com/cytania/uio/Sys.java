package com.cytania.uio;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Streams for debug output. Both discard what they get until they are set.
 */
public class Sys {
    public static PrintStream out = new PrintStream(OutputStream.nullOutputStream());
    public static PrintStream err = new PrintStream(OutputStream.nullOutputStream());
}
