// Stand-in for the Facebook Audience Network's ad type: the ad a listener hears about.
package com.facebook.ads;

public interface Ad {
}
