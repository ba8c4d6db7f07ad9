// Stand-in for the Facebook Audience Network SDK (ads are not rebuilt): no ad ever loads.
package com.facebook.ads;

/**
 * {@link Ad} under the second name that the splash screen uses with {@link k}. Every ad passed to a
 * {@link k} callback is both an {@code a_2} and an {@link Ad}.
 */
public interface a_2 extends Ad {
}
