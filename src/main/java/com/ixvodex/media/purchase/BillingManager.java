/*
 * Wraps a billing client for one-time "inapp" purchases and reports results to an optional
 * BillingManagerListener, null-checked at every call. The constructor builds the client and starts
 * its setup, answering billingReady or initError. Each public method except the onPurchasesUpdated
 * callback first checks that the client is non-null and that its a() returns true, and otherwise
 * takes a not-ready branch. Purchases from the history query or from onPurchasesUpdated are stored
 * through AppPrefs.setPurchase only after verifyValidSignature accepts them. destroy ends the
 * client and nulls it, after which the methods fall back to their not-ready branches.
 */
package com.ixvodex.media.purchase;

import android.app.Activity;

import com.android.billingclient.api.d;
import com.android.billingclient.api.e;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.alnolor.base.b.AppPrefs;
import com.alnolor.base.c.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BillingManager implements i {

  private Activity activity;
  private BillingManagerListener billingManagerListener;

  /**
   * Set in the constructor and nulled only by destroy; the null checks below keep later calls from
   * using it after that.
   */
  private com.android.billingclient.api.b billingClient;

  public BillingManager(Activity activity, BillingManagerListener billingManagerListener) {
    this.activity = activity;
    this.billingManagerListener = billingManagerListener;
    // Passes this instance, the class's i implementation, into the builder chain; its
    // onPurchasesUpdated override below handles purchase responses.
    this.billingClient =
        com.android.billingclient.api.b.a(activity).a(this).a();
    billingClient.a(new d() {
      @Override
      public void onBillingSetupFinished(int billingResponseCode) {
        // Only code 0 counts as a ready client; any other setup code goes to initError, as does a
        // later disconnect.
        if (billingResponseCode == 0) {
          Logger.debug("The billing client is ready");
          if (billingManagerListener != null) {
            billingManagerListener.billingReady();
          }
        } else {
          Logger.error("onBillingSetupFinished error: " + billingResponseCode);
          if (billingManagerListener != null) {
            billingManagerListener.initError();
          }
        }
      }

      @Override
      public void onBillingServiceDisconnected() {
        Logger.error("onBillingServiceDisconnected");
        if (billingManagerListener != null) {
          billingManagerListener.initError();
        }
      }
    });
  }

  /**
   * Returns the result of Security.verifyPurchase for the signed data and signature under the
   * embedded key; a failed check or an IOException gives false, and both callers store a purchase
   * only on true.
   */
  private boolean verifyValidSignature(String signedData, String signature) {
    String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    if (BASE_64_ENCODED_PUBLIC_KEY.equals("")) {
      Logger.error("BASE_64_ENCODED_PUBLIC_KEY null");
      return false;
    }
    try {
      return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
    } catch (IOException e) {
      Logger.error("Got an exception trying to validate a purchase: " + e);
      return false;
    }
  }

  /**
   * Rebuilds stored purchase flags from the purchase history and calls checkHistoryDone whether
   * the query succeeded, failed or could not start, so a waiting listener always gets the
   * callback.
   */
  public void checkHistoryPurchase() {
    if (billingClient != null && billingClient.a()) {
      billingClient.a("inapp", new h() {
        @Override
        public void onPurchaseHistoryResponse(int responseCode,
            List<g> purchasesList) {
          // On a failed response or a null list the stored flags are left untouched.
          if (responseCode == 0 && purchasesList != null) {
            // Clearing upgrade_premium first means a premium purchase missing from the history, or
            // failing verification, ends up false; a history with one verified upgrade_premium
            // entry sets it back to true, an empty list leaves it false.
            AppPrefs.setPurchase("upgrade_premium", false);
            for (g purchase : purchasesList) {
              Logger.info("purchase history: " + purchase.toString());
              // Each verified entry is stored under its a() value.
              if (verifyValidSignature(purchase.c(), purchase.d())) {
                AppPrefs.setPurchase(
                    purchase.a(), true);
              }
            }
          }
          Logger.debug("checkHistoryPurchase done");
          if (billingManagerListener != null) {
            billingManagerListener.checkHistoryDone();
          }
        }
      });
    } else {
      Logger.error("billing not ready checkHistoryPurchase");
      if (billingManagerListener != null) {
        billingManagerListener.checkHistoryDone();
      }
    }
  }

  /**
   * Only queries and logs the details of the given ids as inapp items; results are neither stored
   * nor passed to the listener.
   */
  public void checkListSku(ArrayList<String> listSku) {
    if (billingClient != null && billingClient.a()) {
      k.a_2 skuDetailsParamsBuilder = k.c();
      skuDetailsParamsBuilder.a(listSku).a("inapp");
      billingClient.a(skuDetailsParamsBuilder.a(), new l() {
        @Override
        public void onSkuDetailsResponse(int responseCode,
            List<j> skuDetailsList) {
          if (responseCode == 0 && skuDetailsList != null) {
            Logger.debug("size sku: " + skuDetailsList.size());
            for (j skuDetails : skuDetailsList) {
              Logger.info(
                  "OK sku name: " + skuDetails.a() + " price: " + skuDetails.b());
            }
          } else {
            Logger.error("error get list sku");
          }
        }
      });
    } else {
      Logger.error("billing not ready");
    }
  }

  /**
   * Ends the client only when it is non-null and its a() returns true; afterwards the field is
   * null, so purchase returns false and the other calls log that billing is not ready.
   */
  public void destroy() {
    if (billingClient != null && billingClient.a()) {
      Logger.debug("destroy billing client");
      billingClient.b();
      billingClient = null;
    }
  }

  @Override
  public void onPurchasesUpdated(int responseCode, List<g> purchases) {
    // A success code with a null list is not matched here and falls through to purchaseError.
    if (responseCode == 0 && purchases != null) {
      for (g purchase : purchases) {
        // Each purchase is verified separately: verified ones are stored and reported through
        // purchaseOK one by one, unverified ones are only logged.
        boolean ok = verifyValidSignature(purchase.c(), purchase.d());
        Logger.info(purchase.a() + ": " + ok);
        if (ok) {
          AppPrefs.setPurchase(purchase.a(), true);
          if (billingManagerListener != null) {
            billingManagerListener.purchaseOK(purchase);
          }
        }
      }
    } else if (responseCode == 1) {
      // Response code 1 takes the cancel path, with no flags changed.
      Logger.debug("user cancel purchase");
      if (billingManagerListener != null) {
        billingManagerListener.purchaseCancel();
      }
    } else {
      Logger.error("error purchase");
      if (billingManagerListener != null) {
        billingManagerListener.purchaseError();
      }
    }
  }

  /**
   * Returns false without launching when the client is null or its a() returns false; otherwise
   * true only when the launch call answers 0. A true result does not mean the item was bought,
   * because stored flags change only in onPurchasesUpdated.
   */
  public boolean purchase(String skuId) {
    if (billingClient == null) return false;
    if (!billingClient.a()) {
      return false;
    }
    // The flow is built for the given id with type inapp, the same type the history and details
    // queries use.
    int responseCode =
        billingClient.a(activity, e.h().a(skuId).b("inapp").a());
    Logger.info("purchase " + skuId + " responseCode: " + responseCode);
    return responseCode == 0;
  }
}
