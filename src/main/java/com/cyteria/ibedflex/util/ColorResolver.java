package com.cyteria.ibedflex.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/** The name MainActivity2 and bed2/NewProfileFragment call ContextCompat.getColor by. */
public final class ColorResolver {

    private ColorResolver() {
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
