/*
 * Shows a pie chart of dose compliance for one prescription. onCreateView uses the parent
 * FragmentMetaStats' selection if its id still exists in the repository. Otherwise it takes the
 * valid prescription whose id the activity saved in onPause, or else the first valid one, and with
 * none it shows a grey chart and a message. Compliance for owned prescriptions comes from
 * EventRepository, and for others from a server request in an AsyncTask whose result Gson parses.
 * While resumed the fragment is registered on the activity's bus, and both event handlers re-run
 * selection and drawing through onModelUpdate.
 */
package com.quarorex.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quarorex.NewMainActivity;
import com.quarorex.R;
import com.quarorex.activities.NewMenuButtonProvider;
import com.quarorex.data.communication.NewLinksProvider;
import com.quarorex.data.communication.NewServerConnector;
import com.quarorex.data.communication.bus.EventStateChanged;
import com.quarorex.data.communication.bus.PrescriptionAdapterChangedEvent;
import com.quarorex.data.database.ormlite.model.Prescription;
import com.quarorex.data.database.ormlite.repos.EventRepository;
import com.quarorex.data.database.ormlite.repos.PrescriptionRepository;
import com.quarorex.fragments.meta.FragmentMetaStats;
import com.quarorex.graphics.chart.PieGraph;
import com.quarorex.graphics.chart.PieSlice;
import com.quarorex.graphics.fonts.TvLight;
import com.quarorex.interfaces.IABNavClickedListener;
import com.quarorex.tools.DateHelper;
import com.quarorex.tools.Helper;
import com.quarorex.tools.MyLog;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;

public class StatsFragmentUp extends Fragment implements IABNavClickedListener {
	/**
	 * Argument key for a boolean. When it is true, performAnimation swaps and rotates the arrows;
	 * when it is absent or false, the arrows stay as the layout defines them.
	 */
	public static final String BUNDLE_KEY_IS_FROM_DOWN = "is_from_down";



	/**
	 * The text views and pg are looked up before any drawing, since configurePieChartViews,
	 * visualizeDrug and visualizeGreyChart all dereference these fields.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((NewMainActivity)  this.getActivity()).MENU_ITEM_CHOSEN=NewMainActivity.INSTANCE_BUNDLE_STATS;


		View view = inflater.inflate(R.layout.fragment_stats_up, container, false);
		this.tvOnTime=(TvLight) view.findViewById(R.id.tv_stats_nr_dosages_on_time);
		this.tvRejected=(TvLight) view.findViewById(R.id.tv_stats_nr_dosages_rejected);
		this.tvDrugName=(TextView) view.findViewById(R.id.stats_titleDrug);
		this.tvTextWhenNoDrugs=(TvLight) view.findViewById(R.id.tv_stats_message_no_drugs);
		if(this.isHidden()==false)
			this.configureAB();
		this.configurePieChart(view);
		boolean isFromDown=false;



		currentPrescription=((FragmentMetaStats) this.getParentFragment()).getCurrentlySelectedDrug();
		if(currentPrescription!=null)
		{ 
			// A selection can outlive its database row. If its id is gone, it is dropped and the
			// fallback branch below picks a drug instead.
			if(!new PrescriptionRepository(this.getActivity()).idExists(currentPrescription))
			{
				currentPrescription=null;
			}
		}
		if(currentPrescription!=null)
		{
			this.configurePieChartViews(true);
			this.visualizeDrug(currentPrescription);
		}
		else
		{
			ArrayList<Prescription> validPresriptions= new PrescriptionRepository(this.getActivity()).getAllValidPrescriptions();	
			// With no valid prescriptions this hides the chart and name, and the grey-chart branch
			// below makes the chart visible again with its message.
			this.configurePieChartViews(validPresriptions.size()>0);
			if(validPresriptions.size()>0)
			{
				// presListId defaults to 0, so a saved id of -1, or an id not among the valid
				// prescriptions, falls back to the first one. A saved id of 7 found at list index
				// 2 gives presListId 2.
				int presListId=0;
				int savedDBId=((NewMainActivity) this.getActivity()).getStatsCurrentDrugDbId();
				if(savedDBId==-1)
				;
				else
				{
					for(int x=0; x< validPresriptions.size(); x++)
						if(validPresriptions.get(x).id==savedDBId)
						{
							presListId=x;
							break;
						}
				}						
				this.visualizeDrug(validPresriptions.get(presListId));		
				// Recorded so that onPause and the choose-drug button pass this drug on.
				currentPrescription=validPresriptions.get(presListId);
			}
			else if(validPresriptions.size()==0)//show grey chart with error message
			{
				this.visualizeGreyChart(false,"");				
			}			
		}
		// Arguments are read only for the animation flag; a missing bundle or key keeps isFromDown
		// false.
		Bundle b=this.getArguments();
		if(b!=null)
			if(b.containsKey(BUNDLE_KEY_IS_FROM_DOWN))	
				isFromDown=b.getBoolean(BUNDLE_KEY_IS_FROM_DOWN);		

		this.configureButton(view);
		this.performAnimation(isFromDown,view);
		return view;
	}

	public void onRightNavClicked() {

	}

	public void onLeftNavClicked() {

	}

	/**
	 * Stores the current drug's id in the activity so the next onCreateView can restore it. It
	 * also leaves the bus, so no events arrive while paused until onResume registers again.
	 */
	@Override
	public void onPause() {
		if(currentPrescription!=null)
			((NewMainActivity) this.getActivity()).setStatsCurrentDrugDbId(currentPrescription.id);
		((NewMainActivity) this.getActivity()).unRegisterFromBus(this);
		super.onPause();
	}


	@Override
	public void onResume() {
		((NewMainActivity) this.getActivity()).registerInBus(this);
		super.onResume();
	}	

	/**
	 * Both subscribers only call onModelUpdate, and they receive events only between onResume and
	 * onPause.
	 */
	@Subscribe
	public void onEventStateChanged(EventStateChanged event){
		this.onModelUpdate();
	}
	@Subscribe
	public void onPrescriptionAdapterChangedEvent(PrescriptionAdapterChangedEvent event){
		this.onModelUpdate();
	}
	private void onModelUpdate() {
		// Redraws when the prescription still exists. Otherwise it shows the grey chart:
		// configurePieChartViews(false) hides the chart, and visualizeGreyChart makes it visible
		// again, so this order is required. With no drug chosen yet (there was none when the view
		// was made), the first valid one is taken, as onCreateView does.
		if(currentPrescription==null)
		{
			// Unlike onCreateView, this ignores the id saved in the activity and always takes
			// index 0.
			ArrayList<Prescription> validPresriptions= new PrescriptionRepository(this.getActivity()).getAllValidPrescriptions();
			if(validPresriptions.size()>0)
				currentPrescription=validPresriptions.get(0);
		}
		if(currentPrescription!=null&&new PrescriptionRepository(this.getActivity()).idExists(currentPrescription))
		{
			this.configurePieChartViews(true);
			this.visualizeDrug(currentPrescription);
		}
		else
		{
			this.configurePieChartViews(false);
			this.visualizeGreyChart(false, "");
		}		
	}
	/**
	 * Puts the current drug's id in the state bundle only when a drug is chosen; otherwise nothing
	 * is added.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		MyLog.i(TAG, "on save instance state");
		if(currentPrescription!=null)
		{
			outState.putInt(BUNDLE_SAVED_INSTANCE_SELECTED_DRUG_DBID, currentPrescription.id);
			MyLog.i(TAG, "saving the current drug");
		}
		super.onSaveInstanceState(outState);
	}

	public static final String BUNDLE_SAVED_INSTANCE_SELECTED_DRUG_DBID="bundle_save_drug_db_id";


	@Override
	public void onAttach(Activity act){
		if (!(act instanceof NewMenuButtonProvider) ) {
			throw new IllegalStateException("Activity should be an instance of NewMenuButtonProvider ");
		} 	
		((NewMenuButtonProvider)act).setBackPressedListener(null);
		super.onAttach(act);
	}




	/**
	 * Acts only when coming from the drug list. It hides the down arrow, shows the up arrow and
	 * rotates it downward, keeping the end pose through setFillAfter.
	 */
	private void performAnimation(boolean isFromDown, View view) {
		if(isFromDown)
		{		
			ImageView arrowDown = (ImageView) view.findViewById(R.id.stats_arrow_down); 
			arrowDown.setVisibility(View.INVISIBLE);

			ImageView arrowUp = (ImageView) view.findViewById(R.id.stats_arrow_up); 
			if(isFromDown)
				arrowUp.setVisibility(View.VISIBLE);

			Animation rotateDown = AnimationUtils.loadAnimation(this.getActivity(), R.animator.item_rotate_to_down);				
			rotateDown.setFillAfter(true);
			rotateDown.setFillEnabled(true);
			arrowUp.startAnimation(rotateDown);
		}
	}

	private void configureButton(View view) {
		LinearLayout buttonDown = (LinearLayout) view.findViewById(R.id.stats_button_go_to_choose_drug);
		buttonDown.setOnClickListener(new View.OnClickListener() {

			// Passes the current drug, which may be null, so the parent can open the drug list
			// with it.
			public void onClick(View v) {					
				((FragmentMetaStats) StatsFragmentUp.this.getParentFragment()).replaceToStatsFragmentDown(currentPrescription);
			}
		});		
	}


	PieGraph pg;
	/**
	 * pg must already be set by configurePieChart. The drug name is shown only when showDrugName
	 * is true; otherwise it becomes INVISIBLE and keeps its space. The no-drugs message is always
	 * made visible.
	 */
	private void visualizeGreyChart(boolean showDrugName, String drugName) {
		MyLog.i(TAG, "visualize grey chart");
		pg.setVisibility(View.VISIBLE);
		if(showDrugName)
		{
			tvDrugName.setVisibility(View.VISIBLE);
			this.tvDrugName.setText(drugName);
		}
		else
			tvDrugName.setVisibility(View.INVISIBLE);
		tvTextWhenNoDrugs.setVisibility(View.VISIBLE);
		this.redrawGreyChart();
	}

	Prescription currentPrescription;
	/**
	 * Null input falls back to the grey chart. The prescription is refreshed through the
	 * repository before getFirstDose is read. A first dose later than now shows the grey chart
	 * with the name. Otherwise an owner's compliance comes from local events, and anyone else's
	 * from the server.
	 */
	private void visualizeDrug(Prescription presToGetCompliance) {
		if(presToGetCompliance==null)
			this.visualizeGreyChart(false,"");
		else
		{
			String drugName=null;
			if(presToGetCompliance.drugPl!=null)
				drugName=presToGetCompliance.drugPl.name;
			else 
				drugName=presToGetCompliance.drugEn.name;
			this.tvDrugName.setText(drugName);

			new PrescriptionRepository(this.getActivity()).getRefreshedPrescription(presToGetCompliance);
			long firstDate=presToGetCompliance.getFirstDose().firstDate;
			// Both sides are POSIX timestamps from DateHelper, so a first dose scheduled for
			// tomorrow yields the grey chart with the drug name.
			if(firstDate>DateHelper.createPOSIXTimeStamp(new Date()))
				this.visualizeGreyChart(true,drugName);
			else
			{
				if(presToGetCompliance.isOwner==true)
				{
					double compliance=new EventRepository(this.getActivity()).getComplianceForPresId(presToGetCompliance.id);
					// Compliance is a fraction that is truncated to a whole percent. For example,
					// 0.756 gives 75 taken and 25 rejected, so the two parts always sum to 100.
					int intCompliance=(int) (compliance*100);
					
					this.redrawChart(intCompliance,100-intCompliance);							
				}
				else //not the owner, need to get from server
				{
					// The chart is redrawn later, in the task's onPostExecute; until then pg keeps
					// whatever slices it already had.
					getCompliance(this.getActivity(), presToGetCompliance.code);
				}
			}					
		}
	}


	/**
	 * true shows the chart and name and removes the message. false hides the chart and name but
	 * leaves the message untouched, so a grey-chart display must call visualizeGreyChart after
	 * this.
	 */
	private void configurePieChartViews(boolean showElements)
	{
		if(showElements)
		{
			tvTextWhenNoDrugs.setVisibility(View.GONE);
			tvDrugName.setVisibility(View.VISIBLE);
			pg.setVisibility(View.VISIBLE);
		}
		else
		{
			tvDrugName.setVisibility(View.GONE);
			pg.setVisibility(View.GONE);
		}
	}

	private void configurePieChart(View view) {
		pg = (PieGraph) view.findViewById(R.id.pie_chart_graph); 
		pg.setThickness(getResources().getInteger(R.integer.stats_chart_thickness));
	}
	/**
	 * Clears old slices, then adds each slice only when its value is positive, so 100 taken and 0
	 * rejected draws a single slice. The percentage labels are updated every time, zeros included.
	 */
	private void redrawChart(int percentTaken, int percentRejected)
	{

		MyLog.i(TAG, "drawing com, taken:"+percentTaken+", rejected"+percentRejected);
		pg.removeSlices();
		PieSlice slice = new PieSlice();
		slice.setColor(getResources().getColor(R.color.color_dosage_taken));
		slice.setValue(percentTaken);
		slice.setTitle("taken_title");
		if(percentTaken>0)		
			pg.addSlice(slice);


		PieSlice slice1 = new PieSlice();
		slice1.setColor(getResources().getColor(R.color.color_dosage_rejected));
		slice1.setValue(percentRejected);
		slice1.setTitle("rejected_title");
		if(percentRejected>0)
			pg.addSlice(slice1);

		updateTextFields(percentTaken,percentRejected);
	}
	/**
	 * A single slice of value 1 fills the whole ring in grey. The percentage labels keep their
	 * previous text.
	 */
	private void redrawGreyChart()
	{
		pg.removeSlices();
		PieSlice slice = new PieSlice();
		slice.setColor(getResources().getColor(R.color.color_chart_grey));
		slice.setTitle("no stats title");
		slice.setValue(1);
		pg.addSlice(slice);
	}
	private void updateTextFields(int nrTaken, int nrRejected)
	{
		tvOnTime.setText(Integer.toString(nrTaken)+"%");
		tvRejected.setText(Integer.toString(nrRejected)+"%");				
	}
	TvLight tvOnTime;
	TvLight tvRejected;

	TextView tvDrugName;
	TvLight tvTextWhenNoDrugs;
	/**
	 * Configures the Action Bar
	 */
	private void configureAB() {
		NewMenuButtonProvider activity=(NewMenuButtonProvider) getActivity();
		activity.setActionBarTitle(this.getString(R.string.screen_title_stats)); 
		activity.setArrowsVisibility(NewMainActivity.ARROWS_NONE);
	}

	/**
	 * Gson target; only the compliance field of the server's JSON is mapped.
	 */
	private class ComplianceResult{
		public float compliance;
	}

	private void  getCompliance(final Context ctx, final String code)
	{
		AsyncTask<Object, Object, String> getDrugCompliance = new AsyncTask<Object, Object, String>() {
			// Returns an empty string when code is null or the request throws, so onPostExecute
			// never gets null from these paths. Element 1 of the array from sendGetRequest is used
			// as the JSON text.
			protected String doInBackground(Object... params) {
				String jsonResponse="";
				if (code!=null)
				{
					try {						
						jsonResponse=NewServerConnector.getInstance().sendGetRequest(NewLinksProvider.linkToGetPrescriptionCompliance(code))[1];
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}				
				return jsonResponse;
			}
			// Runs on the UI thread, so redrawChart may touch views here. The fraction is scaled
			// as in visualizeDrug. Any exception while parsing or drawing, including an empty or
			// unparsable response, only shows a toast and logs the message.
			protected void onPostExecute(String result)
			{
				Gson gson=new Gson();
				if(result!=null)
				{
					try{
						ComplianceResult complianceRes=gson.fromJson(result, ComplianceResult.class);
						float compliance=complianceRes.compliance;
						MyLog.i(TAG, "Receivec compliance:"+compliance);
						Helper.makeToast(ctx, "Compliance wynosi: "+compliance);

						int intCompliance=(int)(compliance*100);
						redrawChart(intCompliance,100-intCompliance);
					}
					catch(Exception e)
					{
						Helper.makeToast(ctx, "Nie Pobrany compliance");
						MyLog.e(TAG, "Exception received: "+e.getMessage());
					}


				}
				else
					Helper.makeToast(ctx, "Response == null@");
			}
		};
		// Started with no parameters, because code and ctx are captured from the enclosing method.
		getDrugCompliance.execute();
	}
	public static final String TAG="StatsFragmentUp";
}
