package com.evdabex.api;

import java.util.Arrays;
import java.util.Collections;

/**
 * The fixed configurations of the key managers.
 */
final class KardiaKitConfigurations {
    static final KardiaKitConfiguration RESTRICT_ALL =
            new KardiaKitConfiguration(Collections.emptyList(), null, null);

    static final KardiaKitConfiguration PERMIT_OWN_COMPATIBLE =
            new KardiaKitConfiguration(Arrays.asList(EvdaBexDevice.values()), null, null);

    private KardiaKitConfigurations() {
    }
}
