package cards;

import com.evdabex.aliveecg.EcgRecord;

/**
 * The latest resting heart rate recording; empty when there is none or it may not be shown.
 */
public class RhrHomeCard extends HomeCard<EcgRecord> {
    public RhrHomeCard() {
        super(null);
    }

    public RhrHomeCard(EcgRecord record) {
        super(record);
    }
}
