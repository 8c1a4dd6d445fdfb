package com.evdabex.api;

import org.joda.time.DateTime;

/**
 * Manages the configuration of a KardiaKit tied to a single api key.
 */
abstract class KeyConfigManager {
	protected final String apiKey;
	
	public KeyConfigManager(String apiKey) {
		this.apiKey = apiKey;
	}
	
	// key validation logic, can be overridden to implement whatever custom logic is needed
	public abstract boolean validateKey();
	
	// create a configuration object which will be returned from the configuration method
	protected abstract KardiaKitConfiguration createConfiguration();
	
	// return the configuration for this API key
	public final KardiaKitConfiguration configuration() {
		// Validation runs on every call. A false result throws ApiKeyException instead of
		// returning a configuration, so Restrictive always throws here and its createConfiguration
		// is never reached through this method.
		if (!validateKey()) {
			throw ApiKeyException.create(apiKey);
		}
		else {
			return createConfiguration();
		}
	}
	
	public final boolean isExpired() {
		// Each configuration() call validates again, so this can throw; a null expirationDate
		// counts as never expired.
		if (configuration().expirationDate != null) {
			return DateTime.now().isAfter(configuration().expirationDate);
		}
		else {
			return false;
		}
	}
	
	/**
	 * Key manager for not allowing access.  Should not be used EXCEPT for when we want to RESTRICT access
	 */
	public static class Restrictive extends KeyConfigManager {
		public Restrictive(String apiKey) {
			super(apiKey);
		}
		
		@Override
		public boolean validateKey() {
			return false;
		}
		
		@Override
		protected KardiaKitConfiguration createConfiguration() {
			return KardiaKitConfigurations.RESTRICT_ALL;
		}
	}
	
	/**
	 * Key manager that accepts any key.
	 */
	public static class Permissive extends KeyConfigManager {
		
		public Permissive(String apiKey) {
			super(apiKey);
		}
		
		@Override
		public boolean validateKey() {
			return true;
		}
		
		@Override
		protected KardiaKitConfiguration createConfiguration() {
			return KardiaKitConfigurations.PERMIT_OWN_COMPATIBLE;
		}
	}
}
