/*
 * Shows every industry as an EditIndustryItemView row, each bound to its Industry and to callback,
 * which tells the row whether it is checked and hears about changes. The adapter starts empty and
 * is filled once, when IndustriesManager answers. On failure an alert is shown and the list stays
 * empty.
 */
package com.veltedor.MyAppUI.Profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.IndustriesManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppUI.R;

import java.util.List;

/**
 * Every industry as a row with a checkbox. Membership is read from and changes are reported to
 * callback, which must be set before the fragment is added; nothing is saved here.
 */
public class EditIndustriesFragment extends Fragment {

    /**
     * Read each time a row is bound, not when the view is created, so rows use whatever callback
     * is set at that time.
     */
    public EditIndustryItemView.IndustryChangedCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_industries, container, false);

        ListView listView = view.findViewById(R.id.listView);
        // The resource id 0 is never used, because getView inflates edit_industry_item itself.
        ArrayAdapter<Industry> adapter = new ArrayAdapter<Industry>(getContext(), 0) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // The instanceof check keeps a recycled view of another type from being reused.
                // The cast after inflation needs edit_industry_item's root to be an
                // EditIndustryItemView.
                EditIndustryItemView row = (convertView instanceof EditIndustryItemView) ? (EditIndustryItemView) convertView
                        : (EditIndustryItemView) inflater.inflate(R.layout.edit_industry_item, parent, false);

                row.configCell(getItem(position), callback);
                return row;
            }
        };
        listView.setAdapter(adapter);

        IndustriesManager.getIndustries(new ApiServiceCollectionCallback<Industry>() {
            @Override
            public void result(List<Industry> industries, ApiServiceErrorInfo errorInfo) {
                // The alert shows the server's errorMessage when errorInfo is present, and the
                // update_error string when only the list is null.
                if (errorInfo != null || industries == null) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(errorInfo != null ? errorInfo.errorMessage : getString(R.string.update_error))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    return;
                }

                // The adapter is new for each onCreateView and empty until now, so the rows are
                // not doubled.
                adapter.addAll(industries);
            }
        });

        return view;
    }
}
