/*
 * Shows the premium upgrade screen: eight labels get the app's regular typeface, the close icon
 * acts as back, and tapping upgrade launches the upgrade_premium purchase. A BillingManager
 * created in onCreate refreshes stored purchase flags once billing is ready, and on a verified
 * purchase the screen shows a success toast and finishes. onDestroy releases the manager so its
 * client is ended along with the screen.
 */
package com.ixvodex.media.purchase;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.g;
import com.musicplayer.bassbooster.mp3player.music2018.R;

public class InAppBillingActivity extends com.alnolor.base.a.BaseActivity{
  private TextView tvUpgrade;
  private ImageView ivClose;
  private TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8;

  private BillingManager billingManager;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_in_app_billing);
    tvUpgrade = (TextView) findViewById(R.id.activity_in_app_billing_ivUpgrade);
    ivClose = (ImageView) findViewById(R.id.activity_in_app_billing_ivClose);

    tv1 = (TextView) findViewById(R.id.purchase_tv1);
    tv2 = (TextView) findViewById(R.id.purchase_tv2);
    tv3 = (TextView) findViewById(R.id.purchase_tv3);
    tv4 = (TextView) findViewById(R.id.purchase_tv4);
    tv5 = (TextView) findViewById(R.id.purchase_tv5);
    tv6 = (TextView) findViewById(R.id.purchase_tv6);
    tv7 = (TextView) findViewById(R.id.purchase_tv7);
    tv8 = (TextView) findViewById(R.id.purchase_tv8);

    tv1.setTypeface(baseApplication.baseTypeface.getRegular());
    tv2.setTypeface(baseApplication.baseTypeface.getRegular());
    tv3.setTypeface(baseApplication.baseTypeface.getRegular());
    tv4.setTypeface(baseApplication.baseTypeface.getRegular());
    tv5.setTypeface(baseApplication.baseTypeface.getRegular());
    tv6.setTypeface(baseApplication.baseTypeface.getRegular());
    tv7.setTypeface(baseApplication.baseTypeface.getRegular());
    tv8.setTypeface(baseApplication.baseTypeface.getRegular());

    ivClose.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        onBackPressed();
      }
    });

    // Only billingReady and purchaseOK act; setup errors, cancels, purchase errors and the end of
    // the history check are ignored, so the screen just stays open.
    billingManager = new BillingManager(baseActivity, new BillingManagerListener() {
      @Override public void initError() {

      }

      @Override public void purchaseOK(g purchase) {
        Toast.makeText(baseActivity, getString(R.string.in_app_billing_success_msg), Toast.LENGTH_SHORT).show();
        finish();
      }

      @Override public void purchaseCancel() {

      }

      @Override public void purchaseError() {

      }

      @Override public void checkHistoryDone() {

      }

      @Override public void billingReady() {
        // Refreshing history here resets and re-stores the upgrade_premium flag before the user
        // buys anything.
        billingManager.checkHistoryPurchase();
      }
    });

    tvUpgrade.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The boolean result is ignored, so when billing is not ready the tap does nothing
        // visible.
        billingManager.purchase("upgrade_premium");
      }
    });
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Releases the billing client so it does not outlive the activity that was handed to it.
    if (billingManager != null){
      billingManager.destroy();
      billingManager = null;
    }
  }
}
