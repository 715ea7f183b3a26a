package com.cybevia.o2mapmobile;

/**
 * Resource IDs for view and menu items, matching the packaged resources.
 */
public final class R$id {
    public static final int action_settings=0x7f080000;
}
