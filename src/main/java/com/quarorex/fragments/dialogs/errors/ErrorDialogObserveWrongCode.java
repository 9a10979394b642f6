/*
 * Displays a title-less dialog from the wrong-code error layout; its back image reports to the
 * hosting activity via MyDialogListener and then dismisses the dialog.
 */
package com.quarorex.fragments.dialogs.errors;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quarorex.R;
import com.quarorex.interfaces.MyDialogListener;

public class ErrorDialogObserveWrongCode extends DialogFragment {

    public boolean fromDetails;


    /**
     * Kept public and empty so the fragment manager can rebuild the dialog after recreation.
     */
    public ErrorDialogObserveWrongCode() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before the view and window are created, which is what removes the title bar.
        setStyle(STYLE_NO_TITLE, 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog_error_wrong_code, container,
                false);
        configureButtons(rootView);
        return rootView;
    }

    private void configureButtons(View rootView) {
        ImageView back_button = (ImageView) rootView.findViewById(R.id.dialog_share_back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casting requires the host activity to implement MyDialogListener; the listener
                // runs before dismiss, while the dialog is still attached.
                MyDialogListener activity = (MyDialogListener) getActivity();
                activity.onFinishShareDrugDialog("finishing!");
                dismiss();
            }
        });
    }

}
