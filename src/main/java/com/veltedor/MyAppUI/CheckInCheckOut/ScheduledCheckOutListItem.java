/*
 * Row view for one scheduled check-out: shows the child's name with the scheduled date and time,
 * and offers a delete button. configCell binds the activity and callback each time the adapter
 * reuses the row. A tap on delete sends the delete request for the bound activity and, on success,
 * calls the callback so the owner removes that activity from its list and redraws.
 */
package com.veltedor.MyAppUI.CheckInCheckOut;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.CheckOutManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.CheckOutActivity;
import com.veltedor.MyAppAPI.Models.Child;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;

public class ScheduledCheckOutListItem extends FrameLayout {

    private TextView infoTextView;
    private Button deleteButton;

    private CheckOutActivity activity;
    private ScheduledCheckOutActivityDeletedCallback callback;

    public ScheduledCheckOutListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child views exist only after inflation finishes, so they are looked up here rather than
        // in the constructor.
        this.infoTextView = this.findViewById(R.id.infoTextView);
        this.deleteButton = this.findViewById(R.id.deleteButton);

        // The button's label is a glyph from this icon font, so the typeface must be set for the
        // text to render as an icon.
        Typeface fontAwesome = FontManager.getTypeface(this.getContext(), "fonts/fa-regular-400.ttf" );
        this.deleteButton.setTypeface(fontAwesome);
        this.deleteButton.setText("\uf2ed");

        deleteButton.setOnClickListener(v -> {
            // Keeps the activity and callback bound at the tap, since recycled rows are rebound
            // to other items before the request completes.
            CheckOutActivity activity = this.activity;
            ScheduledCheckOutActivityDeletedCallback callback = this.callback;
            CheckOutManager.deleteCheckOutActivity(activity.id, new ApiServiceCallback<GenericJsonSerializableObject>() {
                @Override
                public void result(GenericJsonSerializableObject result, ApiServiceErrorInfo error) {
                    // A failed delete shows its error and keeps the row; otherwise the adapter
                    // drops the row.
                    if (error != null) {
                        new AlertDialog.Builder(getContext())
                                .setTitle(AppContext.appName)
                                .setPositiveButton(android.R.string.ok, null)
                                .setMessage(error.errorMessage)
                                .show();
                        return;
                    }
                    super.result(result, null);
                    callback.onDeleted(activity);
                }
            });
        });
    }

    public void configCell(CheckOutActivity activity, Child child, ScheduledCheckOutActivityDeletedCallback callback) {
        // Stored for the delete handler, which reads them when the button is tapped.
        this.activity = activity;
        this.callback = callback;

        // Same pattern as the fragment's date button, so 14:00 shows as 2:00PM; the row then reads
        // the child's full name, a dash, and this date.
        String scheduledDate = android.text.format.DateFormat.format("MMM d, yyyy h:mma", activity.scheduledDate).toString();
        this.infoTextView.setText(child.fullName() + " - " + scheduledDate);
    }

    public interface ScheduledCheckOutActivityDeletedCallback {
        void onDeleted(CheckOutActivity activity);
    }

}
