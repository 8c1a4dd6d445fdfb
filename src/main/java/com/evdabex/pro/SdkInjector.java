/*
 * Writes straight into KardiaSdk's package-private fields, so it must stay in the same package.
 */
package com.evdabex.pro;

import com.evdabex.rest.RestController;

/**
 * Sets the injected fields of a {@link KardiaSdk} instance.
 */
public final class SdkInjector {
  public static void injectRepository(KardiaSdk sdk, EcgRepository repository) {
    sdk.repository = repository;
  }

  public static void injectRestService(KardiaSdk sdk, RestController restService) {
    sdk.restController = restService;
  }

  /**
   * The cast throws ClassCastException for any object that is not a TeamMemberRepository; null
   * passes through.
   */
  public static void injectSession(KardiaSdk sdk, Object session) {
    sdk.session = (TeamMemberRepository) session;
  }
}
