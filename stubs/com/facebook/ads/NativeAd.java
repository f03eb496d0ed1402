// Stand-in for the Facebook Audience Network's native ad: a field type only, never used.
package com.facebook.ads;

public class NativeAd {
}
