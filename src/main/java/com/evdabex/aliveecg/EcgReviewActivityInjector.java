/*
 * Assigns an AliveDaoFacade to an EcgReviewActivity's dao field from outside that activity.
 */
package com.evdabex.aliveecg;

import app.database.wrapper.AliveDaoFacade;

public final class EcgReviewActivityInjector
{

    public static void setEcgReviewService( EcgReviewActivity ecgReviewActivity, AliveDaoFacade aliveDaoFacade )
    {
        ecgReviewActivity.dao = aliveDaoFacade;
    }
}
