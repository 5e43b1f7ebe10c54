/* Stand-in type for Google Play services' internal image cache, named only by ImageManager. */
package com.google.android.gms.internal;

public final class hr {
}
