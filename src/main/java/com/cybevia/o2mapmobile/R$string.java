package com.cybevia.o2mapmobile;

/**
 * Resource IDs for strings; each value must match the packaged resources.
 */
public final class R$string {
    public static final int action_settings=0x7f050001;
    public static final int app_name=0x7f050000;
    public static final int hello_world=0x7f050002;
}
