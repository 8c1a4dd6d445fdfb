package com.evdabex.telekardia;

import com.evdabex.aliveecg.R;

/**
 * Collects the patient's feedback after a consultation.
 */
public class TKCollectFeedbackActivity extends TKNavHostActivity {

    @Override
    protected int getGraphId() {
        return R.xml.tk_collect_feedback_graph;
    }
}
