/*
 * Returns "KAIv1" only when the profile value is exactly "KAIv1"; any other value gives "KAIv2".
 */
package analytics;

import com.evdabex.aliveecg.UserProfile;

public class KaiVersion {
    public static String kaiVersion() {
        if (!UserProfile.getKaiVersion().equals("KAIv1")) {
            return "KAIv2";
        }
        else
        {
            return "KAIv1";
        }
    }
}
