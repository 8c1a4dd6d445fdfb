/*
 * Entry point of the SDK. The private constructor builds the component from the application
 * context, the chosen environment and a Room database file named "ecg_pro_sdk.db". It then has the
 * component fill the session, repository and REST controller fields.
 */
package com.evdabex.pro;

import android.content.Context;
import context.ContextHolder;

public class KardiaSdk {
    private final ProAuthComponent component;

    TeamMemberRepository session;

    EcgRepository repository;

    com.evdabex.rest.RestController restController;

    private KardiaSdk(
            Context context,
            Environment2 environment) {
        component = DaggerSdkComponent.builder()
                .setNetworkModule(new ContextHolder(context.getApplicationContext()))
                .setAuthModule(environment)
                .setDatabase(androidx.room.Room.databaseBuilder(context.getApplicationContext(), KardiaEcgDatabase.class, "ecg_pro_sdk.db").build())
                .build();
        component.inject(this);
    }

    private static KardiaSdk instance;

    /**
     * Each call builds a new database and component and replaces the stored instance. synchronized
     * keeps concurrent calls from interleaving.
     */
    public static synchronized KardiaSdk initialize(
            Context context,
            Environment2 environment) {
        instance = new KardiaSdk(
                context,
                environment);
        return instance;
    }

    public TeamMember getSession() {
        return session.getTeamMember();
    }

    public EcgRepository getRepository() {
        return repository;
    }
}
