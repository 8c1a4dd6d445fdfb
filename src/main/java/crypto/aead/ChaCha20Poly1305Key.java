package crypto.aead;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import bytes.KeyMaterial;
import bytes.Prefix;
import crypto.aead.AliveAppComponent.Variant;

/**
 * ChaCha20Poly1305 key whose output prefix is derived from its variant
 * and ID requirement.
 */
public final class ChaCha20Poly1305Key extends Key {
  private final AliveAppComponent parameters;
  private final KeyMaterial key;
  private final Prefix outputPrefix;
  private final Integer idRequirement;


  private ChaCha20Poly1305Key(
      AliveAppComponent parameters, KeyMaterial key, Prefix outputPrefix,
      Integer idRequirement) {
    this.parameters = parameters;
    this.key = key;
    this.outputPrefix = outputPrefix;
    this.idRequirement = idRequirement;
  }

  /**
   * NO_PREFIX gives an empty prefix. CRUNCHY and TINK give five bytes: a marker byte (0 or 1) and
   * then the ID in big-endian order. For example, TINK with ID 0x01020304 gives 01 01 02 03 04.
   */
  private static Prefix getOutputPrefix(AliveAppComponent parameters, Integer idRequirement) {
    if (parameters.getVariant() == Variant.NO_PREFIX) {
      return Prefix.of(new byte[0]);
    }
    if (parameters.getVariant() == Variant.CRUNCHY) {
      // putInt unboxes idRequirement. create has already rejected a null ID for every variant
      // other than NO_PREFIX.
      return Prefix.of(ByteBuffer.allocate(5).put((byte) 0).putInt(idRequirement).array());
    }
    if (parameters.getVariant() == Variant.TINK) {
      return Prefix.of(ByteBuffer.allocate(5).put((byte) 1).putInt(idRequirement).array());
    }
    // Only a variant with no branch above gets here.
    throw new IllegalStateException("Unknown Variant: " + parameters.getVariant());
  }

  /**
   * Creates a ChaCha20Poly1305Key from parameters.
   *
   * @param variant The Variant of this key.
   * @param key The key bytes
   * @param idRequirement The ID requirement
   * @return ChaCha20Poly1305Key for given arguments
   * @throws GeneralSecurityException When the variant and idRequirement do not match
   *     or the key is not 32 bytes long.
   */
  public static ChaCha20Poly1305Key create(Variant variant, KeyMaterial key,
      Integer idRequirement) throws GeneralSecurityException {
    // An ID is required exactly when the variant writes a prefix, since the prefix embeds it.
    if (variant != Variant.NO_PREFIX && idRequirement == null) {
      throw new GeneralSecurityException(
          "For given Variant " + variant + " the value of idRequirement must be non-null");
    }
    if (variant == Variant.NO_PREFIX && idRequirement != null) {
      throw new GeneralSecurityException(
          "For given Variant NO_PREFIX the value of idRequirement must be null");
    }
    // The key length is checked after the variant and ID, so a mismatch between those two is
    // reported first.
    if (key.getSize() != 32) {
      throw new GeneralSecurityException(
          "ChaCha20Poly1305 key must be constructed with key of length 32 bytes, not "
              + key.getSize());
    }

    // The prefix is computed once here and stored, so it always matches the variant and ID given
    // to create.
    AliveAppComponent parameters = AliveAppComponent.of(variant);
    return new ChaCha20Poly1305Key(parameters, key, getOutputPrefix(parameters, idRequirement),
        idRequirement);
  }
}
