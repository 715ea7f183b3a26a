package com.cybevia.o2mapmobile;

/**
 * Resource IDs for layouts; each value must match the packaged resources.
 */
public final class R$layout {
    public static final int activity_main=0x7f030000;
}
