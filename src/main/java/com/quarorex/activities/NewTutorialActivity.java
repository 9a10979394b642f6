/*
 * Abstract base activity for tutorial screens that styles a page indicator and, during a ViewPager
 * swipe, fades message texts and a layout for the last page in and out. configureIndicator sets
 * the indicator's look; configureIndicatorOnPageChangeListener links the message text, an optional
 * title, the pager and that layout to the swipe position.
 */
package com.quarorex.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.quarorex.R;
import com.quarorex.tools.MyLog;
import com.nineoldandroids.view.ViewHelper;
import com.viewpagerindicator.CustomCirclePageIndicator;

public abstract class NewTutorialActivity extends SherlockActivity {

    private static final String TAG = "TutorialActivity";


    protected static final String KEY_PAGE_NR = "key_page_nr";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * getDimension returns the radius resource converted to pixels; the page and fill colours come
     * from colour resources.
     */
    public void configureIndicator(CustomCirclePageIndicator indicator){
        float radius = getResources().getDimension(R.dimen.tutorial_indicator_radius);

        indicator.setBackgroundColor(Color.WHITE);
        indicator.setRadius(radius);
        indicator.setDistanceBetweenRatio(5.625f);
        indicator.setPageColor(getResources().getColor(R.color.tutorial_indicator_grey));
        indicator.setFillColor(getResources().getColor(R.color.action_bar_color));
        indicator.setStrokeWidth(0);
    }

    /**
     * labels and messageTitles need an entry for every page the pager can reach, since indexes up
     * to currItem+1 are read. messageTitles is read only when tvMessageTitle is non-null.
     * layoutUnderstand starts fully transparent and becomes visible only during swipes between the
     * last two pages.
     */
    public void configureIndicatorOnPageChangeListener(CustomCirclePageIndicator indicator,final TextView tvMessage,final ViewPager viewPager, final String[] labels,final TextView tvMessageTitle, final String[] messageTitles,final int pagesNr,final RelativeLayout layoutUnderstand){
        ViewHelper.setAlpha(layoutUnderstand, 0.0f);
    indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
            MyLog.i(TAG,"page:"+page+"   float:"+positionOffset+"  offset: "+positionOffsetPixels+" currItem : "+viewPager.getCurrentItem());
            // texts fade out towards the middle of a swipe and back in after it
            float alpha = Math.abs(positionOffset-0.5f)*2;

            // Example: offset 0.25 gives |0.25-0.5|*2 = 0.5, offset 0.5 gives 0, and offsets 0 and
            // 1 give 1.
            ViewHelper.setAlpha(tvMessage, alpha);
            if(tvMessageTitle!=null){
                ViewHelper.setAlpha(tvMessageTitle,alpha);
            }

            // page is the leftmost visible page. So page < currItem means pages currItem-1 and
            // currItem are on screen, and page == currItem means pages currItem and currItem+1
            // are; the text follows whichever page covers more than half the screen.
            int currItem = viewPager.getCurrentItem();
            if(page<currItem){
                // The text changes at the midpoint, where alpha is 0, so the swap happens while it
                // is invisible. At exactly 0.5 neither branch runs and the text stays as it was.
                if(positionOffset<0.5){
                    tvMessage.setText(labels[currItem-1]);
                    if(tvMessageTitle!=null){
                        tvMessageTitle.setText(messageTitles[currItem-1]);
                    }
                }else if(positionOffset>0.5){
                    tvMessage.setText(labels[currItem]);
                    if(tvMessageTitle!=null){
                        tvMessageTitle.setText(messageTitles[currItem]);
                    }
                }
            }else if(page==currItem){
                if(positionOffset<0.5){
                    tvMessage.setText(labels[currItem]);
                    if(tvMessageTitle!=null){
                        tvMessageTitle.setText(messageTitles[currItem]);
                    }
                }else if(positionOffset>0.5){
                    tvMessage.setText(labels[currItem+1]);
                    if(tvMessageTitle!=null){
                        tvMessageTitle.setText(messageTitles[currItem+1]);
                    }
                }
            }
            // Fades the layout in over the second half of a swipe from page pagesNr-2 toward the
            // last page, using the text's alpha. Example with pagesNr 4: currItem 2 and offset
            // 0.75 give alpha 0.5.
            if(page==currItem&&currItem==pagesNr-2){

                if(positionOffset>0.5){

                    ViewHelper.setAlpha(layoutUnderstand, alpha);
                }else{
                    ViewHelper.setAlpha(layoutUnderstand, 0.0f);
                }

            }else if(page==pagesNr-2&&currItem==pagesNr-1){
                // Same rule once the pager's current item is already the last page, as after
                // release or while dragging back from it.
                if(positionOffset>0.5){
                    ViewHelper.setAlpha(layoutUnderstand,alpha);
                }else if(positionOffset<=0.5){
                    ViewHelper.setAlpha(layoutUnderstand,0.0f);
                }
            }
        }

            @Override
            public void onPageSelected(int position) {
                MyLog.i(TAG,"on page selected:"+position);
                // Any page before the last hides the layout. Selecting the last page leaves the
                // alpha the scroll set.
                if(position<pagesNr-1){

                    ViewHelper.setAlpha(layoutUnderstand,0.0f);
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        indicator.onPageSelected(0);
    }



}
