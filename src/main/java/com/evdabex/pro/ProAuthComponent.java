/*
 * Component contract: its builder takes a KardiaEcgDatabase, a ContextHolder and an Environment2
 * before build, and the component injects a KardiaSdk.
 */
package com.evdabex.pro;

import context.ContextHolder;

interface ProAuthComponent {
    void inject(KardiaSdk proAuthComponent);

    interface ProAuthComponentBuilder {

        ProAuthComponentBuilder setDatabase(KardiaEcgDatabase database);

        ProAuthComponentBuilder setNetworkModule(ContextHolder networkModule);

        ProAuthComponentBuilder setAuthModule(Environment2 authModule);

        ProAuthComponent build();
    }
}
