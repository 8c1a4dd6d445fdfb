package device;

/**
 * The model of a recording device, as paired and as recordings name it.
 */
public enum DeviceModel {
    UNSPECIFIED,
    KDM,
    TRIANGLE,
    CARD,
    SAKURA_ONE,
    K1000,
    K6LMAX
}
