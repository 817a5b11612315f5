/*
 * Handles the server's reply to the app initialisation call at "/app/init". processResponse reads
 * the JSON and copies the subscription and pro flags into DataManager, the ad delay values into
 * the shared BannerSettings, and the limits and subscription ids into Settings and shared
 * preferences, and it may rebuild the master categories. modifiedSince compares the server
 * timestamps under "mod_dtime" with the ones kept in preferences. Its two answers, stored on
 * AppStatusInfo, decide afterwards whether the share template and the auto-complete items are
 * fetched again. Any exception while reading the reply goes to onError and skips those fetches,
 * the coupon refresh, the sync restart and onSuccess.
 */
package com.nortafen.listbliss.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.nortafen.listbliss.adengine.BannerSettings;
import com.nortafen.listbliss.app.AppStatusInfo;
import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.daodatamodel.Category;
import com.nortafen.listbliss.daodatamodel.Settings;
import com.nortafen.listbliss.datamodel.DataManager;
import com.nortafen.listbliss.util.LBConstants;
import com.nortafen.listbliss.util.LBUtil;
import com.nortafen.m2m.M2MBeaconMonitor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitRequest extends BaseRequest{

    /**
     * When false, the parsed categories are still built but are not passed to
     * replaceMasterCategories, and the settings are still saved once a categories array arrives.
     */
    private boolean storeCategories;

    public InitRequest(HashMap params, boolean storeCategories){
        super("/app/init", params, LBConstants.ENABLED_FLAG);
        this.storeCategories = storeCategories;
    }

    /**
     * Returns true when the server's timestamp for key is later than the one kept in
     * sharedPreferences under the same key, or when nothing is kept yet. Returns false when the
     * dates are equal or older, or when the JSON lookup fails. It only reads the preferences.
     */
    private boolean modifiedSince(SharedPreferences sharedPreferences, JSONObject object, String key){
        String tempServerDateString;
        String tempLocalDateString;
        boolean updated = false;
        try{
            // The share_template entry is an object whose "text" field holds the timestamp,
            // whereas every other key maps straight to a date string.
            if (key.contentEquals("share_template")) {
                JSONObject json_templateUpdate = object.getJSONObject("share_template");
                 tempServerDateString = json_templateUpdate.getString("text");
            }
            else{
                tempServerDateString = object.getString(key);
            }
            tempLocalDateString = sharedPreferences.getString(key,null);
            // Example: with an earlier stamp stored locally and a later one from the server,
            // newDate.after(oldDate) is true; identical stamps give false.
            if(tempLocalDateString!=null){
                Date oldDate = LBUtil.parseDateTime( tempLocalDateString );
                Date newDate = LBUtil.parseDateTime( tempServerDateString );
                if(newDate.after(oldDate)){
                    updated = true;
                }
            } else{

               // No stored date counts as modified, so a first run reports true for the key.
               updated=true;
            }

        } catch (JSONException e){
            // A missing key or a wrong JSON type lands here and leaves updated false.
            e.printStackTrace();
            android.util.Log.w("LISTBLISS", "problems parsing the Json");
        }
        return updated;
    }

    /**
     * Applies the state updates in the order below. The follow-up fetches at the end run only when
     * all of the updates finish without an exception.
     */
    @Override
    protected JSONObject processResponse(JSONObject responseObject) {
        DataManager dm = ListBliss.getLBApplication().getDataManager();
        NetworkManager nm = ListBliss.getLBApplication().getNetworkManager();
        Context context = ListBliss.getLBApplication().getApplicationContext();
        AppStatusInfo asi = ListBliss.getLBApplication().getAppStatusInfo();
        try {
           // An error response skips every state update below, and returns before the follow-up
           // fetches, the coupon refresh, the sync restart and onSuccess.
           if( responseObject.has("exception")){
               onError(responseObject);
               return responseObject;
           } else {
               Settings settings = dm.getSettings();
               int pIndex = settings.getPageIndex();
               // Each non-error init response that gets this far raises the page index by one, for
               // example 4 to 5. The Settings object is handed to dm.setSettings only when a
               // categories array is present.
               settings.setPageIndex(new Integer(pIndex+1));
               if ( responseObject.has( "is_subscriber" ) ) {
                   // Only the value 1 sets the flag; any other integer clears it, and a missing
                   // key leaves the earlier value untouched.
                   if ( responseObject.getInt( "is_subscriber" ) == 1 ) {
                       ListBliss.getLBApplication().getDataManager().setFlagOne( Boolean.TRUE );
                   } else {
                       ListBliss.getLBApplication().getDataManager().setFlagOne( Boolean.FALSE );
                   }
               }
               if ( responseObject.has( "is_pro_user" ) ) {
                   if ( responseObject.getInt( "is_pro_user" ) == 1 ) {
                       android.util.Log.d( "LISTBLISS", "Player is a Pro user" );
                       ListBliss.getLBApplication()
                                .getDataManager()
                                .setFlagTwo( Boolean.TRUE );
                       // Pro users have the beacon monitor service stopped; the non-pro branch
                       // does not restart it.
                       M2MBeaconMonitor.stopService( ListBliss.getLBApplication()
                                                              .getApplicationContext() );
                       android.util.Log.d( "LISTBLISS", "Player is a pro user" );
                   } else {
                       ListBliss.getLBApplication().getDataManager().setFlagTwo( Boolean.FALSE );
                       android.util.Log.d( "LISTBLISS", "Player is NOT a Pro user" );
                   }
               }

               // isNull is true both for a missing key and for an explicit JSON null, so an absent
               // ad or delay block leaves BannerSettings as it was, and each delay field overrides
               // only when it is present.
               if(!responseObject.isNull( "ad" )) {

                   JSONObject ad = responseObject.getJSONObject( "ad" );
                   if(!ad.isNull( "delay" )){
                       JSONObject delay = ad.getJSONObject( "delay" );
                       BannerSettings bs = ListBliss.getLBApplication()
                                                    .getAppStatusInfo()
                                                    .getBannerSettings();
                       if ( ! delay.isNull( "max" ) ) {
                           bs.setBaseDelay( delay.getInt( "max" ) );
                       }
                       if( !delay.isNull( "min" ) ) {
                           bs.setMinDelay( delay.getInt( "min" ) );
                       }
                       if( !delay.isNull( "step" ) ) {
                           bs.setDecayPerDay( delay.getInt( "step" ) );
                       }
                       if( !delay.isNull( "init_count" ) ) {
                           bs.setInitCountThreshold( delay.getInt( "init_count" ) );
                       }
                       ListBliss.getLBApplication()
                                .getAppStatusInfo()
                                .setBannerSettings( bs );
                   }

               }
               // getJSONObject throws when settings is missing or is not an object. That jumps to
               // the catch block and skips everything after it, including the categories and the
               // follow-up fetches.
               JSONObject jsonSettings = responseObject.getJSONObject("settings");
                if ( jsonSettings != null){
                    if(jsonSettings.has( "max_list_count" ) ) {
                        settings.setSortOrder( jsonSettings.getInt( "max_list_count" ) );
                    }
                    if(jsonSettings.has( "max_share_count" ) ) {
                        settings.setMax_share_count( jsonSettings.getInt( "max_share_count" ));
                    }
                    if(jsonSettings.has( "suggested_search_insert_offset" ) ) {
                        settings.setRevision( jsonSettings
                                .getInt( "suggested_search_insert_offset" ) );
                    }
                    if(jsonSettings.has( "revision_number" ) ) {
                        settings.setUserId( jsonSettings.getLong( "revision_number" ) );
                    }
                    // The subscription ids are copied as strings into the "subscripton"
                    // preferences file. Keys absent from the reply keep their stored values, and
                    // commit writes synchronously before processing continues.
                    if(jsonSettings.has( "subscription_id" ) ) {
                        JSONObject subscriptionJSON = jsonSettings.getJSONObject( "subscription_id" );
                        SharedPreferences sharedPreferences =
                                context.getSharedPreferences( "subscripton", Context.MODE_PRIVATE );
                        SharedPreferences.Editor edt = sharedPreferences.edit();
                        if ( subscriptionJSON != null ) {
                            if ( subscriptionJSON.has( "monthly" ) ) {
                                edt.putString( "monthly", subscriptionJSON.getString( "monthly" ) );
                            }
                            if ( subscriptionJSON.has( "yearly" ) ) {
                                edt.putString( "yearly", subscriptionJSON.getString( "yearly" ) );
                            }
                            if ( subscriptionJSON.has( "pro" ) ) {
                                edt.putString( "pro", subscriptionJSON.getString( "pro" ) );
                            }
                        }
                        edt.commit();
                    }

                }
                 // Without mod_dtime, the loaded and ready flags keep whatever values
                 // AppStatusInfo already holds, and those earlier values still decide the fetches
                 // at the end.
                 if( responseObject.has("mod_dtime")){
                    JSONObject json_dates= responseObject.getJSONObject("mod_dtime");
                        SharedPreferences sharedPref =
                                context.getSharedPreferences("mod_dtime", Context.MODE_PRIVATE);
                        // setLoaded follows the share template timestamp and setReady follows the
                        // auto-complete timestamp; they gate fetchShareTemplate and
                        // fetchAutoCompleteItems respectively.
                        asi.setLoaded(modifiedSince(sharedPref, json_dates, "share_template"));
                        asi.setReady(modifiedSince(sharedPref, json_dates, "auto_complete_items"));

                    }

                if (responseObject.has("categories")) {
                    JSONArray jsonCategories = responseObject.getJSONArray("categories");
                    if (jsonCategories != null ) {
                        List<Category> categories = new ArrayList<Category>();
                        JSONObject jsonCategory;
                        for (int i = 0; i < jsonCategories.length(); i++) {

                            jsonCategory = jsonCategories.getJSONObject(i);
                            // Each category gets a fresh uuid, the "master" type, the alias status
                            // and the current player's uuid. Its creation and modification times
                            // default to now and are replaced by the server's values when given.
                            Category cat = new Category();
                            cat.setCatUuid(DataManager.generateUuid());
                            cat.setCatType("master");
                            cat.setCreateDtime(new Date());
                            cat.setModDtime(new Date());
                            cat.setStatus(LBConstants.ITEM_STATE_ALIAS);
                            cat.setPlayerUuid(dm.getPlayer().getUuid());
                            if (jsonCategory.has("name")) {
                                cat.setName(jsonCategory.getString("name"));
                            }
                            if (jsonCategory.has("placement")) {
                                // Going through toString lets placement arrive either as a JSON
                                // number or as a numeric string, e.g. 2.5 or "2.5". A non-numeric
                                // value throws NumberFormatException, which the catch below
                                // reports as an error.
                                cat.setPlacement(Float.valueOf(jsonCategory.get("placement").toString()));
                            }
                            if (jsonCategory.has("create_dtime")) {
                                cat.setCreateDtime(LBUtil.parseDateTime(jsonCategory.getString("create_dtime")));
                            }
                            if (jsonCategory.has("mod_dtime" )) {
                                cat.setModDtime(LBUtil.parseDateTime(jsonCategory.getString("mod_dtime")));
                            }
                            categories.add(cat);
                        }

                       if( storeCategories ) {
                           dm.replaceMasterCategories(categories);
                       }
                        dm.setSettings(settings);
                    }
                }

            }
        } catch (Exception e) {
            // Any failure, JSON or otherwise, is reported through onError and the unchanged
            // response is returned, so nothing after the try block runs.
            errorResponse(e);
            onError(errorResponse(e));
            return responseObject;
        }
        // These fetches, the coupon refresh and the sync restart all run before onSuccess is
        // signalled.
        if(asi.isReady()) {
            nm.fetchAutoCompleteItems();
        }
        if(asi.isLoaded()){
            nm.fetchShareTemplate();
        }
        ListBliss.getLBApplication().getDataManager().refreshCouponsIfStale(context);
        nm.restartSyncSoon();
        onSuccess();
        return responseObject;
    }




}
