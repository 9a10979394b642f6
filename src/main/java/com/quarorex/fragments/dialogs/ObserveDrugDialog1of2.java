/*
 * Shows a dialog where the user enters a four-character code, one character per input field. Text
 * watchers and key listeners move focus forward when a field is filled and back when one is
 * cleared, and trim each field to its newest character. Every change calls checkWhetherShowButton,
 * which fades out the hint and fades in the observe button once the joined text is four characters
 * long. The observe button joins the fields and passes the code, with a progress dialog, to
 * MyAsyncTasks.retrieveFromCode. The back button reports to the host activity, which must
 * implement MyDialogListener, and then dismisses.
 */
package com.quarorex.fragments.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarorex.R;
import com.quarorex.data.communication.MyAsyncTasks;
import com.quarorex.graphics.CallBackToPerform;
import com.quarorex.graphics.HelperUI;
import com.quarorex.graphics.fonts.ETLight;
import com.quarorex.interfaces.MyDialogListener;
import com.quarorex.ui.MyProgressDialog;
import com.nineoldandroids.animation.ObjectAnimator;

public class ObserveDrugDialog1of2 extends DialogFragment {





    /**
     * Kept as fields because checkWhetherShowButton animates them after onCreateView has returned.
     */
    FrameLayout buttonObserve;
    TextView textObserve;
    /**
     * The four letter fields, in entry order; getTextFromLetters joins them in this order.
     */
    ETLight et1;
    ETLight et2;
    ETLight et3;
    ETLight et4;
    /**
     * Replaced on every observe click; this class never dismisses it, it only hands the reference
     * to retrieveFromCode.
     */
    MyProgressDialog pgDialog;
    public static final String TAG = "ObserveDrugDialog1of2";
    ProgressBar progressBar;

    public ObserveDrugDialog1of2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog's title bar; theme 0 leaves the theme choice to the framework.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_observedrug_1of2, container, false);

        textObserve = (TextView) view.findViewById(R.id.tv_dialog_observe_text);
        buttonObserve = (FrameLayout) view.findViewById(R.id.observe_frame_layout);

        progressBar = (ProgressBar) view.findViewById(R.id.marker_progress);

        // Sets up the letter fields and their listeners, which checkWhetherShowButton and
        // getTextFromLetters depend on.
        configureEditText(view);
        configureButtons(view);

        return view;
    }

    private void configureButtons(View view) {

        ImageView back_button = view.findViewById(R.id.dialog_observe_back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast throws ClassCastException if the host activity does not implement
                // MyDialogListener; the host is told before the dialog is dismissed.
                MyDialogListener listener = (MyDialogListener) getActivity();
                listener.onFinishObserveDrugDialog("finishing!");
                ObserveDrugDialog1of2.this.dismiss();
            }
        });

        ImageButton observeDrugButton = view.findViewById(R.id.observeDrugButton);
        observeDrugButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The code is read when the button is clicked, so it reflects whatever the four
                // fields hold at that moment.
                final String wholeCode = getTextFromLetters();

                pgDialog = MyProgressDialog.show(getActivity(), "", null, true);

                MyAsyncTasks.retrieveFromCode(getActivity(), wholeCode, pgDialog);

            }
        });

    }


    private void configureEditText(View view) {


        et1 = (ETLight) view.findViewById(R.id.et_letter1);
        et2 = (ETLight) view.findViewById(R.id.et_letter2);
        et3 = (ETLight) view.findViewById(R.id.et_letter3);
        et4 = (ETLight) view.findViewById(R.id.et_letter4);

        // Only the first field starts with its cursor hidden; clicking the first or last field
        // shows its cursor again. Select-all on focus means typing into a focused, filled field
        // replaces its character rather than adding a second one.
        et1.setCursorVisible(false);
        et1.setSelectAllOnFocus(true);
        et2.setSelectAllOnFocus(true);
        et3.setSelectAllOnFocus(true);
        et4.setSelectAllOnFocus(true);

        et1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et1.setCursorVisible(true);
            }
        });

        et4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et4.setCursorVisible(true);
            }
        });

        // backspace in an empty field moves focus to the previous letter
        et2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                // The key's action is not checked, so both the down and up events of a backspace
                // reach this test. Returning false lets the field still handle the key itself.
                if ((keyCode == KeyEvent.KEYCODE_DEL) && (et2.getText().length() == 0)) {
                    et1.requestFocus();
                }

                return false;
            }
        });

        et3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                if ((keyCode == KeyEvent.KEYCODE_DEL) && (et3.getText().length() == 0)) {
                    et2.requestFocus();
                }

                return false;
            }
        });

        et4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                if ((keyCode == KeyEvent.KEYCODE_DEL) && (et4.getText().length() == 0)) {
                    et3.requestFocus();
                }

                return false;
            }
        });

        et1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Focus moves forward as soon as the field holds any text.
                Integer textlength1 = et1.getText().length();

                if (textlength1 >= 1) {
                    et2.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

                // With select-all bypassed, for example by placing the cursor after an existing
                // letter, a field can briefly hold two characters.
                int iLen = s.length();

                // keep only the most recently typed character
                if(iLen==2)
                {
                    // The character at index 1 is kept: "AB" becomes "B". Changing the Editable
                    // and calling setText re-enter this watcher, and that second pass sees length
                    // 1 and does nothing but recheck the button.
                    char last = s.charAt(1);
                    s.clear();
                    s.append(last);
                    et1.setText(s.toString());
                    et2.requestFocus();

                }
                else if(iLen==0)
                {
                    // A cleared first field hides its cursor and the keyboard; any field's window
                    // token works, because all four share the dialog's window.
                    et1.setCursorVisible(false);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et4.getWindowToken(), 0);
                }

                // Runs on every change, not just when the last field is filled; the length test
                // inside decides whether anything happens.
                checkWhetherShowButton();

            }
        });

        et2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Integer textlength1 = et2.getText().length();

                if (textlength1 >= 1) {
                    et3.requestFocus();
                }

                // A count of zero means nothing was inserted, which is a deletion. Example: "X"
                // deleted from this field leaves length 0 and count 0, so focus returns to the
                // first field.
                if(count==0)
                {
                    et1.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() == 2) {
                    char last = s.charAt(1);
                    s.clear();
                    s.append(last);
                    et2.setText(s.toString());
                    et3.requestFocus();
                }

                checkWhetherShowButton();

            }
        });

        et3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Integer textlength1 = et3.getText().length();

                if (textlength1 >= 1) {
                    et4.requestFocus();
                }

                // Same deletion rule as the second field: clearing this field moves focus back to
                // the second field.
                if(count==0)
                {
                    et2.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() == 2) {
                    char last = s.charAt(1);
                    s.clear();
                    s.append(last);
                    et3.setText(s.toString());
                    et4.requestFocus();
                }

                checkWhetherShowButton();
            }
        });


        et4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            // The last field does not advance focus; there is no next field.
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int iLen = s.length();

                if(iLen==2)
                {
                    char last = s.charAt(1);
                    s.clear();
                    s.append(last);
                    et4.setText(s.toString());
                    // Puts the cursor after the single remaining character.
                    et4.setSelection(1);
                }

                // last letter entered: hide the keyboard
                if (iLen > 0) {

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et4.getWindowToken(), 0);
                    et4.setCursorVisible(false);
                }


                checkWhetherShowButton();

            }
        });


    }

    /**
     * Each text change made while all four fields are filled starts another fade.
     */
    private void checkWhetherShowButton() {
        final String wholeCode = getTextFromLetters();

        // once all four letters are filled, fade the hint out and the observe button in
        if (wholeCode.length() == 4) {

            // Animates the hint's alpha from its current value to 0.
            ObjectAnimator hideTextAnim =
                    ObjectAnimator.ofFloat(textObserve,
                            "alpha", 0.0f);
            HelperUI.addOnEndOfAnimation(hideTextAnim,
                    new CallBackToPerform() {
                        @Override
                        public void perform() {
                            // This callback is registered before the hint is set to GONE on the
                            // next statement.
                            HelperUI.performOnLayoutChange(textObserve, new CallBackToPerform() {
                                @Override
                                public void perform() {
                                    // The button is made visible first so that its alpha fade to 1
                                    // can be seen.
                                    buttonObserve.setVisibility(View.VISIBLE);
                                    ObjectAnimator.ofFloat(buttonObserve, "alpha",
                                            1.0f).
                                            start();
                                }
                            });
                            textObserve.setVisibility(View.GONE);

                        }
                    });
            hideTextAnim.start();
        }
    }

    /**
     * Joins the fields in order, so A, B, C and D give "ABCD". An empty field adds nothing, so the
     * length counts characters across all four fields.
     */
    private String getTextFromLetters() {
        StringBuilder build = new StringBuilder();
        build.append(et1.getText());
        build.append(et2.getText());
        build.append(et3.getText());
        build.append(et4.getText());
        return String.valueOf(build);
    }

}
