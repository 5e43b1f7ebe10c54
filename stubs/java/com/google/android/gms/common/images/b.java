/* Stand-in type for Google Play services' image cache, named only by ImageManager. */
package com.google.android.gms.common.images;

public final class b {
}
