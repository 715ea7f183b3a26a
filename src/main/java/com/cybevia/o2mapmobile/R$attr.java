package com.cybevia.o2mapmobile;

/**
 * Holds attribute resource IDs; this class declares no entries.
 */
public final class R$attr {
}
