/*
 * Drug picker for the statistics screen. onCreateView loads every valid prescription from
 * PrescriptionRepository into a list. Picking a row stores that prescription as the parent
 * FragmentMetaStats' selected drug, then calls the activity's onBackPressed to return to the
 * chart. The go-to-visualize button returns the same way without changing the selection. The
 * nested adapter renders each prescription's name and a status icon level, and the header arrow is
 * rotated upward by an animation that keeps its end pose.
 */
package com.quarorex.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quarorex.NewMainActivity;
import com.quarorex.R;
import com.quarorex.activities.NewMenuButtonProvider;
import com.quarorex.data.database.ormlite.model.Prescription;
import com.quarorex.data.database.ormlite.repos.PrescriptionRepository;
import com.quarorex.data.listAdapters.MyBaseAdapter;
import com.quarorex.fragments.meta.FragmentMetaStats;
import com.quarorex.graphics.ListReloader;
import com.quarorex.graphics.fonts.TvLight;
import com.quarorex.interfaces.IABNavClickedListener;

import java.util.ArrayList;

public class StatsFragmentDown extends Fragment implements IABNavClickedListener {



	/**
	 * presRepo must be created before getAllValidPrescriptions is called below. configureAB runs
	 * whether or not the fragment is hidden.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(com.quarorex.R.layout.fragment_stats_down, container, false);
		presRepo=new PrescriptionRepository(getActivity());
		
        this.configureAB();		
        this.configureButtons(view);
		// The same list object becomes the adapter's drugsList, so a row position indexes it
		// directly.
		ArrayList<Prescription> presList=presRepo.getAllValidPrescriptions();
		prescriptionAdapter= new NewDrugForStatsAdapter(view.getContext(),R.layout.stats_drug_row, presList);
		listView= (ListView) view.findViewById(R.id.new_drug_foundList);
		listView.setAdapter(prescriptionAdapter);

		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// getItem maps the clicked position back to its Prescription. It is always
				// non-null here, so goToStatsUp replaces the parent's selection.
				Prescription drug = (Prescription) prescriptionAdapter.getItem(position);
				StatsFragmentDown.this.goToStatsUp(drug);
				
			}
		});
		
		this.performAnimation(view);		
        return view; 		
	}

	
	private void performAnimation(View view) {
        ImageView arrowDown = (ImageView) view.findViewById(R.id.stats_arrow_down); 
		Animation rotateUp = AnimationUtils.loadAnimation(this.getActivity(), R.animator.item_rotate_to_up);				
		// setFillAfter together with setFillEnabled keeps the arrow at its rotated end pose
		// instead of snapping back when the animation finishes.
		rotateUp.setFillAfter(true);
		rotateUp.setFillEnabled(true);
		arrowDown.startAnimation(rotateUp);
		
	}

	private void configureButtons(View view) {
        LinearLayout buttonDown = (LinearLayout) view.findViewById(R.id.stats_button_go_to_visualize);
        buttonDown.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {				
				StatsFragmentDown.this.goToStatsUp(null);				
			}
		});		
	}
	/**
	 * A null argument keeps whatever drug the parent already holds, and a non-null one replaces
	 * it. Navigation back goes through the activity's onBackPressed rather than a fragment
	 * transaction.
	 */
	public void goToStatsUp(Prescription drugToShow) {
		if(drugToShow!=null)
		((FragmentMetaStats)this.getParentFragment()).setCurrentlySelectedDrug(drugToShow);
		this.getActivity().onBackPressed();		
	}

	
	ListView listView;
	NewDrugForStatsAdapter prescriptionAdapter=null;
	PrescriptionRepository presRepo;
	
	/**
	 * Row adapter over the list passed to the constructor; getView recycles row views by keeping a
	 * ViewHolder as each row's tag.
	 */
	public class NewDrugForStatsAdapter extends MyBaseAdapter<Prescription> {
		ListReloader listReloader;

		ListView listView;
		boolean observed;

		private class ViewHolder{
			TvLight drugName;
			ImageView iconStatus;
		}
		private ArrayList<Boolean> selected;
		final ArrayList<Prescription> drugsList;
	

		public NewDrugForStatsAdapter(Context context, int textViewResourceId,
				ArrayList<Prescription> objects) {
			super(context, textViewResourceId, objects);
			this.drugsList=objects;
		}
		public void setObserved(boolean observed){
			this.observed=observed;
		}
		public void setListReloader(ListReloader listReloader){
			this.listReloader=listReloader;
		}
		public void setListView(ListView listView){
			this.listView=listView;
		}
		public View getView(final int position, View convertView, ViewGroup parentGroup) {
			ViewHolder viewHolder=null;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated with a null parent. The ViewHolder caches the name and icon views, so
				// recycled rows skip findViewById.
				convertView = vi.inflate(R.layout.stats_drug_row, null);
				viewHolder=new ViewHolder();
				viewHolder.drugName= (TvLight) convertView.findViewById(R.id.drug_row_drug_name);
				viewHolder.iconStatus= (ImageView) convertView.findViewById(R.id.drug_row_status_icon);
				convertView.setTag(viewHolder);
			}
			else
				viewHolder=(ViewHolder) convertView.getTag();
			Prescription prescription= drugsList.get(position);

			String drugName;
			// The drugPl name wins when set, otherwise the drugEn name is used, and the fixed text
			// unknown drug appears only when both are null.
			if(prescription.drugPl==null&&prescription.drugEn==null)
				drugName="unknown drug";
			else
			{
				if(prescription.drugPl!=null)
					drugName=prescription.drugPl.name;
				else
					drugName=prescription.drugEn.name;
			}

			viewHolder.drugName.setText(drugName);
			// Image levels: shared gives 1 whatever the ownership; an unshared prescription gives
			// 0 when not owned and 2 when owned. For example, shared=false with isOwner=true
			// yields level 2.
			if(prescription.shared)
				viewHolder.iconStatus.setImageLevel(1);
			else
			if(!prescription.isOwner)
				viewHolder.iconStatus.setImageLevel(0);
			else
				viewHolder.iconStatus.setImageLevel(2);
			
			return convertView;
		}

		/**
		 * Rebuilds selected with one false entry per new object before the base class takes the
		 * list, so the sizes match; three prescriptions give [false, false, false].
		 */
		@Override
		public void setNewObjects(ArrayList<Prescription> newObjects) {

			selected= new ArrayList<Boolean>();
			for(int i=0; i<newObjects.size(); i++)
				selected.add(false);
			super.setNewObjects(newObjects);
		}




	}
	/**
	 * Configures the Action Bar
	 */
	private void configureAB() {
		NewMenuButtonProvider activity=(NewMenuButtonProvider) getActivity();
		activity.setActionBarTitle(this.getString(R.string.stats_drug_choose_btn)); 
		activity.setArrowsVisibility(NewMainActivity.ARROWS_NONE);
	}

	public void onRightNavClicked() {
		
	}
	public void onLeftNavClicked() {
	
	}
	/**
	 * Fails fast with IllegalStateException when the host lacks NewMenuButtonProvider, then clears
	 * the back-pressed listener. It does not register itself for action-bar arrow clicks.
	 */
	public void onAttach(Activity act){
        if (!(act instanceof NewMenuButtonProvider) ) {
                 throw new IllegalStateException("Activity should be an instance of NewMenuButtonProvider ");
        } 
         ((NewMenuButtonProvider)act).setBackPressedListener(null);
         super.onAttach(act);
	}
	public static final String TAG="StatsFragmentDown";
	
}
