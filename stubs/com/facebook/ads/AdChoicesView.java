// Stand-in for the Facebook Audience Network's ad choices view: a field type only, never used.
package com.facebook.ads;

public class AdChoicesView {
}
