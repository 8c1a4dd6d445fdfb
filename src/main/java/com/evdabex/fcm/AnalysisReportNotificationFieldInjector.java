/*
 * Static setter that writes the AliveDaoFacade directly into the service's public dao field.
 */
package com.evdabex.fcm;

import app.database.wrapper.AliveDaoFacade;

public final class AnalysisReportNotificationFieldInjector {
  /**
   * Inject fields into the AnalysisReportNotificationService.
   */
  public static void setDao(AnalysisReportNotificationService instance, AliveDaoFacade dao) {
    instance.dao = dao;
  }
}
