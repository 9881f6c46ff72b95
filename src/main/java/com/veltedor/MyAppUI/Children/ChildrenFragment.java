/*
 * Shows the member's children as rows holding a name, an add button and a strip of face-sample
 * images, loaded when the view is built. The add button stores its row's child in captureChild and
 * launches the capture screen; the returned image is decoded into a bitmap and uploaded for that
 * child. A sample tap asks for confirmation, then deletes. Success in either case refetches only
 * that child and swaps it into the row it held.
 */
package com.veltedor.MyAppUI.Children;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.ChildrenManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Child;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppUI.CameraAndImageSelection.CaptureFaceActivity;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Shared.MoreSectionFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The member's children, each with the face samples used to recognise them in photos. Adding a
 * sample takes a picture with CaptureFaceActivity and uploads it; tapping a sample offers to
 * delete it. After either change the child is reloaded.
 */
public class ChildrenFragment extends MoreSectionFragment {

    /**
     * Created in onCreateView; the load and reload callbacks change the rows only through it.
     */
    private ArrayAdapter<Child> adapter;

    /**
     * The child whose add button started the capture that is under way.
     */
    private Child captureChild;

    /**
     * Registered as a field initializer so it exists before the fragment is created, as
     * registerForActivityResult requires; launched from each row's add button.
     */
    private final ActivityResultLauncher<Intent> captureFace = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // A cancelled or failed capture brings no picture and changes nothing.
                if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null || result.getData().getData() == null)
                    return;

                Bitmap bitmap = null;
                // try-with-resources closes the stream; a failure to open or read leaves bitmap
                // null.
                try (InputStream stream = requireContext().getContentResolver().openInputStream(result.getData().getData())) {
                    bitmap = BitmapFactory.decodeStream(stream);
                }
                catch (IOException ignore) {
                }

                // A picture that cannot be read is reported like a failed upload.
                if (bitmap == null) {
                    showError(null);
                    return;
                }
                // captureChild was set by the add button just before launching, so this is the
                // child whose row asked.
                uploadSample(captureChild, bitmap);
            });

    public ChildrenFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_children, container, false);

        ListView listView = view.findViewById(R.id.listView);
        // Resource id 0 is never inflated because getView is overridden; rows come from
        // child_list_item via the inflater passed to onCreateView.
        adapter = new ArrayAdapter<Child>(getContext(), 0) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Reused rows keep their old content, so configRow must reset everything it sets.
                View row = (convertView != null) ? convertView : inflater.inflate(R.layout.child_list_item, parent, false);
                configRow(inflater, row, getItem(position));
                return row;
            }
        };
        listView.setAdapter(adapter);

        // Called on every onCreateView, so returning to the screen refetches the list.
        loadChildren();

        return view;
    }

    @Override
    protected int titleId() {
        return R.string.my_campers;
    }

    private void configRow(LayoutInflater inflater, View row, Child child) {
        TextView nameTextView = row.findViewById(R.id.nameTextView);
        TextView addButton = row.findViewById(R.id.addButton);
        LinearLayout samplesLayout = row.findViewById(R.id.samplesLayout);

        nameTextView.setText(child.fullName());
        nameTextView.setTextColor(ThemeManager.currentTheme.darkTextColor);
        addButton.setTextColor(ThemeManager.currentTheme.accentColor);
        // Rebound on every configRow, so a recycled row's button targets its current child.
        addButton.setOnClickListener(v -> {
            captureChild = child;
            captureFace.launch(new Intent(getActivity(), CaptureFaceActivity.class));
        });

        // A recycled row still holds the previous child's samples.
        samplesLayout.removeAllViews();
        for (ImageAsset sample : child.faceDetectionSamples) {
            // Inflated unattached, with samplesLayout supplying layout params, then added
            // explicitly.
            ImageAssetImageView sampleView = (ImageAssetImageView) inflater.inflate(R.layout.child_face_sample, samplesLayout, false);
            sampleView.setAsset(sample, View.VISIBLE);
            sampleView.setOnClickListener(v -> confirmDeleteSample(child, sample));
            samplesLayout.addView(sampleView);
        }
    }

    private void loadChildren() {
        ChildrenManager.getChildren(new ApiServiceCollectionCallback<Child>() {
            @Override
            public void result(List<Child> children, ApiServiceErrorInfo errorInfo) {
                // On failure the rows already shown are kept.
                if (errorInfo != null || children == null) {
                    showError(errorInfo);
                    return;
                }

                // Replaces the whole list; ArrayAdapter notifies the ListView on each change by
                // default.
                adapter.clear();
                adapter.addAll(children);
            }
        });
    }

    /**
     * Replaces the child's row with the child as the server now has it.
     */
    private void reloadChild(Child child) {
        ChildrenManager.getChild(child.id, new ApiServiceCallback<Child>() {
            @Override
            public void result(Child updatedChild, ApiServiceErrorInfo errorInfo) {
                // Looked up when the reply arrives, since the list may have changed meanwhile; -1
                // means the child is gone and the reply is dropped.
                int position = adapter.getPosition(child);
                if (errorInfo != null || updatedChild == null || position < 0) return;

                // Remove then insert at the same index keeps order: with [A, B, C] and B reloaded,
                // B is removed at 1 and the new B inserted at 1.
                adapter.remove(child);
                adapter.insert(updatedChild, position);
            }
        });
    }

    private void uploadSample(Child child, Bitmap bitmap) {
        // On success the new sample is not added locally; the reload shows the server's sample
        // list.
        ChildrenManager.addChildImage(child.id, bitmap, new ApiServiceCallback<ImageAsset>() {
            @Override
            public void result(ImageAsset sample, ApiServiceErrorInfo errorInfo) {
                if (errorInfo != null || sample == null) {
                    showError(errorInfo);
                    return;
                }

                reloadChild(child);
            }
        });
    }

    private void confirmDeleteSample(Child child, ImageAsset sample) {
        // Only Yes sends the delete; No just closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.delete_face_sample_prompt)
                .setPositiveButton(R.string.yes, (dialog, which) ->
                        ChildrenManager.deleteChildImage(child.id, sample.id, new ApiServiceCallback<GenericJsonSerializableObject>() {
                            @Override
                            public void result(GenericJsonSerializableObject response, ApiServiceErrorInfo errorInfo) {
                                // The delete reply body is not read; only the error decides.
                                if (errorInfo != null) {
                                    showError(errorInfo);
                                    return;
                                }

                                reloadChild(child);
                            }
                        }))
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
