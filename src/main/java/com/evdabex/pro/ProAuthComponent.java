package com.evdabex.pro;

/**
 * Component that injects a KardiaSdk. Each builder setter returns the builder, so calls chain
 * before build().
 */
interface ProAuthComponent {
    void inject(KardiaSdk proAuthComponent);

    interface ProAuthComponentBuilder {

        ProAuthComponentBuilder setDatabase(KardiaEcgDatabase database);

        ProAuthComponentBuilder setNetworkModule(R1.a_2 networkModule);

        ProAuthComponentBuilder setAuthModule(Environment authModule);

        ProAuthComponent build();
    }
}
