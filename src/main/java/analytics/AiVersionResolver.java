package analytics;

import com.evdabex.data.models.AccountType;

/**
 * Decides which KardiaAI version analyses the user's recordings, and how the advanced detection
 * switch in the settings shows that choice. Lock statuses are those of UserProfile.parseLockStatus:
 * 0 locked, 1 pending, 2 unlocked.
 */
public class AiVersionResolver {
    private static final String KAI_V1 = "KAIv1";
    private static final String KAI_V2 = "KAIv2";

    private final boolean aiv2;
    private final String kproAlgorithm;
    private final int lockStatusV2;
    private final String algorithmSetting;
    private final AccountType accountType;

    public AiVersionResolver(boolean aiv2, String kproAlgorithm, int lockStatusV2, String algorithmSetting,
                             AccountType accountType) {
        this.aiv2 = aiv2;
        this.kproAlgorithm = kproAlgorithm;
        this.lockStatusV2 = lockStatusV2;
        this.algorithmSetting = algorithmSetting;
        this.accountType = accountType;
    }

    /**
     * "KAIv2" only for profiles with the feature: Kardia Pro users get their clinic's algorithm,
     * other paid users with v2 unlocked get their own setting, v2 when they made none.
     */
    public String getVersion() {
        if (!aiv2 || accountType == AccountType.BASIC) {
            return KAI_V1;
        }
        if (accountType == AccountType.KARDIA_PRO) {
            return KAI_V1.equals(kproAlgorithm) ? KAI_V1 : KAI_V2;
        }
        return lockStatusV2 == 2 && !KAI_V1.equals(algorithmSetting) ? KAI_V2 : KAI_V1;
    }

    /**
     * The state of the advanced detection switch: 1 enabled as it is, 2 enabled on, 3 enabled
     * off, 4 hidden, 5 locked, 6 locked off, 7 locked on, 8 and 9 locked off and on with the
     * pending-unlock note.
     */
    public int resolveVersion() {
        if (!aiv2) {
            return 4;
        }
        boolean on = KAI_V2.equals(getVersion());
        if (accountType == AccountType.BASIC) {
            return 5;
        }
        if (accountType == AccountType.KARDIA_PRO) {
            return on ? 7 : 6;
        }
        switch (lockStatusV2) {
            case 2:
                return algorithmSetting == null ? 1 : on ? 2 : 3;
            case 1:
                return KAI_V2.equals(algorithmSetting) ? 9 : 8;
            default:
                return KAI_V2.equals(algorithmSetting) ? 7 : 6;
        }
    }
}
