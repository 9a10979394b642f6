/*
 * Shows a screen with a custom action bar and a web view that loads a fixed address, plus a button
 * that slides up into view and closes the activity when tapped. onCreate registers a global-layout
 * listener that calls showButtonPrevious once the button has been laid out, and that listener then
 * removes itself.
 */
package com.quarorex.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.quarorex.R;
import com.nineoldandroids.animation.ObjectAnimator;

public class PushNotificationActivity extends SherlockFragmentActivity {


   @Override
   @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout._at_push_notification);

      ActionBar mActionBar = getSupportActionBar();
      mActionBar.setDisplayShowHomeEnabled(false);
      mActionBar.setDisplayShowTitleEnabled(false);

      View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_action_bar_push_notifications, null, false);

      mActionBar.setCustomView(mCustomView);
      mActionBar.setDisplayShowCustomEnabled(true);

      final RelativeLayout mNoThankYouButtonLayout = (RelativeLayout) findViewById(R.id.button_no_thank_you);

      // the button is slid in once its height is known after the first layout pass
      if (mNoThankYouButtonLayout.getViewTreeObserver().isAlive()) {

         // Removing the listener inside the callback makes the slide run once; without it, every
         // later layout pass would start the animation again.
         mNoThankYouButtonLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
               // Adding or removing a listener on a ViewTreeObserver that is no longer alive
               // throws IllegalStateException, hence the isAlive checks.
               if (mNoThankYouButtonLayout.getViewTreeObserver().isAlive()) {
                  showButtonPrevious(mNoThankYouButtonLayout, new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        onButtonPreviousClicked();
                     }
                  });
                  // removeOnGlobalLayoutListener exists only from API 16; older releases need the
                  // deprecated removeGlobalOnLayoutListener.
                  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                     mNoThankYouButtonLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                  } else {
                     mNoThankYouButtonLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                  }
               }
            }
         });
      }

      WebView wv = (WebView) findViewById(R.id.web_view);
      // With a WebViewClient set, links tapped in the page load inside this WebView instead of
      // being handed to a browser app.
      wv.setWebViewClient(new WebViewClient());
      wv.loadUrl("http://vendor.example");




   }

   protected void showButtonPrevious(RelativeLayout buttonLayout, View.OnClickListener listener) {
      // Views have no translationY before API 11, so on those releases the button is pinned to the
      // parent's bottom with new layout params and is not animated.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
         RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
         params.bottomMargin = 0;
         params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         buttonLayout.setLayoutParams(params);
      } else {
         // Moves the button up by its height less one pixel: a 120 px button ends at translationY
         // -119. With a single value, ofFloat animates from the current translation.
         int buttonHeight = buttonLayout.getHeight() - 1;
         ObjectAnimator animation = ObjectAnimator.ofFloat(buttonLayout, "translationY", -buttonHeight);
         animation.start();
      }

      // The listener is attached on both API branches.
      buttonLayout.setOnClickListener(listener);
   }

   private void onButtonPreviousClicked() {
      finish();
   }

}
