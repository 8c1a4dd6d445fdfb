/*
 * Shared Integer constants; EquipmentCustomConfigData's getters return unset (-1) in place of
 * null.
 */
package app.data2;

public class DefaultValues {
    public static final Integer unset = -1;          // 「未設定」に対応
    public static final Integer zero = 0;
    public static final Integer one = 1;
}
