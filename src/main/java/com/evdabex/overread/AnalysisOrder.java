/*
 * Turns one cursor row, whose columns hold several orders joined into delimited strings, into a
 * list of AnalysisOrder objects. fromCursor reads the count, splits the date, severity, statement
 * and public id columns, checks the first three against the count, builds one object per statement
 * with a severity icon, and sorts the result newest first. Null is returned, not an empty list,
 * whenever the row has no orders or its fields do not line up with the count.
 */
package com.evdabex.overread;

import android.database.Cursor;
import android.text.TextUtils;

import app.attrs.DrawableIds;
import com.evdabex.data.models.ClinicianReviewOderType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AnalysisOrder implements Serializable {

    /**
     * Drawable id picked from severity in fromCursor; severities outside 0 to 5 fall back to the
     * level 1 icon.
     */
    public int labelResId;
    public String statement;
    public long date;
    public int severity;
    public String publicId;
    public ClinicianReviewOderType orderType;

    public static List<AnalysisOrder> fromCursor(Cursor C) {
        int num_orders = 0;
        // A null num_orders leaves the count at 0, so the method returns null below.
        if ( !C.isNull(C.getColumnIndex("num_orders")) ) {
            num_orders = C.getInt(C.getColumnIndex("num_orders"));
        }

        // Only logs; every order in the row is still parsed and returned.
        if ( num_orders > 3 ) {
            timber.log.Timber.w("Unexpected number of orders = "
                    + num_orders + ". Only 3 will be displayed.");
        }
        if ( num_orders <= 0 ) {
            return null;
        }


        // Return null if the query found no analysis statement
        if ( C.isNull(C.getColumnIndex("analysis_statement")) ) {
            return null;
        }

        String actualOrdersDates = C.getString(C.getColumnIndex("analysis_date"));
        String actualOrdersSeverity = C.getString(C.getColumnIndex("analysis_severity"));
        String actualOrdersStatements = C.getString(C.getColumnIndex("analysis_statement"));
        String actualOrdersPublicIds = C.getString(C.getColumnIndex("public_id"));
        int orderTypeIndex = C.getColumnIndex("order_type");
        int unlockTypeIndex = C.getColumnIndex("unlock_type");
        // Optional columns: a missing order_type gives pro false and a missing unlock_type gives
        // an empty string, and both values are applied to every order in the row.
        boolean pro = orderTypeIndex >= 0 && (C.getInt(orderTypeIndex) == 1);
        String unlockType = unlockTypeIndex >= 0 ? C.getString(unlockTypeIndex) : "";

        String[] actualOrdersDatesArray = TextUtils.split(actualOrdersDates, ",");
        String[] actualOrdersSeverityArray = TextUtils.split(actualOrdersSeverity, ",");
        // Statements use their own separator, so a comma inside a statement does not split it.
        // Example: "A, B@a@C" gives two statements, "A, B" and "C".
        String[] actualOrdersStatementsArray = TextUtils.split(actualOrdersStatements, "@a@");
        String[] actualOrdersPublicIdsArray = TextUtils.split(actualOrdersPublicIds, ",");

        if ( actualOrdersDatesArray == null ||
                actualOrdersSeverityArray == null ||
                actualOrdersStatementsArray == null ||
                actualOrdersDatesArray.length != num_orders ||
                actualOrdersSeverityArray.length != num_orders ||
                actualOrdersStatementsArray.length != num_orders ) {

            timber.log.Timber.e("SQL group_concat query, null or "
                    + "invalid analysis fields after string split.");
            return null;
        }

        List<AnalysisOrder> retVal = new ArrayList<>();
        for ( int i = 0; i < actualOrdersStatementsArray.length; i++ ) {

            AnalysisOrder newOrder = new AnalysisOrder();

            // A non-numeric date or severity entry throws NumberFormatException out of the method.
            newOrder.date = Long.valueOf(actualOrdersDatesArray[i]);

            int severity = Integer.valueOf(actualOrdersSeverityArray[i]);
            newOrder.severity = severity;
            newOrder.statement = actualOrdersStatementsArray[i];
            newOrder.labelResId =
                    (severity == 0) ? DrawableIds.severityLevel0 :
                            (severity == 1) ? DrawableIds.severityLevel1 :
                                    (severity == 2) ? DrawableIds.severityLevel2 :
                                            (severity == 3) ? DrawableIds.severityLevel3 :
                                                    (severity == 5) ? DrawableIds.severityLevel5 :
                                                            (severity == 4) ? DrawableIds.severityLevel4 : DrawableIds.severityLevel1;
            newOrder.publicId = actualOrdersPublicIdsArray[i];
            newOrder.orderType = ClinicianReviewOderType.Companion.getClinicianReviewOderType(pro, unlockType);
            retVal.add(newOrder);

        }

        if(retVal.size() > 1) {
            // Sorts by date descending. Example: dates "100,200" put the order dated 200 first.
            Collections.sort(retVal, new Comparator<AnalysisOrder>() {
                @Override
                public int compare(AnalysisOrder s1, AnalysisOrder s2) {
                    return Long.valueOf(s2.date).compareTo(s1.date);
                }
            });
        }

        return retVal;
    }

}
