// Stand-in for the AdMob SDK's AdSize (no ad service here): the two banner sizes AdUtils uses.
package com.google.ads;

public class AdSize {
    /** 320x50 */
    public static final AdSize BANNER = new AdSize();
    /** 468x60 */
    public static final AdSize IAB_BANNER = new AdSize();
}
