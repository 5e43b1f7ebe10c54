/*
 * Declares a final class holding only fields: a static Object and raw HashSet shared by every
 * instance, plus per-instance context, handler, executor and maps.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.internal.hr;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class ImageManager {
    static final Object a = new Object();
    static HashSet b = new HashSet<>();
    Context c;
    b f;
    hr g;
    Handler d;
    /**
     * Both maps are raw types, so their keys and values go unchecked at compile time.
     */
    Map h;
    ExecutorService e;
    Map i;
}
