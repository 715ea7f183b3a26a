package com.cybevia.o2mapmobile;

/**
 * Resource IDs for menus; each value must match the packaged resources.
 */
public final class R$menu {
    public static final int main=0x7f070000;
}
