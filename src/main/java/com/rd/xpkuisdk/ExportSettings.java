package com.rd.xpkuisdk;

/**
 * The caller's export settings.
 */
public class ExportSettings {
    /** The bitrate in Mbps; -1 leaves the encoder's default. */
    private static double bitrateMbps = -1.0;

    public static double getBitrateMbps() {
        return bitrateMbps;
    }

    public static void setBitrateMbps(double mbps) {
        bitrateMbps = mbps;
    }
}
