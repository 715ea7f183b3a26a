package com.cybevia.o2mapmobile;

/**
 * Resource IDs for dimensions; each value must match the packaged resources.
 */
public final class R$dimen {
    public static final int activity_horizontal_margin=0x7f040000;
    public static final int activity_vertical_margin=0x7f040001;
}
