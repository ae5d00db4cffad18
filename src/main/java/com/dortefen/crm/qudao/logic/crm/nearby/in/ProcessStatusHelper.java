/*
 * Maps localized follow-up status labels to status codes and supplies the labels in display order.
 * The four labels are loaded from string resources on the first call to either public method. They
 * are then cached in static fields, so a later locale change is not picked up.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.in;

import android.content.Context;

import com.dortefen.crm.qudao.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProcessStatusHelper {

    private static List<String> statusNames;

    private static String notProcessedText;

    private static String processingText;

    private static String processedText;

    private static String cannotProcessText;


    public static String getStatusCode(Context context, String statusName) {
        if(statusNames == null) {
            initStatusTexts(context);
        }
        // statusName must not be null. Any label other than the first three yields "100400",
        // including the cannot-process text and any unknown string.
        if(statusName.equals(notProcessedText)) {
            return "100100";
        } else if(statusName.equals(processingText)) {
            return "100200";
        } else if(statusName.equals(processedText)) {
            return "100300";
        }
        return "100400";
    }

    public static List<String> getStatusNames(Context context) {
        if(statusNames == null) {
            initStatusTexts(context);
        }
        return statusNames;
    }

    private static void initStatusTexts(Context context) {
        notProcessedText = context.getString(R.string.csc_not_processed);
        processingText = context.getString(R.string.csc_processing);
        processedText = context.getString(R.string.csc_processed);
        cannotProcessText = context.getString(R.string.csc_cannot_process);

        statusNames = new ArrayList<String>(Arrays.asList(new String[]{notProcessedText, processingText, processedText, cannotProcessText}));
    }
}
