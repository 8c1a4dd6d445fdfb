/*
 * Maps a feature entry's name to the device type it enables.
 */
package com.evdabex.api;

class SdkFeatureHelper {
    private static final String KARDIA_MOBILE_FEATURE = "device-kardia-mobile";
    private static final String KARDIA_TRIANGLE_FEATURE = "device-kardia-triangle";
    private static final String KARDIA_CARD_FEATURE = "device-kardia-card";
    private static final String IXDADEX_SAKURA_FEATURE = "device-ixdadex-sakura";

    /**
     * featureName is checked for null first because a switch on a null String throws a
     * NullPointerException. Names with no matching constant also return null.
     */
    public EvdaBexDevice deviceFromFeature(SdkFeature sdkFeature) {
        if (sdkFeature.featureName == null) {
            return null;
        }
        switch (sdkFeature.featureName) {
            case KARDIA_MOBILE_FEATURE:
                return EvdaBexDevice.KARDIA_MOBILE;
            case KARDIA_TRIANGLE_FEATURE:
                return EvdaBexDevice.TRIANGLE;
            case KARDIA_CARD_FEATURE:
                return EvdaBexDevice.KARDIA_CARD;
            case IXDADEX_SAKURA_FEATURE:
                return EvdaBexDevice.IXDADEX_COMPLETE;
            default:
                return null;
        }
    }
}
