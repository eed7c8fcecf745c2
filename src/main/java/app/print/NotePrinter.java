/*
 * Starts a system print job for a note with colour A4 defaults and a NotePdfAdapter that renders
 * it; any failure, including a missing print service, prints its stack trace and shows a failure
 * toast.
 */
package app.print;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintManager;

import com.task.notes.R;

import utils.ToastUtils;

import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Note;

/**
 * Handles printing a note as a PDF document via the Android Print Framework.
 */
public class NotePrinter {

    /**
     * Launch the print dialog for the given note.
     */
    public static void print(BaseActivity activity, Note note, String jobName) {
        try {
            // The activity's context field is preferred, with the activity itself as the fallback
            // when that field is null.
            Context context = activity.context;
            if (context == null) {
                context = activity;
            }
            PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
            if (printManager == null) {
                // Thrown here so that the catch below reports it with the same toast.
                throw new IllegalStateException("Can't get a print service!");
            }

            PrintAttributes.Builder builder = new PrintAttributes.Builder();
            builder.setColorMode(PrintAttributes.COLOR_MODE_COLOR);
            // These are only initial settings; the adapter receives the user's final choice in
            // onLayout.
            builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);

            NotePdfAdapter documentAdapter = new NotePdfAdapter(activity, note, jobName);
            printManager.print(jobName, documentAdapter, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(activity, R.string.failed);
        }
    }
}
