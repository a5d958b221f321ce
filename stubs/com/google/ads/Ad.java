// Stand-in for the AdMob SDK's Ad type (no ad service here): what FakeCallActivity calls, nothing more.
package com.google.ads;

public interface Ad {
}
