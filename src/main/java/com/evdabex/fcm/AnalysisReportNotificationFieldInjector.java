package com.evdabex.fcm;

import database.DaoFacade;

public final class AnalysisReportNotificationFieldInjector {
  /**
   * Inject fields into the AnalysisReportNotificationService.
   */
  public static void setDao(AnalysisReportNotificationService instance, DaoFacade dao) {
    instance.dao = dao;
  }
}
