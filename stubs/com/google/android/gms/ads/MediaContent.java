/* Stand-in for the Google Mobile Ads SDK (not served here): no network, blank ads; see StandInAdService. */
package com.google.android.gms.ads;

/** A native ad's (blank) media. */
public final class MediaContent {
}
