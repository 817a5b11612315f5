/*
 * Settings screen that lets the user pick a currency and enter a tax rate, with buttons for the
 * account, privacy center, messages, tutorial and about pages. Currency and tax edits change a
 * shared Settings object and are stored through the DataManager when they happen, while
 * settingsChanged records whether any value actually differed. When the fragment pauses, pending
 * tax text is saved first, and if the flag is set the player's modification time is updated and a
 * network sync starts. onResume reloads settings into the views and subscribes to the message
 * inbox to keep an unread badge current, and onPause unsubscribes. A privacy-center result
 * reporting account deletion wipes local data and restarts the app at the splash screen.
 */
package com.nortafen.listbliss.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nortafen.listbliss.MessageCenterActivity;
import com.nortafen.listbliss.SplashActivity;
import com.nortafen.listbliss.TutorialActivity;
import com.nortafen.listbliss.analytics.MixPanelEvent;
import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.daodatamodel.Player;
import com.nortafen.listbliss.daodatamodel.Settings;
import com.nortafen.listbliss.datamodel.DataManager;
import com.nortafen.listbliss.util.PrivacyCenterConfigHelper;
import com.nortafen.util.AnalyticsLogger;
import com.nortafen.util.privacycenter.PrivacyCenterActivity;
import com.nortafen.util.privacycenter.PrivacyCenterConfig;
import com.nortafen.util.privacycenter.PrivacyResource;
import com.safedk.android.utils.Logger;
import com.urbanairship.UAirship;
import com.urbanairship.messagecenter.InboxListener;
import com.urbanairship.messagecenter.MessageCenter;

import java.util.Date;
import java.util.Locale;

import shopping.list.grocery.recipes.coupons.R;

public class SettingsFragment extends LBFragment implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {
	
	Spinner currencySpinner;
	EditText taxRateField;
	DataManager dataManager;
	OnUpgradePressedListener upgradeListener;
	CurrencyAdapter currencyAdapter;
	private TextView messagesBadge;

	/**
	 * Set by a differing currency pick or tax rate, and cleared only after saveSettingsIfChanged
	 * has synced, so several edits cause one sync per pause.
	 */
	Boolean settingsChanged = false;
	/**
	 * Read once when the fragment is built and re-read in onResume, so edits always go to the
	 * latest copy from the DataManager.
	 */
	Settings settings = ListBliss.getLBApplication().getDataManager().getSettings();
	
	/**
	 * Tax rate as a fraction, as last loaded or saved, used to skip a write when the typed value
	 * has not changed.
	 */
	Float lastTaxRate = 0f;

	/**
	 * Refreshes the unread badge whenever the inbox changes; it is registered only between
	 * onResume and onPause.
	 */
	private final InboxListener inboxListener = () -> updateMessagesBadge();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_settings, container, false);

		dataManager = ListBliss.getLBApplication().getDataManager();
		
		currencySpinner = ((Spinner)v.findViewById(R.id.currencyType));
		currencySpinner.setOnItemSelectedListener(this);
		currencyAdapter = new CurrencyAdapter(getContext(), getResources().getStringArray(R.array.currencies));
		currencySpinner.setAdapter(currencyAdapter);
		
		taxRateField = (EditText) v.findViewById(R.id.taxRate);
	    taxRateField.setOnFocusChangeListener(this);
	    // Enter (handled on key-down only) hides the keyboard, saves the rate and drops focus;
	    // returning true consumes the key so the field does not get a newline.
	    taxRateField.setOnKeyListener(new View.OnKeyListener()
	    {		
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
		            hideKeyboard(taxRateField);
		            saveTaxRate();
		            taxRateField.clearFocus();
		            return true;
		        }
		        return false;
			}
	    });
	    // This listener replaces the fragment set on the line above as the field's focus listener,
	    // so losing focus here only hides the keyboard.
	    taxRateField.setOnFocusChangeListener(new View.OnFocusChangeListener() 
	    {	
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
		            hideKeyboard(v);
		        }
			}
		});
	    
	       
	    Button myAccount = (Button) v.findViewById(R.id.myAccount);
        // The label and the click target both depend on whether a settings UUID exists, which
        // separates a signed-in account from a guest.
        if (dataManager.hasSettingsUuid()) 
            myAccount.setText(R.string.myaccount);
        
        myAccount.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View v)
    		{
    			if (dataManager.hasSettingsUuid())
                {
    				SignupFragment fragment = new SignupFragment(true);
    				LBFragmentManager.addFragment((LBFragmentStack)getActivity(), 
    						fragment, "PUSH_LEFT_POP_RIGHT");
                }
    			else
                {                           
    				RegLoginFragment fragment = new RegLoginFragment();
    				LBFragmentManager.addFragment((LBFragmentStack)getActivity(), 
    						fragment, "PUSH_LEFT_POP_RIGHT");
                }
    			
    		}
    	});

        final PrivacyResource[] resources = new PrivacyResource[]{
                new PrivacyResource(getString(R.string.support), "http://www.company.example/m/app/support.php"),
                new PrivacyResource(getString(R.string.privacyPolicy),"https://company.example/privacy/"),
                new PrivacyResource(getString(R.string.dataRetentionSchedule), "https://company.example/privacy/#dataretention"),
                new PrivacyResource(getString(R.string.termsOfUse), "https://www.company.example/termsofservice"),
        };

        // The deletion flow in the privacy center is chosen by whether the player has a password
        // or signed in another way.
        String config_key = dataManager.getPlayer().getPassword() != null ? "privacyCenterDeletePassword" : "privacyCenterDeleteNetwork";
        PrivacyCenterConfig config = PrivacyCenterConfigHelper.Companion.buildConfig(requireContext(), config_key);

        Button privacyCenterBtn = (Button) v.findViewById(R.id.privacyCenter);
        // The launcher is registered while the view is built, and its result is handled in
        // onPrivacyCenterResult.
        final ActivityResultLauncher<Intent> privacyCenterLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onPrivacyCenterResult(result));

        privacyCenterBtn.setOnClickListener(view -> launchPrivacyCenter(privacyCenterLauncher, config, resources, view));

        Button messagesBtn = (Button) v.findViewById(R.id.messages);
        messagesBtn.setOnClickListener(view -> onMessagesClicked(view));

        messagesBadge = (TextView) v.findViewById(R.id.messages_icon);

        Button tutorialBtn = (Button) v.findViewById(R.id.tutorial);
        tutorialBtn.setOnClickListener(view -> onTutorialClicked(view));

        View aboutUsBtn = v.findViewById(R.id.aboutUs);
        aboutUsBtn.setOnClickListener(view -> onAboutUsClicked(view));

		return v;
	}

    private void onPrivacyCenterResult(ActivityResult result) {
        // The account counts as deleted only when the activity returns RESULT_OK and its result
        // intent carries privacyCenterResult set to true.
        if(result.getResultCode() == Activity.RESULT_OK && result.getData().getBooleanExtra("privacyCenterResult", false)) {
            //user deleted their account, exit the app
            onAccountDeleted();
        }
    }

    private void launchPrivacyCenter(ActivityResultLauncher<Intent> privacyCenterLauncher, PrivacyCenterConfig config, PrivacyResource[] resources, View v) {
        privacyCenterLauncher.launch(PrivacyCenterActivity.Companion.createIntent(
                config,
                resources,
                getActivity(),
                dataManager.hasSettingsUuid(),
                null,
                null
        ));
    }

    private void onMessagesClicked(View view) {
        Log.d("MESSAGES", "Clicked on messages.");
        startActivityLogged(this, new Intent(requireActivity(), MessageCenterActivity.class));
    }

    private void onTutorialClicked(View view) {
        startActivityLogged(this, new Intent(getActivity(), TutorialActivity.class));
    }

    private void onAboutUsClicked(View view) {
        // Records the screen view, opens the page in a browser, then logs an "about" event once
        // the UAirship instance is ready, because the callback runs asynchronously.
        ListBliss.getLBApplication().getMixPanelService().track(requireContext(), MixPanelEvent.Companion.screenViewed("about_us"));
        startActivityLogged(this, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.product.example/")));
        Bundle p = new Bundle();
        p.putString("url", "https://www.product.example/");

        UAirship.shared(airship -> logAboutAnalytics(p, airship));
    }

    private void logAboutAnalytics(Bundle p, UAirship uAirship2) {
        AnalyticsLogger.logEvent("about", p, FirebaseAnalytics.getInstance(requireActivity()), uAirship2);
    }


    /**
     * Local account data is wiped and the analytics identity is reset before the splash screen
     * starts and this activity finishes, so the app restarts without the deleted account.
     */
    private void onAccountDeleted(){
        Log.d("PRIVACY_CENTER", "onReturnFromDelete");
        ((ListBliss)getActivity().getApplication()).deleteAccountData();
        ((ListBliss)getActivity().getApplication()).getMixPanelService().track(getActivity().getApplication(), MixPanelEvent.Companion.accountDeleted());
        ((ListBliss)getActivity().getApplication()).getMixPanelService().reset();
        Intent intent = new Intent(getActivity(), SplashActivity.class);
        intent.addFlags(0x14000000);
        startActivityLogged(this, intent);
        getActivity().finish();
    }

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onPause()
{
	// Unsubscribes before saving so no badge update runs while the fragment is paused.
	MessageCenter.shared().getInbox().removeListener(inboxListener);
	saveSettingsIfChanged();
	
	super.onPause();
}

	@Override
	public void onResume() {
		super.onResume();
		
		// Settings are fetched again because other screens or a sync may have replaced the object
		// since this fragment was built.
		settings = ListBliss.getLBApplication().getDataManager().getSettings();
		
		if (settings != null){	
			if (settings.getKeyName() != null){
				String[] currencies = getResources().getStringArray(R.array.currencies);
				// Selects the spinner row whose label matches the stored currency name; if none
				// matches, the selection is left as it is. Setting the selection calls
				// onItemSelected, which raises settingsChanged only if the name differs.
				for (int i = 0; i < currencies.length; ++i){
					if (currencies[i].equals(settings.getKeyName())){
						currencySpinner.setSelection(i);
					}
				}
			}
		}
		loadTaxRate();
		updateMessagesBadge();

        MessageCenter.shared().getInbox().addListener(inboxListener);
	}

    @Override
	public void onLeave() {
		super.onLeave();
	}

	@Override
	public void onStart() {
		super.onStart();
		ListBliss.getLBApplication().getMixPanelService().track(requireContext(), MixPanelEvent.Companion.screenViewed("settings"));
	}

	public interface OnUpgradePressedListener {
	}
	
	/**
	 * Shows the currency strings as spinner rows, inflating a new item_currency view on each
	 * getView call rather than reusing convertView.
	 */
	public class CurrencyAdapter extends BaseAdapter{

		String[] currencies;
		LayoutInflater inflater;
		
		public CurrencyAdapter(Context ctx, String[] currencies){
			this.currencies = currencies;
			this.inflater = LayoutInflater.from(ctx);
		}
		
		@Override
		public int getCount() {
			return currencies.length;
		}

		@Override
		public Object getItem(int position) {
			return currencies[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = inflater.inflate(R.layout.item_currency, null);
			TextView currencyText = (TextView)v.findViewById(R.id.currencyText);
			currencyText.setText(currencies[position]);
			
			return v;
		}
		
	}
	
	/**
	 * Needs the fragment to be attached, because it gets the input method service from
	 * getActivity().
	 */
	public void hideKeyboard(View view){
		InputMethodManager ims = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		ims.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	// The field shows a percentage; settings store it as a fraction.
	private void saveTaxRate(){
		Float taxRate = 0f;
		String value = taxRateField.getText().toString().trim();
		if (value.length() > 0){
			try {
				taxRate = Float.valueOf(value);
			} catch (NumberFormatException e) {
				return;
			}
			taxRate /= 100;
		}
		// Float.equals compares exact values, so the rate is stored again only when the fraction
		// actually differs.
		if (!taxRate.equals(lastTaxRate)){
			settingsChanged = true;
			settings.setScale(taxRate);
			settings.setLastUpdateTime(new Date());
			
			lastTaxRate = taxRate;
			
			dataManager.getSettingsDao().update(settings);
		}
			
	}
	
	/**
	 * Shows the stored fraction as a percentage with two decimals in US format, so 0.0825 appears
	 * as "8.25". A rate of zero or below leaves the field's text as it was.
	 */
	private void loadTaxRate(){
		lastTaxRate = settings.getScale();
		if(lastTaxRate > 0){
			String value = String.format(Locale.US, "%.2f", lastTaxRate * 100);
			taxRateField.setText(value);
		}
	}
	
	private void updateMessagesBadge(){
        // Shows the unread count as a number when it is above zero, and otherwise removes the
        // badge from the layout.
        if(MessageCenter.shared().getInbox().getUnreadCount() > 0){
            messagesBadge.setText(String.format("%d", MessageCenter.shared().getInbox().getUnreadCount()));
            messagesBadge.setVisibility(View.VISIBLE);
        } else {
            messagesBadge.setVisibility(View.GONE);
        }
    }

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus){
			if (v.equals(currencySpinner)){
				
			}else if (v.equals(taxRateField)){
				if (taxRateField.getText().length() > 0){	
				}
			}
		}else{
			if (v.equals(currencySpinner)){
				
			}else if (v.equals(taxRateField))
				loadTaxRate();
		}
	}
	
	/**
	 * The player row is updated because the sync started here works from the player's modification
	 * time, and syncNow is called only when a setting really changed.
	 */
	private void saveSettingsIfChanged(){
		// Runs first so a typed but unsaved rate still sets settingsChanged before the check
		// below; a currency change has set it in onItemSelected.
		saveTaxRate();
		if (settingsChanged) {
			
			Player player = dataManager.getPlayer();
            
			player.setModDtime(new Date());
			
			dataManager.getPlayerDao().update(player);
			
			ListBliss.getLBApplication().getNetworkManager().syncNow();
			
			settingsChanged = false;
			
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The name is looked up in the same string array the adapter was built from, so positions
		// line up. The DataManager is updated on every selection, but settingsChanged is raised
		// only for a new name.
		String name = getResources().getStringArray(R.array.currencies)[position];	
		settingsChanged |= !name.equals(settings.getKeyName());
		settings.setKeyName(name);
		settings.setLastUpdateTime(new Date());
		dataManager.setSettings(settings);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Make sure that container activity implement the callback interface
		try {
			// The host activity has to implement OnUpgradePressedListener, and attaching to any
			// other activity throws.
			upgradeListener = (OnUpgradePressedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnArticleSelectedListener");
		}
	}

	/**
	 * Starts the activity from the given fragment and does nothing when the intent is null.
	 */
	public static void startActivityLogged(Fragment fragment, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		fragment.startActivity(intent);
	}

}
