package cards;

import com.evdabex.aliveecg.EcgRecord;

/**
 * The latest paid EKG recording, shown with the AI determination offer.
 */
public class EkgAiCard extends HomeCard<EcgRecord> {
    public EkgAiCard(EcgRecord item) {
        super(item);
    }
}
