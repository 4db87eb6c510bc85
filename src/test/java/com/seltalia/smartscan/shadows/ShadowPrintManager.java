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
 * A stand-in for the system print dialog under Robolectric (which has no print service): each job
 * handed to it is kept, name and document adapter, for a test to read.
 */
@Implements(PrintManager.class)
public class ShadowPrintManager {

    /**
     * Static and only ever appended to; JOB_NAMES.get(i) and DOCUMENTS.get(i) belong to the same
     * job.
     */
    public static final List<String> JOB_NAMES = new ArrayList<>();
    public static final List<PrintDocumentAdapter> DOCUMENTS = new ArrayList<>();

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        JOB_NAMES.add(printJobName);
        DOCUMENTS.add(documentAdapter);
        // No PrintJob is returned, so a caller that uses the result gets null.
        return null;
    }
}
