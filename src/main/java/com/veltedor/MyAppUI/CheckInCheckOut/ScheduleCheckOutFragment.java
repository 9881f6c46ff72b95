/*
 * Lets the user pick children, a date and a time, and schedule a check-out for the selected
 * children, while listing check-outs already scheduled. onCreateView wires the views, sets the
 * time to 2:00 PM on the current day, and calls loadData, which loads children and then, once they
 * arrive, the scheduled activities, because that list's rows name their child from the children
 * list. The shared dateTime calendar is changed by the date and time pickers and read by
 * updateButtons and by the schedule request. Selection changes reported by the row callback re-run
 * updateButtons, and deleting a scheduled row filters the activities list and refreshes its
 * adapter.
 */
package com.veltedor.MyAppUI.CheckInCheckOut;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.CheckOutManager;
import com.veltedor.MyAppAPI.Managers.ChildrenManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.CheckOutActivity;
import com.veltedor.MyAppAPI.Models.Child;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.ToolbarUtilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class ScheduleCheckOutFragment extends Fragment {

    /**
     * Holds the date and time chosen for the check-out; starts at the current moment and is set to
     * 2:00 PM with zero seconds near the end of onCreateView.
     */
    private Calendar dateTime = Calendar.getInstance();
    private TextView introTextView;
    private ListView childrenListView;
    private ListView scheduledCheckOutsListView;
    private CheckOutAdapter childrenAdapter;
    private ScheduledCheckOutActivityAdapter scheduledCheckOutsAdapter;

    private Button scheduleCheckOutButton;
    private Button dateButton;
    private Button timeButton;

    /**
     * Set by the first successful children load; the same list object is handed to both adapters,
     * and the isSelected flags on its elements decide whether scheduling is allowed.
     */
    private List<Child> children;
    /**
     * Kept so a delete can rebuild the scheduled list without a new request; replaced by the
     * filtered result on each delete.
     */
    private List<CheckOutActivity> activities;

    /**
     * Toolbar title that was showing before this screen opened, restored in onDestroyView.
     */
    private String oldBarTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_check_out, container, false);

        this.introTextView = view.findViewById(R.id.introTextView);

        // The intro says "Campers" when organizationTypeName is exactly "Camps" or, as on the
        // check-out screen, when no product is known; every other type gets "Children".
        String childrenTitle = OrganizationManager.product == null || Objects.equals(OrganizationManager.product.organizationTypeName, "Camps") ? "Campers" : "Children";
        introTextView.setText(String.format(getString(R.string.schedule_check_out_intro_text), childrenTitle));

        this.childrenListView = view.findViewById(R.id.childrenListView);
        this.scheduledCheckOutsListView = view.findViewById(R.id.scheduledCheckOutsListView);

        this.scheduleCheckOutButton = view.findViewById(R.id.scheduleCheckOutButton);
        scheduleCheckOutButton.setOnClickListener(v -> {
            List childIds = CollectionUtilities.transform(CollectionUtilities.where(children, child -> child.isSelected), child -> child.id);
            // Disabled while the request runs so repeated taps can't schedule twice; it is
            // re-enabled only on error, since success leaves the screen.
            scheduleCheckOutButton.setEnabled(false);
            CheckOutManager.scheduleCheckOut(childIds, dateTime.getTime(), new ApiServiceCollectionCallback<CheckOutActivity>() {
                @Override
                public void result(List<CheckOutActivity> result, ApiServiceErrorInfo error) {
                    if (error != null) {
                        new AlertDialog.Builder(getContext())
                                .setTitle(AppContext.appName)
                                .setPositiveButton(android.R.string.ok, null)
                                .setMessage(error.errorMessage)
                                .show();
                        scheduleCheckOutButton.setEnabled(true);
                    }
                    else {
                        // On success the user must confirm the message; pressing OK pops this
                        // fragment off the back stack.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                .setMessage(getString(R.string.check_out_scheduled))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().getSupportFragmentManager().popBackStack();
                                    }
                                });
                        builder.show();
                    }
                }
            });
        });

        this.dateButton = view.findViewById(R.id.dateButton);
        this.timeButton = view.findViewById(R.id.timeButton);

        dateButton.setOnClickListener(v -> {
            // The picker opens on the currently chosen date; month is zero-based in both
            // DatePickerDialog and Calendar, so it passes through unchanged.
            new DatePickerDialog(getContext(), (datePicker, year, month, dayOfMonth) -> {
                dateTime.set(Calendar.YEAR, year);
                dateTime.set(Calendar.MONTH, month);
                dateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateButtons();
            }, dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH)).show();
        });

        timeButton.setOnClickListener(v -> {
            // The final false gives a 12-hour picker, matching the h:mma labels; the chosen hour
            // still arrives as 0 to 23 and goes into HOUR_OF_DAY.
            new TimePickerDialog(getContext(), (timePicker, hourOfDay, minute) -> {
                dateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                dateTime.set(Calendar.MINUTE, minute);
                updateButtons();
            }, dateTime.get(Calendar.HOUR_OF_DAY), dateTime.get(Calendar.MINUTE), false).show();
        });

        // Default time is 14:00:00 today, so the time button reads 2:00PM until the user changes
        // it; milliseconds keep their value from creation.
        dateTime.set(Calendar.HOUR_OF_DAY, 14);
        dateTime.set(Calendar.MINUTE, 0);
        dateTime.set(Calendar.SECOND, 0);

        updateButtons();

        this.applyTheme();
        this.loadData();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar is configured only once the view exists, and setupToolbar saves the old
        // title before replacing it.
        this.setupToolbar();
    }

    @Override
    public void onDestroyView() {
        // Restores the title saved in setupToolbar, or hides the toolbar if none was saved.
        if (this.oldBarTitle != null) {
            ToolbarUtilities.setToolbarTitle(this.requireActivity(), this.oldBarTitle);
        }
        else {
            ToolbarUtilities.hideToolbar(this.requireActivity());
        }
        super.onDestroyView();
    }

    private void setupToolbar(){
        oldBarTitle = ToolbarUtilities.getToolbarTitle(requireActivity());
        ToolbarUtilities.configureToolbar(requireActivity(), getString(R.string.schedule_check_out), 0, null);
    }

    private void applyTheme(){
        ApplicationTheme theme = ThemeManager.currentTheme;
        this.scheduleCheckOutButton.setBackgroundColor(theme.accentColor);
    }

    private void loadData(){
        // Each adapter is built only by the first successful result; an error or null result
        // leaves its list empty with no message. Scheduled activities are requested only after
        // children arrive, so children is already set when the activity adapter needs it to look
        // up names.
        ChildrenManager.getChildren(new ApiServiceCollectionCallback<Child>() {
            @Override
            public void result(List<Child> result, ApiServiceErrorInfo error) {
                if (error == null && result != null) {
                    if (childrenAdapter == null) {

                        children = result;
                        childrenAdapter = new CheckOutAdapter(getContext(), 0, checkOutListItemChangedCallback);
                        childrenListView.setAdapter(childrenAdapter);
                        childrenAdapter.updateData(result);
                        updateButtons();

                    }

                    CheckOutManager.getScheduledCheckOutActivities(new ApiServiceCollectionCallback<CheckOutActivity>() {
                        @Override
                        public void result(List<CheckOutActivity> result, ApiServiceErrorInfo error) {
                            if (error == null && result != null) {
                                if (scheduledCheckOutsAdapter == null) {

                                    activities = result;
                                    scheduledCheckOutsAdapter = new ScheduledCheckOutActivityAdapter(getContext(), 0, scheduledCheckOutActivityDeletedCallback);
                                    scheduledCheckOutsListView.setAdapter(scheduledCheckOutsAdapter);
                                    scheduledCheckOutsAdapter.updateData(activities, children);

                                }
                            }
                        }
                    });

                }
            }
        });
    }

    private void updateButtons() {
        // The date button shows the full date and time and the time button only the time, both in
        // the default locale; for example 14:00 gives "2:00PM" on the time button.
        SimpleDateFormat df = new SimpleDateFormat("MMM d, yyyy h:mma");
        String date = df.format(this.dateTime.getTime());
        dateButton.setText(date);
        df = new SimpleDateFormat("h:mma");
        date = df.format(this.dateTime.getTime());
        timeButton.setText(date);

        // Scheduling needs at least one selected child; otherwise the button is disabled and drawn
        // at half opacity.
        boolean enabled = CollectionUtilities.any(children, child -> child.isSelected);
        scheduleCheckOutButton.setEnabled(enabled);
        scheduleCheckOutButton.setAlpha(enabled ? 1 : 0.5f);
    }

    /**
     * Passed to the children rows through CheckOutAdapter; a selection change re-runs
     * updateButtons so the schedule button tracks the selection.
     */
    public final CheckOutListItem.CheckOutListItemChangedCallback checkOutListItemChangedCallback = new CheckOutListItem.CheckOutListItemChangedCallback() {
        @Override
        public void onChange(Child child) {
            updateButtons();
        }
    };

    /**
     * Called by a scheduled row after the server accepts its delete; keeps every activity whose id
     * differs and rebinds the adapter, passing children again for name lookup.
     */
    public final ScheduledCheckOutListItem.ScheduledCheckOutActivityDeletedCallback scheduledCheckOutActivityDeletedCallback = new ScheduledCheckOutListItem.ScheduledCheckOutActivityDeletedCallback() {
        @Override
        public void onDeleted(CheckOutActivity activity) {
            activities = CollectionUtilities.where(activities, a -> a.id != activity.id);
            scheduledCheckOutsAdapter.updateData(activities, children);
        }
    };

}
