/*
 * Shows a drug code that the caller supplies through setDrugCode before the dialog is shown. The
 * code is written to the instance state under "drug_code" and read back in onCreate, so a dialog
 * rebuilt by the framework shows the same code. configureView throws if the code is still null.
 * The back button reports to the host activity through MyDialogListener and then dismisses.
 */
package com.quarorex.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quarorex.R;
import com.quarorex.graphics.fonts.TvLight;
import com.quarorex.interfaces.MyDialogListener;

public class ShareDrugDialog1of2 extends DialogFragment {

    /**
     * Null until setDrugCode is called or onCreate restores it.
     */
    private String drugCode;

    public ShareDrugDialog1of2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // a dialog recreated by the framework gets its code back from the saved state
        if (savedInstanceState != null) {
            drugCode = savedInstanceState.getString("drug_code");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_sharedrug_1of2, container, false);



        // The back button is wired before configureView, which may throw on a missing code.
        configureButtons(view);
        configureView(view);

        return view;
    }

    private void configureView(View view) {
        // The code is set before show, or restored in onCreate.
        if(drugCode==null)
            throw new IllegalStateException("in ShareDrugDialog1of2 drug code cannot be null");
        TvLight tv_code = view.findViewById(R.id.tv_drugCode);
        tv_code.setText(drugCode);

    }

    private void configureButtons(View view) {

        ImageView back_button = view.findViewById(R.id.dialog_share_back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast throws ClassCastException if the host activity does not implement
                // MyDialogListener.
                MyDialogListener listener = (MyDialogListener) getActivity();
                listener.onFinishShareDrugDialog("finishing!");
                ShareDrugDialog1of2.this.dismiss();
            }
        });


    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate, or the restored code stays null and
        // configureView throws.
        outState.putString("drug_code", drugCode);
    }

    /**
     * Must be called before the dialog is shown, because onCreateView reads the code.
     */
    public void setDrugCode(String code){
        this.drugCode = code;
    }

}
