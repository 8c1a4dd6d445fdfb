package security.init;

import java.security.GeneralSecurityException;

import security.config.ConfigSet;

public final class RegistryInitializer {

    public static final String keysetName = new KeyManager().getKeyType();

    @Deprecated
    public static final ConfigSet emptyHandle = ConfigSet.getDefault();

    @Deprecated
    public static final ConfigSet emptyHandleCopy = ConfigSet.getDefault();

    static {
        // Runs once when the class loads. A failure becomes ExceptionInInitializerError, and later
        // uses of the class then fail with NoClassDefFoundError.
        try {
            initialize();
        } catch (GeneralSecurityException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Registers the primitive wrapper and, unless restricted mode is enabled, the key manager.
     *
     * @throws GeneralSecurityException if a registration fails
     */
    public static void initialize() throws GeneralSecurityException {
        PrimitiveWrapper.register();

        // In restricted mode only the wrapper is registered and KeyManager.register is skipped.
        if (security.policy.RestrictedMode.isEnabled()) {
            return;
        }

        KeyManager.register(true);
    }

}
