/*
 * Shows the user's valid prescriptions as a list inside a parent fragment, with an empty-state
 * message, two add buttons, tap-to-open details and swipe-to-reveal delete. onCreateView finds the
 * views, loads prescriptions from PrescriptionRepository into a PrescriptionAdapter and wires the
 * buttons and list listeners. While resumed, the fragment is registered on the activity's bus, so
 * a PrescriptionAdapterChangedEvent reloads the adapter and toggles the empty state. Deleting goes
 * through a confirmation dialog that removes the prescription locally, posts that event and then
 * asks the server to delete it. The fields presAdapter, listView and tvMessageNoDrugs are set in
 * onCreateView, and every other method that uses them relies on that having run first.
 */
package com.quarorex.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarorex.MyApplication;
import com.quarorex.NewMainActivity;
import com.quarorex.R;
import com.quarorex.activities.NewMenuButtonProvider;
import com.quarorex.data.communication.MyAsyncTasks;
import com.quarorex.data.communication.NewLinksProvider;
import com.quarorex.data.communication.NewServerConnector;
import com.quarorex.data.communication.bus.PrescriptionAdapterChangedEvent;
import com.quarorex.data.database.ormlite.model.Prescription;
import com.quarorex.data.database.ormlite.repos.DoseRepository;
import com.quarorex.data.database.ormlite.repos.EventRepository;
import com.quarorex.data.database.ormlite.repos.PrescriptionRepository;
import com.quarorex.data.listAdapters.PrescriptionAdapter;
import com.quarorex.fragments.meta.FragmentMetaAddDrug;
import com.quarorex.graphics.CallBackToPerform;
import com.quarorex.graphics.HelperUI;
import com.quarorex.interfaces.IListItemNumberChangedListener;
import com.quarorex.tools.Helper;
import com.quarorex.tools.MyLog;
import com.quarorex.ui.SwipeDetector;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class DrugListFragment extends Fragment implements IListItemNumberChangedListener {

    public static final String ARG_OBJECT = "object";
    public static final String TAG = "DrugListFragment";
    /**
     * Null until onCreateView builds it; validateNrOfDrugs treats a null adapter the same as an
     * empty one.
     */
    PrescriptionAdapter presAdapter = null;
    ListView listView = null;
    TextView tvMessageNoDrugs;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_add_or_list_tab_drug, container, false);
        // Must run before setAdapter and validateNrOfDrugs, which dereference listView and
        // tvMessageNoDrugs.
        configureViews(rootView);
        ArrayList<Prescription> myPrescriptions = new PrescriptionRepository(
                getActivity()).getAllValidPrescriptions();
        presAdapter = new PrescriptionAdapter(rootView.getContext(),
                R.layout.new_drug_row, myPrescriptions);
        listView.setAdapter(presAdapter);

        configureButtons(rootView);
        configureItemClickAndSwipe();

        // The action bar title and arrows belong to the activity, so they are only set when this
        // fragment is currently shown.
        if (!isHidden()) {
            configureAB();
        }
        // Runs after the adapter is filled so the empty message matches the loaded list.
        validateNrOfDrugs();

        return rootView;
    }

    /**
     * Callback made from adapter if new prescription is set up.
     */
    @Override
    public void onListItemNrChanged() {
        MyLog.i(TAG, "onDrugsChanged!");
        validateNrOfDrugs();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both refreshes are started each time the view is created, before the superclass call.
        MyAsyncTasks.updateAllRejectedDosages(getActivity());
        MyAsyncTasks.updateIndicatorNumber(getActivity());
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        ((NewMainActivity) getActivity()).unRegisterFromBus(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        ((NewMainActivity) getActivity()).registerInBus(this);
        super.onResume();
    }

    /**
     * this event is usually thrown after prescription list is changing (added,edited,deleted)
     */
    @Subscribe
    public void onPrescriptionAdapterChanged(PrescriptionAdapterChangedEvent event) {
        MyLog.i(TAG, "on Prescription adapter event received!");
        recalculateAdapterContent();
        validateNrOfDrugs();
        MyAsyncTasks.updateIndicatorNumber(getActivity());
    }

    private void recalculateAdapterContent() {
        MyLog.i(TAG, "recalculate adapter content!");
        ArrayList<Prescription> myPrescriptions = new PrescriptionRepository(
                getActivity()).getAllValidPrescriptions();
        // The freshly queried list replaces the adapter's contents, and notifyDataSetChanged makes
        // the ListView rebind its rows.
        presAdapter.setNewObjects(myPrescriptions);
        presAdapter.notifyDataSetChanged();
        listView.invalidate();
    }

    /**
     * Builds a yes/no dialog; "yes" hides the clicked trash icon, deletes the prescription
     * locally, broadcasts the change and then requests the server deletion, while "no" does
     * nothing.
     */
    public void createDialogForRemovingDrug(final Prescription presToBeRemoved, final View thrashIconView,
                                            final IListItemNumberChangedListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setMessage(getActivity().getString(
                R.string.dialog_do_you_want_to_delete_drug));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getActivity().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The view may be null, in which case only the data is removed.
                        if (thrashIconView != null)
                            thrashIconView.setVisibility(View.GONE);
                        // The event and dose repositories are passed along with the prescription
                        // to the delete call.
                        new PrescriptionRepository(getActivity())
                                .deletePrescription(presToBeRemoved,
                                        new EventRepository(getActivity()),
                                        new DoseRepository(getActivity()));
                        MyApplication myApp = (MyApplication) getActivity().getApplication();
                        // The list is refreshed by posting an event rather than directly; the
                        // subscribed handler reloads the adapter, toggles the empty state and
                        // updates the indicator.
                        myApp.post(new PrescriptionAdapterChangedEvent());

                        // The server request comes after the local delete, so the list updates
                        // whatever the network state.
                        MyAsyncTasks.deleteDrugFromServer(presToBeRemoved);
                    }

                });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                getActivity().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // user doesn't want to drop
                    }
                });
        dialog.show();
    }

    public void validateNrOfDrugs() {
        // Example: zero valid prescriptions gives an empty adapter, so the list is hidden and the
        // no-drugs message is shown.
        if (presAdapter == null || presAdapter.isEmpty()) {
            listView.setVisibility(View.GONE);
            tvMessageNoDrugs.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            tvMessageNoDrugs.setVisibility(View.GONE);
        }
    }

    private void configureViews(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.tab_drug_listdrugs);
        tvMessageNoDrugs = (TextView) rootView.findViewById(R.id.tv_tab_drug_message_no_drugs);
    }

    private void configureAB() {
        // The cast assumes the host activity implements NewMenuButtonProvider; otherwise it throws
        // ClassCastException.
        NewMenuButtonProvider activity = (NewMenuButtonProvider) getActivity();
        activity.setActionBarTitle(getString(R.string.screen_title_list_add));
        activity.setArrowsVisibility(NewMainActivity.ARROWS_NONE);
    }

    private void configureItemClickAndSwipe() {
        // The same detector is the list's touch listener and is queried in the click handler, so
        // swipeDetected tells a swipe apart from a plain tap on the same row.
        final SwipeDetector swipeDetector = new SwipeDetector();
        listView.setOnTouchListener(swipeDetector);

        final Fragment fragment = this;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copied into a final local so the trash-icon click listener can look the item up
                // later.
                final int pos = position;
                if (swipeDetector.swipeDetected()) {

                    final PrescriptionAdapter.ViewHolder holder = (PrescriptionAdapter.ViewHolder) view.getTag();
                    ImageView trashIcon = holder.trashIcon;

                    // A left-to-right swipe reveals the icon only if it is hidden: the name's x is
                    // recorded first, and after the layout change the callback reads the name's
                    // new x, puts it back at the old x and animates it to the new one while the
                    // icon fades from 0 to 1, so the name slides instead of jumping.
                    if (swipeDetector.getAction() == SwipeDetector.Action.LR && trashIcon.getVisibility() == View.GONE) {
                        final float nameXPosBefore = ViewHelper.getX(holder.prescriptionName);
                        HelperUI.performOnLayoutChange(holder.prescriptionName, new CallBackToPerform() {
                            public void perform() {
                                float targetX = ViewHelper.getX(holder.prescriptionName);
                                ViewHelper.setX(holder.prescriptionName, nameXPosBefore);
                                ObjectAnimator.ofFloat(holder.prescriptionName, "x", targetX).start();
                                ViewHelper.setAlpha(holder.trashIcon, 0);
                                ObjectAnimator.ofFloat(holder.trashIcon, "alpha", 1).start();
                            }
                        });

                        // The icon is shown after the layout callback is registered, so that
                        // callback sees the layout with the icon present.
                        trashIcon.setVisibility(View.VISIBLE);
                        // The listener is set again on each reveal and uses the pos and fragment
                        // captured above.
                        trashIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Prescription drug = (Prescription) presAdapter.getItem(pos);
                                createDialogForRemovingDrug(drug, view, (IListItemNumberChangedListener) fragment);
                            }
                        });
                    }
                    // A right-to-left swipe hides the icon only if it is visible: the name is
                    // animated toward the icon's x while the icon fades from 1 to 0.
                    if (swipeDetector.getAction() == SwipeDetector.Action.RL && trashIcon.getVisibility() == View.VISIBLE) {
                        float presNameXStartPos = ViewHelper.getX(holder.prescriptionName);
                        float targetX = ViewHelper.getX(holder.trashIcon);
                        ViewHelper.setX(holder.prescriptionName, presNameXStartPos);
                        ObjectAnimator posAnim = ObjectAnimator.ofFloat(holder.prescriptionName, "x", targetX);
                        // When the slide ends, the icon's x is read and the icon is hidden, and
                        // once the layout changes the name is pinned at that x so it does not snap
                        // back.
                        HelperUI.addOnEndOfAnimation(posAnim, new CallBackToPerform() {
                            @Override
                            public void perform() {
                                final float targetX = ViewHelper.getX(holder.trashIcon);
                                HelperUI.performOnLayoutChange(holder.trashIcon, new CallBackToPerform() {
                                    @Override
                                    public void perform() {
                                        ViewHelper.setX(holder.prescriptionName, targetX);
                                    }
                                });
                                holder.trashIcon.setVisibility(View.GONE);
                            }
                        });
                        posAnim.start();

                        ViewHelper.setAlpha(holder.trashIcon, 1);
                        ObjectAnimator.ofFloat(holder.trashIcon, "alpha", 0).start();

                    }
                } else {
                    // A plain tap opens the details screen; the parent fragment must be a
                    // FragmentMetaAddDrug or the cast fails.
                    Prescription pres = (Prescription) presAdapter.getItem(position);
                    ((FragmentMetaAddDrug) getParentFragment()).replaceToDrugDetails(pres);
                }
            }
        });
    }

    private void configureButtons(View rootView) {
        // The add button starts the add-drug wizard through the parent fragment, passing false.
        ImageButton newDrug = (ImageButton) rootView.findViewById(R.id.tab_drugs_add_drug);
        newDrug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentMetaAddDrug) getParentFragment()).replaceToAddDrugWizard1(false);
            }
        });

        ImageButton newDrugToMonitor = (ImageButton) rootView.findViewById(R.id.tab_drugs_add_to_monitor);
        newDrugToMonitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewMainActivity activity = (NewMainActivity) getActivity();
                // Connectivity is checked first, so offline users get an error dialog instead of
                // the observe dialog.
                if (Helper.isOnline(getActivity()))
                    activity.showObserveDrugDialog();
                else
                    activity.showDialogErrorObserveNoConnection();
            }
        });
    }

    /**
     * The DELETE request for the unsubscribe link built from drugCode runs in doInBackground, off
     * the UI thread; onPostExecute ignores the returned string and logs a fixed message.
     */
    void unsubscriveFromServer(final String drugCode) {
        final boolean observed = true;
        if (observed) {
            AsyncTask<Object, Object, String> asyncTask = new AsyncTask<Object, Object, String>() {
                @Override
                protected String doInBackground(Object... params) {
                    return NewServerConnector.getInstance().sendDelete(

                            NewLinksProvider.linkForUnsubscribePrescription(drugCode));
                }

                @Override
                protected void onPostExecute(String result) {
                    MyLog.i("DELETE_RESULT", "DELETED");
                }
            };
            asyncTask.execute();
        }
    }
}
