// Stand-in for the Facebook Audience Network SDK (ads are not rebuilt): no ad ever loads.
package com.facebook.ads;

/** An ad of any format; listeners receive the ad a callback is about. */
public interface Ad {
}
