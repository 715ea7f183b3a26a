package com.cybevia.o2mapmobile;

public final class R {
}
