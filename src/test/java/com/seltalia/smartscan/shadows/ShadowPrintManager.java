package com.seltalia.smartscan.shadows;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric has no print system: this shadow stands in for the system print dialog by keeping
 * the name of every print job handed to PrintManager.print (a test reads printedJobs).
 */
@Implements(PrintManager.class)
public class ShadowPrintManager {

    public static final List<String> printedJobs = new ArrayList<>();

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        printedJobs.add(printJobName);
        return null;
    }
}
