/*
 * Builds the app's home screen. On create it starts crash reporting, assigns the shared
 * preferences store, records the first launch time, prepares the word dictionaries and starts
 * in-app billing, then fills a RecyclerView menu. Purchases go through IabHelper: purchaseKeyboard
 * picks one of two SKUs, the purchase listener records the bought SKU and queries the inventory,
 * and the inventory listener stores an unlock flag in preferences and rebuilds the list. Unlock
 * flags live in GlobalScope.preferences, which onCreate assigns before any method here reads it.
 * The billing helper is created in onCreate and released in onDestroy.
 */
package zalmelio.quickeyboard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import zalmelio.quickeyboard.adapter.MultiViewTypeAdapter;
import zalmelio.quickeyboard.database.DatabaseAccess;
import zalmelio.quickeyboard.libraries.Preferences;
import zalmelio.quickeyboard.libraries.ReadTxt;
import zalmelio.quickeyboard.model.ListModel;
import zalmelio.quickeyboard.util.IabHelper;
import zalmelio.quickeyboard.util.IabResult;
import zalmelio.quickeyboard.util.Inventory;
import zalmelio.quickeyboard.util.Purchase;
import zalmelio.quickeyboard.variables.GlobalConstants;
import zalmelio.quickeyboard.variables.GlobalScope;

public class MainActivity extends Activity {
    private RelativeLayout rltDictionary;
    private RelativeLayout rltImporting;
    /**
     * Billing helper created by prepareInAppPurchase; onActivityResult and the purchase paths call
     * it directly, so they depend on it existing from onCreate until onDestroy nulls it.
     */
    private IabHelper mHelper;
    /**
     * Set true only by a successful setup callback; until then purchasePack shows a toast instead
     * of starting a purchase.
     */
    private boolean isSetupIAP;
    /**
     * SKU of the last finished purchase, kept so the inventory listener, which receives no
     * purchase, knows which pack to unlock.
     */
    private String ITEM_SKU;
    /**
     * The two purchasable SKUs; index 0 and 1 are the nTh values passed to purchasePack.
     */
    ArrayList<String> arrSKUs;
    @Override
    protected void onStart() {
        super.onStart();
        setListView();
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper gets the first look at every result, since the purchase flow reports
        // back here; only results it does not handle reach the default handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the billing helper
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    public void onDestroy() {
        super.onDestroy();
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    private void prepareInAppPurchase() {
        // Purchases stay blocked until the asynchronous setup below reports success.
        isSetupIAP = false;
        arrSKUs = new ArrayList<String>(Arrays.asList(GlobalConstants.IAP_ID1, GlobalConstants.IAP_ID2));
        mHelper = new IabHelper(this, GlobalConstants.base64EncodedPublicKey);
        mHelper.startSetup(new
                                   IabHelper.OnIabSetupFinishedListener() {
                                       public void onIabSetupFinished(IabResult result)
                                       {
                                           if (!result.isSuccess()) {
                                               isSetupIAP = false;
                                               Log.e("DevTag", "In-app Billing setup failed: " + result);
                                           } else {
                                               isSetupIAP = true;
                                               Log.e("DevTag", "In-app Billing is set up OK");
                                           }
                                       }
                                   });
    }
    private void purchasePack(int nTh) {
        if (isSetupIAP) {
            // The request code is 10000 plus the index (10000 or 10001), and the SKU is also
            // passed as the developer payload; the outcome reaches mPurchaseFinishedListener
            // through onActivityResult.
            mHelper.launchPurchaseFlow(this, arrSKUs.get(nTh), 10000+nTh, mPurchaseFinishedListener, arrSKUs.get(nTh));
        } else {
            Toast.makeText(this, "You are not still ready for the purchase. Please check your network connection or google play account.", Toast.LENGTH_LONG).show();
            Log.e("DevTag", "In-app Billing setup failed");
        }
    }
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new
            IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                    // A failed purchase leaves the preferences untouched.
                    if (result.isFailure()) {

                        return;

                    }

                    else if (arrSKUs.contains(purchase.getSku())) {

                        // Kept in the field because the inventory callback started next is not
                        // given the purchase.
                        ITEM_SKU = purchase.getSku();

                        consumeItem();

                    }

                }

            };
    public void consumeItem() {

        // Only queries the inventory; the unlock happens in mReceivedInventoryListener once the
        // query succeeds.
        mHelper.queryInventoryAsync(mReceivedInventoryListener);

    }
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new
            IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result,
                                                     Inventory inventory) {

                    // The inventory itself is not inspected; a successful query is enough to
                    // unlock the SKU recorded by the purchase listener.
                    if (!result.isFailure()) {

                        unlockPack(ITEM_SKU);
                        setListView();

                    }

                }

            };
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new

            IabHelper.OnConsumeFinishedListener() {

                public void onConsumeFinished(Purchase purchase, IabResult result) {



                    // On a successful consume the same unlock and rebuild run as in the inventory
                    // listener.
                    if (result.isSuccess()) {

                        unlockPack(ITEM_SKU);
                        setListView();

                    }

                }

            };
    private void unlockPack(String SKU)
    {
        // Only SKUs in arrSKUs are stored; an unknown SKU sets no flag and shows no toast. The
        // stored value 1 is what hasBeenSubscribed tests.
        for (int i=0;i<arrSKUs.size();i++)
        {
            if (arrSKUs.get(i).equals(SKU))
            {
                GlobalScope.preferences.setIntValue(SKU,1);
                alert("You have unlocked package successfully!");
                break;
            }
        }
    }
    private void alert(String sMessage)
    {
        Toast.makeText(getBaseContext(),sMessage,Toast.LENGTH_LONG).show();
    }
    boolean hasBeenSubscribed()
    {
        // True when either SKU's flag equals 1; a missing flag defaults to 0, so a fresh install
        // counts as not subscribed.
        return ((GlobalScope.preferences.getIntValue(GlobalConstants.IAP_ID1,0)==1 || GlobalScope.preferences.getIntValue(GlobalConstants.IAP_ID2,0)==1)?true:false);
    }
    boolean hasBeenRewarded()
    {
        // A user counts as rewarded once the stored counter reaches 2; a lower value, or no value
        // at all, gives false.
        return ((GlobalScope.preferences.getIntValue(GlobalConstants.REWARDED_USER_KEY,0)>=2)?true:false);
    }
    public void purchaseKeyboard()
    {
        // Rewarded users are offered the second SKU (index 1), everyone else the first (index 0).
        if (hasBeenRewarded())
        {
            purchasePack(1);
        }
        else
        {
            purchasePack(0);
        }
    }
    public void restorePurchase()
    {
        // Re-applies earlier purchases: each SKU the inventory reports as owned is unlocked again,
        // showing the success toast once per owned SKU, and then the list is rebuilt. A failed
        // query changes nothing.
        mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (result.isFailure()) return;
                for (int i=0;i<arrSKUs.size();i++)
                {
                    if (inventory.hasPurchase(arrSKUs.get(i))) unlockPack(arrSKUs.get(i));
                }
                setListView();
            }
        });
    }
    /**
     * Attaches fixed user fields to crash reports.
     */
    private void logUser() {
        Crashlytics.setUserIdentifier("12345");
        Crashlytics.setUserEmail("user@mail.example");
        Crashlytics.setUserName("Sample User");
    }

    public void forceCrash(View view) {
        // Throws on every call; it is public and takes a View, so a layout can bind it as a click
        // handler.
        throw new RuntimeException("This is a crash");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        logUser();

        setContentView(R.layout.activity_main);
        // Assigns the shared store that every method below reads through GlobalScope, so it must
        // precede the calls that follow.
        GlobalScope.preferences = new Preferences(this);
        // Saves the first launch time in milliseconds just once: an empty stored string means no
        // timestamp has been saved yet.
        if (GlobalScope.preferences.getStringValue(GlobalConstants.sFirstLoadedTimeStamp,"").length()==0)
        {
            GlobalScope.preferences.setStringValue(GlobalConstants.sFirstLoadedTimeStamp, "" + new Date().getTime());
        }
        // setOriginalDictionary changes the visibility of the layouts found here, so the views
        // must be looked up first.
        arrangeComponents();
        setOriginalDictionary();
        prepareInAppPurchase();
        setListView();
        // setStatusBarColor exists only from API 21.
        if (android.os.Build.VERSION.SDK_INT >= 21)
            customizeStatusBar();
    }

    private void arrangeComponents()
    {
        rltDictionary = (RelativeLayout)findViewById(R.id.rltDictionary);
        rltImporting = (RelativeLayout)findViewById(R.id.rltImporting);
    }
    private void setListView()
    {
        ArrayList<ListModel> list = new ArrayList<ListModel>();
        list.add(new ListModel(1, "", 0));
        list.add(new ListModel(0, "How to Setup?", 1));
        list.add(new ListModel(0, "Text Replacement", 2));
        list.add(new ListModel(0, "Prediction Words", 3));
        list.add(new ListModel(0, "Emoji Usage", 4));
        list.add(new ListModel(1, "Suggestion", 5));
        list.add(new ListModel(1, "Tell a Friend", 6));
        list.add(new ListModel(1, "", 7));
        list.add(new ListModel(2, "Auto Correct", 8));
        list.add(new ListModel(1, "", 9));
        // The list is rebuilt from scratch on each call; the entry with position 10 is added only
        // while hasBeenSubscribed is false.
        if (!hasBeenSubscribed())
        list.add(new ListModel(3, "", 10));
        // A new adapter is attached on every call rather than updating the old one, so each
        // rebuild redraws the whole RecyclerView.
        MultiViewTypeAdapter adapter = new MultiViewTypeAdapter(list, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView); // Recycler view
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapter);
    }
    private void customizeStatusBar()
    {
        // Checked here as well as in onCreate; the window calls below need API 21.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Clearing and then adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS leaves it set; with
            // translucency cleared, the window paints the status bar in the colour set next.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
    }
    private void setOriginalDictionary()
    {
        // A nonzero LOADED_FROM_KEYBOARD shows the dictionary prompt once and resets the flag to
        // 0, so the next launch takes the other branch. Otherwise the prompt stays hidden and the
        // prediction import starts automatically unless it has already run.
        if (GlobalScope.preferences.getIntValue(GlobalConstants.LOADED_FROM_KEYBOARD,0)==0)
        {
            rltDictionary.setVisibility(View.GONE);
            if (GlobalScope.preferences.getIntValue(GlobalConstants.IMPORTED_ONE_WORD_PREDICTIONS,0)==0)
            {
                // A null view marks the automatic call, which skips hiding the prompt.
                importPredictionDictionaries(null);
            }
        }
        else
        {
            rltDictionary.setVisibility(View.VISIBLE);
            GlobalScope.preferences.setIntValue(GlobalConstants.LOADED_FROM_KEYBOARD, 0);
        }
        HashMap<String,String> hmapKeys = GlobalScope.preferences.getStringDictionary(GlobalConstants.WORDLIST_KEY, new HashMap<String, String>());
        // An empty stored word list is filled from ReadTxt, so the text is read again on each
        // launch while the stored map is empty.
        if (hmapKeys.size()==0)
        {
            ReadTxt readTxt = new ReadTxt(this);
            GlobalScope.preferences.setStringDictionary(GlobalConstants.WORDLIST_KEY, readTxt.getWordList());
        }
    }
    public void importPredictionDictionaries(View view)
    {
        // The importing overlay appears at once and is hidden on the UI thread when the background
        // work ends.
        rltImporting.setVisibility(View.VISIBLE);
        // A non-null view means the call came from a view, so the dictionary prompt is dismissed
        // as well.
        if (view != null)
        {
            rltDictionary.setVisibility(View.GONE);
        }
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Only opens and closes the database; both import flags are then set to 1, so
                // setOriginalDictionary will not start this import again.
                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(getApplicationContext());
                databaseAccess.open();
                databaseAccess.close();
                GlobalScope.preferences.setIntValue(GlobalConstants.IMPORTED_ONE_WORD_PREDICTIONS, 1);
                GlobalScope.preferences.setIntValue(GlobalConstants.IMPORTED_TWO_WORD_PREDICTIONS, 1);
                // View visibility may only change on the UI thread, so the background runnable
                // posts the change with runOnUiThread.
                runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        rltImporting.setVisibility(View.GONE);
                    }
                });
            }
        });
    }
}
