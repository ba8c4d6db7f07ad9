// Stand-in for the Facebook Audience Network SDK (ads are not rebuilt): no ad ever loads.
package com.facebook.ads;

/**
 * {@link AdError} under the second name that the splash screen uses with {@link k}. Every error
 * passed to a {@link k} callback is both a {@code c} and an {@link AdError}.
 */
public class c extends AdError {
    public c(String message) {
        super(message);
    }
}
