package com.cybevia.o2mapmobile;

/**
 * Resource IDs for drawables; each value must match the packaged resources.
 */
public final class R$drawable {
    public static final int ic_launcher=0x7f020000;
    public static final int icon_03=0x7f020001;
}
