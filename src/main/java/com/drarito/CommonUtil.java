package com.drarito;

import java.io.InputStream;

public class CommonUtil {
    public static boolean isGif(InputStream is) {
        return new GifHelper().isGif(is);
    }

    /**
     * Returns the decoded frames only when read reports STATUS_OK. Any other status gives null, so callers
     * must check for null.
     */
    public static GifHelper.GifFrame[] getGif(InputStream is) {
        GifHelper gifHelper = new GifHelper();
        if (gifHelper.read(is) == GifHelper.STATUS_OK) {
            return gifHelper.getFrames();
        }
        return null;
    }
}
