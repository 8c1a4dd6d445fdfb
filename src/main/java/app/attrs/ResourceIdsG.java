/*
 * Exposes two mutable static ints: a literal and an R.xml reference.
 */
package app.attrs;

import com.evdabex.aliveecg.R;

public final class ResourceIdsG {

    public static int res_7f11001a = 2131820570;
    public static int retryPaymentGraph = R.xml.retry_payment_graph;
}
