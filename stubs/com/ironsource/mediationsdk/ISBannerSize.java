// Stand-in for ironSource's ISBannerSize: only the BANNER size the project asks for.
package com.ironsource.mediationsdk;

public class ISBannerSize {

    public static final ISBannerSize BANNER = new ISBannerSize();

    private ISBannerSize() {
    }
}
