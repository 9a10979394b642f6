/*
 * Shows a four-page "how it works" tutorial. A ViewPager is backed by TutorialPagerAdapter with
 * one image per page and linked to a circle indicator. The base class's page-change listener
 * updates the title and message from two string arrays indexed by page position. Tapping the
 * "understand" layout closes the activity only on the last page. The current page is saved on
 * recreation; when it was the last page, the understand layout is made fully opaque right away.
 */
package com.quarorex.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarorex.R;
import com.quarorex.graphics.TutorialPagerAdapter;
import com.quarorex.tools.MyLog;
import com.nineoldandroids.view.ViewHelper;
import com.viewpagerindicator.CustomCirclePageIndicator;

public class TutorialHowDoesItWorkActivity extends NewTutorialActivity {

    public static final String TAG = "TutorialTutorialActivity";
    ViewPager viewPager;
    CustomCirclePageIndicator indicator;
    TextView tvMessage,tvMessageTitle;
    RelativeLayout layoutUnderstand;

    /**
     * Must equal the length of the drawable array and of both string arrays; the last page index
     * is PAGES_NR - 1 = 3.
     */
    private final int PAGES_NR = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_activity);

        viewPager = (ViewPager) findViewById(R.id.tutorial_pager);
        indicator = (CustomCirclePageIndicator) findViewById(R.id.indicator);
        tvMessage = (TextView) findViewById(R.id.tutorial_message);
        tvMessageTitle = (TextView) findViewById(R.id.tutorial_message_title);
        layoutUnderstand = (RelativeLayout) findViewById(R.id.understand_layout);

        getSupportActionBar().hide();
        setButtonListeners();

        // Drawables are listed in page order, so entry i is the image for page i.
        TutorialPagerAdapter pagerAdapter = new TutorialPagerAdapter(this, PAGES_NR, new int[]{R.drawable.tut_how_1_2x,
                R.drawable.tut_how_2_2x, R.drawable.tut_how_3_2x, R.drawable.tut_how_4_2x}, true);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(0);

        configureIndicator(indicator);

        // The message and title arrays are read by page position, so their order must match the
        // drawables.
        configureIndicatorOnPageChangeListener(indicator, tvMessage, viewPager,       getMessagesForPages(),tvMessageTitle, getTitleMessagesForPages(), PAGES_NR, layoutUnderstand);

        indicator.setViewPager(viewPager);

        if (savedInstanceState != null) {
            int bundle_page_id = savedInstanceState.getInt("key_page_nr");
            MyLog.i(TAG, "bundle not null, " + savedInstanceState.getInt("key_page_nr"));
            // 3 is the last page index (PAGES_NR - 1). For example, rotating the screen on page 4
            // restores the understand layout at alpha 1.
            if (bundle_page_id==3) {
                ViewHelper.setAlpha(layoutUnderstand, 1f);
            }
        } else {
            MyLog.i(TAG, "bundle is null!");
        }

        // setting first messages from R.strings for first page.
        tvMessage.setText(getMessagesForPages()[0]);
        // Page 0 text is set directly here rather than left to a page change.
        tvMessageTitle.setText(getTitleMessagesForPages()[0]);
    }

    private void setButtonListeners() {
        layoutUnderstand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUnderStandClick();
            }
        });
    }
    public void onUnderStandClick() {
        MyLog.i(TAG, "clicked - method only:" + viewPager.getCurrentItem() + " , " + (PAGES_NR - 1));

        // With PAGES_NR = 4, only current item 3 closes the activity; taps on pages 0–2 do
        // nothing.
        if (viewPager.getCurrentItem() == PAGES_NR - 1) {
            finish();
            Toast.makeText(this, "clicked", Toast.LENGTH_LONG);
        }
    }

    // explaining messages for how does it work section.
    private String[] getMessagesForPages() {
        // Index i is the message for page i, matching the drawable order in onCreate.
        String[] messages = {
                getString(R.string.tut_how_1),
                getString(R.string.tut_how_2),
                getString(R.string.tut_how_3),
                getString(R.string.tut_how_4)
        };
        return messages;
    }

    private String[] getTitleMessagesForPages() {
        String[] messages = {
                getString(R.string.tut_how_1_title),
                getString(R.string.tut_how_2_title),
                getString(R.string.tut_how_3_title),
                getString(R.string.tut_how_4_title)
        };
        return messages;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key; getInt returns 0 when the key is absent.
        outState.putInt("key_page_nr", viewPager.getCurrentItem());
    }
}
