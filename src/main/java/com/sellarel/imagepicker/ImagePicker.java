package com.sellarel.imagepicker;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.sellarel.imagepicker.entity.SelectionSpec;

/**
 * Opens ImagePickerActivity for the spec made by SelectionSpec.getNewCleanInstance; the result carries an ArrayList&lt;Uri&gt; under
 * ImagePickerActivity.PICKED_MEDIA ("PICKED_MEDIA").
 */
public class ImagePicker {

    public static void start(Activity activity, int requestCode, SelectionSpec spec) {
        activity.startActivityForResult(intent(activity, spec), requestCode);
    }

    public static void start(Fragment fragment, int requestCode, SelectionSpec spec) {
        fragment.startActivityForResult(intent(fragment.requireContext(), spec), requestCode);
    }

    private static Intent intent(android.content.Context context, SelectionSpec spec) {
        // the spec is the one getNewCleanInstance made current, which the picker reads
        return new Intent(context, ImagePickerActivity.class);
    }
}
