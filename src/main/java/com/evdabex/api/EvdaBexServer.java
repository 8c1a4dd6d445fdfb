package com.evdabex.api;

/**
 * Server choice for the kits. EvdaBexKit.toServer never produces CUSTOM_URL.
 */
public enum EvdaBexServer
{
  /** US Production API */
  PRODUCTION_US,
  /** EU Production API */
  PRODUCTION_EU,
  /** Global Production API */
  PRODUCTION_GLOBAL,
  /** US Staging API */
  STAGING_US,
  /** EU Staging API */
  STAGING_EU,
  /** Global Staging API */
  STAGING_GLOBAL,
  /** DEVELOPMENT US API */
  DEVELOPMENT_US,
  /** DEVELOPMENT EU API */
  DEVELOPMENT_EU,

  /** Custom server URL */
  CUSTOM_URL
}
