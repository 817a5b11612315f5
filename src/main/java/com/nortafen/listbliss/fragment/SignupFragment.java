/*
 * Runs a form that either creates a new account or edits the stored player's account, with the
 * choice made by an edit-mode flag kept in the fragment arguments. onCreateView inflates the
 * layout, registers one broadcast receiver for the create and update completion actions, and calls
 * bindViews, which wires validation to each field and, in edit mode, fills the fields from the
 * stored player. The signup button's validateForm copies accepted input onto the shared player
 * object, and submitAccount then shows a progress dialog and asks the network manager to create or
 * update the account, in one case only after a password dialog. The receiver dismisses that
 * progress dialog and, on success, saves the player, records tracking, clears the fragment stack
 * and may start list sync.
 */
package com.nortafen.listbliss.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nortafen.listbliss.AppsFlyerService;
import com.nortafen.listbliss.Home_Page;
import com.nortafen.listbliss.airship.AirshipManager;
import com.nortafen.listbliss.airship.ListCount;
import com.nortafen.listbliss.analytics.MixPanelEvent;
import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.daodatamodel.Player;
import com.nortafen.listbliss.datamodel.DataManager;
import com.nortafen.listbliss.network.NetworkManager;
import com.nortafen.listbliss.util.LBConstants;
import com.nortafen.listbliss.util.ValidateText;

import shopping.list.grocery.recipes.coupons.R;

/**
 * Serves as the focus listener of every text field, so leaving any field runs its check in
 * onFocusChange.
 */
public class SignupFragment extends LBFragment implements View.OnFocusChangeListener {

    public EditText firstNameText;
    public EditText lastNameText;
    public EditText emailText;
    public EditText confirmEmailText;
    public EditText passwordText;
    public EditText zipcodeText;
    public EditText yobText;
    public Button signupButton;
    public ToggleButton optinToggle;
    public Spinner genderSpinner;
    public ProgressDialog progressDialog;
    public TextView serverErrorMessage;
    public TextView forgotPasswordView;
    public ConstraintLayout privacyAndTermsLayout;
    public TextView headerTitleTextView;

    /**
     * True shows the account editor for the stored player, false shows the new-account signup;
     * onCreateView reloads it from the arguments, which hold the same value the constructor
     * stored.
     */
    private boolean editMode;
    /**
     * Set only in edit mode by bindViews: true when the stored player has no password.
     * submitAccount tests it before editMode, so it picks the request type.
     */
    public boolean needsPassword;

    /**
     * Touched flags record that the user has typed in or left a field; showFieldErrors shows the
     * email, confirm-email and password errors only once the matching flag is set.
     */
    private boolean firstNameTouched;
    private boolean lastNameTouched;
    private boolean emailTouched;
    private boolean confirmEmailTouched;
    private boolean passwordTouched;
    private boolean zipcodeTouched;
    private boolean yobTouched;
    /**
     * Starts false so that the first selection callback, which the comment on that callback ties
     * to creation, is swallowed instead of enabling the signup button.
     */
    private boolean genderTouched = false;



    /**
     * Both managers come from the application object when the fragment instance is built, before
     * any view exists.
     */
    final DataManager dataManager = ListBliss.getLBApplication().getDataManager();
    final AirshipManager airshipManager = ListBliss.getLBApplication().getAirshipManager();

    /**
     * Fetched once at construction; validateForm writes accepted values straight into this
     * instance before any request is sent, and resultReceiver saves this same instance on success.
     */
    Player player = dataManager.getPlayer();

    /**
     * Used when the system re-creates the fragment; editMode then comes only from the saved
     * arguments read in onCreateView.
     */
    public SignupFragment() {
    }

    public SignupFragment(boolean editMode) {
        this.editMode = editMode;
        // Kept in the arguments too, so a fragment that the system re-creates has it.
        Bundle arguments = new Bundle();
        arguments.putBoolean("editMode", editMode);
        setArguments(arguments);
    }

    /**
     * Re-checks the password, confirm-email and email fields as a group, showing each error only
     * when that field is touched and clearing it otherwise. Confirm-email is checked with the same
     * code as email here, not the code validateForm uses for it.
     */
    private void showFieldErrors() {
        String errorMessagePass = ValidateText.validate(passwordText.getText().toString(), 61);
        if(errorMessagePass != null && passwordTouched)
            passwordText.setError(errorMessagePass);
        else passwordText.setError(null);
        String errorMessageEmail = ValidateText.validate(confirmEmailText.getText().toString(), 51);
        if(errorMessageEmail != null && confirmEmailTouched)
            confirmEmailText.setError(errorMessageEmail);
        else confirmEmailText.setError(null);
        errorMessageEmail = ValidateText.validate(emailText.getText().toString(), 51);
        if(errorMessageEmail != null && emailTouched)
            emailText.setError(errorMessageEmail);
        else emailText.setError(null);
    }



    /**
     * Looks up every view, attaches validators, then shapes the screen for the current mode. It
     * must run after inflation and before onCreateView attaches the signup and forgot-password
     * click listeners, because those use views assigned here.
     */
    private void bindViews(View view) {
        genderSpinner = view.findViewById(R.id.genderSpinner);
        // The order of entries in this resource array matters twice: edit mode selects positions 1
        // and 2 for stored genders, and validateForm reads the shown text of the selection.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.gender_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(adapter);
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The first call only flips the flag and returns, so the button is not enabled by
                // the spinner's initial selection; each later selection enables it.
                if (!genderTouched) {
                    genderTouched = true; // to prevent getting run when fragment is created!!!
                    return;
                }
                if(genderTouched)
                    genderTouched = true;
                    signupButton.setEnabled(true);
                }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected the form cannot be submitted until a focus change or new
                // selection enables the button again.
                signupButton.setEnabled(false);
            }
        });

        optinToggle = view.findViewById(R.id.optinCheckBox);
        serverErrorMessage = view.findViewById(R.id.serverErrorMessage);
        // Hidden until resultReceiver reports a failure; any focus change in onFocusChange hides
        // it again.
        serverErrorMessage.setVisibility(View.GONE);

        privacyAndTermsLayout = view.findViewById(R.id.privacyAndTermsLayout);
        headerTitleTextView = view.findViewById(R.id.headerTitleTextView);

        firstNameText = view.findViewById(R.id.firstNameText);
        firstNameText.setOnFocusChangeListener(this);
        firstNameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke; setError receives the result in both branches, so a
                // valid name clears the error and an invalid one shows at once, touched or not.
                String errorMessage = ValidateText.validate(firstNameText.getText().toString(), 1);
                if(errorMessage != null && firstNameTouched)
                    firstNameText.setError(errorMessage);
                else firstNameText.setError(errorMessage);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        lastNameText = view.findViewById(R.id.lastNameText);
        lastNameText.setOnFocusChangeListener(this);
        lastNameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only sets an error; a valid last name does not clear one from this watcher.
                String errorMessage = ValidateText.validate(lastNameText.getText().toString(), 2);
                if(errorMessage != null)
                    lastNameText.setError(errorMessage);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        emailText = view.findViewById(R.id.emailText);
        emailText.setOnFocusChangeListener(this);
        emailText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Editing email marks it touched and then re-checks all three linked fields
                // without consulting any touched flag, so typing here can flag an untouched
                // password or confirm-email field.
                emailTouched = true;
                String errorMessage = ValidateText.validate(passwordText.getText().toString(), 61);
                if(errorMessage != null)
                    passwordText.setError(errorMessage);
                else passwordText.setError(null);
                errorMessage = ValidateText.validate(confirmEmailText.getText().toString(), 51);
                if(errorMessage != null)
                    confirmEmailText.setError(errorMessage);
                else confirmEmailText.setError(null);
                errorMessage = ValidateText.validate(emailText.getText().toString(), 51);
                if(errorMessage != null)
                    emailText.setError(errorMessage);
                else emailText.setError(null);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        confirmEmailText = view.findViewById(R.id.confirmEmailText);
        confirmEmailText.setOnFocusChangeListener(this);
        confirmEmailText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same group check as the email watcher, with confirm-email marked touched first.
                confirmEmailTouched = true;
                String errorMessage = ValidateText.validate(passwordText.getText().toString(), 61);
                if(errorMessage != null)
                    passwordText.setError(errorMessage);
                else passwordText.setError(null);
                errorMessage = ValidateText.validate(confirmEmailText.getText().toString(), 51);
                if(errorMessage != null)
                    confirmEmailText.setError(errorMessage);
                else confirmEmailText.setError(null);
                errorMessage = ValidateText.validate(emailText.getText().toString(), 51);
                if(errorMessage != null)
                    emailText.setError(errorMessage);
                else emailText.setError(null);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordText = view.findViewById(R.id.passwordText);
        passwordText.setOnFocusChangeListener(this);
        passwordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same group check as the email and confirm-email watchers, with the password
                // marked touched first.
                passwordTouched = true;
                String errorMessage = ValidateText.validate(passwordText.getText().toString(), 61);
                if(errorMessage != null)
                    passwordText.setError(errorMessage);
                else passwordText.setError(null);
                errorMessage = ValidateText.validate(confirmEmailText.getText().toString(), 51);
                if(errorMessage != null)
                    confirmEmailText.setError(errorMessage);
                else confirmEmailText.setError(null);
                errorMessage = ValidateText.validate(emailText.getText().toString(), 51);
                if(errorMessage != null)
                    emailText.setError(errorMessage);
                else emailText.setError(null);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        zipcodeText = view.findViewById(R.id.zipcodeText);
        zipcodeText.setOnFocusChangeListener(this);
        zipcodeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-checked on each keystroke; as with last name, a valid value sets no error
                // here.
                String errorMessage = ValidateText.validate(zipcodeText.getText().toString(), 101);
                if(errorMessage != null)
                    zipcodeText.setError(errorMessage);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        yobText = view.findViewById(R.id.yobText);
        yobText.setOnFocusChangeListener(this);
        yobText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Year of birth is checked on each keystroke with its own code, setting only
                // errors.
                String errorMessage = ValidateText.validate(yobText.getText().toString(), 201);
                if(errorMessage != null)
                    yobText.setError(errorMessage);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Enter, on key-down only, re-checks the year and is consumed by returning true, so the
        // field takes no further default action for it; every other key returns false and is
        // handled normally.
        yobText.setOnKeyListener((v, keyCode, event) -> {
            // If the event is a key-down event on the "enter" button
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                // Perform action on key press
                String errorMessage = ValidateText.validate(yobText.getText().toString(), 201);
                if(errorMessage != null)
                    yobText.setError(errorMessage);
                return true;
            }
            return false;
        });

        // Its click listener is attached in onCreateView, after this method returns.
        signupButton = view.findViewById(R.id.signupButton);

        forgotPasswordView = view.findViewById(R.id.forgotPassword);
        // Hidden by default; only edit mode with a stored password makes it visible again below.
        forgotPasswordView.setVisibility(View.GONE);

        // Edit mode retitles the screen, hides the privacy links and fills each field from the
        // stored player, skipping null values.
        if(this.editMode) {
            this.headerTitleTextView.setText(getString(R.string.myaccount));
            this.privacyAndTermsLayout.setVisibility(View.GONE);
            // This local player is read from the data manager at this moment and shadows the field
            // of the same name for the rest of the block.
            Player player = this.dataManager.getPlayer();
            if(player.getFirstname() != null)
                firstNameText.setText(player.getFirstname());
            if(player.getLastname() != null)
                lastNameText.setText(player.getLastname());
            if(player.getEmail() != null)
            {
                emailText.setText(player.getEmail());
                confirmEmailText.setText(player.getEmail());
            }
            if(player.getZip() != null)
                zipcodeText.setText(player.getZip());
            if (player.getYearBorn() != null)
                yobText.setText(player.getYearBorn());
            // Stored "F" selects position 2 and "M" position 1, matched case-insensitively; any
            // other value leaves the spinner on its default entry.
            if (player.getGender() != null) {
                String gender = player.getGender();
                if (gender.equalsIgnoreCase("F"))
                    genderSpinner.setSelection(2);
                else if (gender.equalsIgnoreCase("M"))
                    genderSpinner.setSelection(1);
            }
            // An opt-in equal to the zero constant unchecks the toggle and any other value checks
            // it; a null value leaves the toggle as laid out.
            if (player.getOptIn() != null) {
                if(player.getOptIn().intValue() == LBConstants.VALUE_ZERO.intValue())
                    optinToggle.setChecked(false);
                else optinToggle.setChecked(true);
            }
            if(player.getPassword() != null)
                this.needsPassword = false;
            else
                this.needsPassword = true;

            this.signupButton.setText(getString(R.string.save));
            // Edit mode hides the email digest option and the whole password area, so the form's
            // own password field is never filled here; submitAccount asks for the password in a
            // dialog instead when the player already has one.
            ConstraintLayout emailCheckBoxLayout = (ConstraintLayout) view.findViewById(R.id.emailDigestCheckBox);
            emailCheckBoxLayout.setVisibility(View.GONE);
            ConstraintLayout passwordLayout = (ConstraintLayout) view.findViewById(R.id.passwordLayout);
            // Forgot-password appears only for a player with a stored password; onCreateView wires
            // its click under the same condition.
            if (!this.needsPassword)
                this.forgotPasswordView.setVisibility(View.VISIBLE);
            passwordText.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
        }
        else {
            // Signup mode shows the signup title and the privacy and terms links.
            this.forgotPasswordView.setVisibility(View.GONE);
            this.headerTitleTextView.setText(getString(R.string.signup));
            this.privacyAndTermsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires a valid email first: on a validation error it only marks the field and stays.
     * Otherwise it hides the keyboard and adds the forgot-password screen with that email on top
     * of this one, which stays beneath it.
     */
    private void openForgotPassword(View v) {

        String email = emailText.getText().toString();
        String errorMessage = ValidateText.validate(email, 51);
        if(errorMessage != null)
            emailText.setError(errorMessage);
        else {
            InputMethodManager imm = (InputMethodManager) ListBliss.getLBApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(emailText.getWindowToken(), 0);
            ForgotPasswordFragment forgotPassword = new ForgotPasswordFragment(email);
            LBFragmentManager.addFragment((LBFragmentStack) this.getActivity(), forgotPassword, "FADE_IN_FADE_OUT");
        }
    }

    /**
     * Assigned in onCreateView; submitAccount relies on it being set before the button is pressed.
     */
    NetworkManager networkManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs arguments on the fragment: requireArguments throws when there are none, and a
        // missing key reads as false, giving signup mode.
        editMode = requireArguments().getBoolean("editMode");
        View view = inflater.inflate(R.layout.signup_fragment_layout, container, false);
        ListBliss.setYellowBackground(this.getContext(), view.findViewById(R.id.signupLayout));
        // One receiver handles both the create and update completion actions; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(resultReceiver, new IntentFilter("AccountCreateRequestCompleted"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(resultReceiver, new IntentFilter("AccountUpdateRequestCompleted"));
        networkManager = ListBliss.getLBApplication().getNetworkManager();

        // Must come before the listeners below, which use signupButton and forgotPasswordView
        // assigned in bindViews.
        bindViews(view);

        TextView privacyPolicyTextView = view.findViewById(R.id.privacyPolicyTextView);
        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the privacy page in a web view that replaces this fragment in the app's
                // fragment stack.
                LBWebViewFragment webView = new LBWebViewFragment("https://company.example/privacy/");

                LBFragmentManager.replaceFragment((LBFragmentStack) getActivity(), webView, "PUSH_LEFT_POP_RIGHT");
            }
        });

        TextView termsTextView = view.findViewById(R.id.termsTextView);
        termsTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the terms page the same way as the privacy link.
                LBWebViewFragment webView = new LBWebViewFragment("https://www.company.example/termsofservice");

                LBFragmentManager.replaceFragment((LBFragmentStack) getActivity(), webView, "PUSH_LEFT_POP_RIGHT");
            }
        });

        signupButton.setOnClickListener(new View.OnClickListener() {
            private boolean validateForm() {
                boolean isValid = true;
                String errorMessage = null;
                //FirstName
                String firstname= firstNameText.getText().toString();
                errorMessage = ValidateText.validate(firstname, 1);
                if(errorMessage != null) {
                    firstNameText.setError(errorMessage);
                    isValid = false;
                    return isValid;
                }
                else
                    player.setFirstname(firstname);
                //Lastname
                String lastname= lastNameText.getText().toString();
                errorMessage = ValidateText.validate(lastname, 2);
                if(errorMessage != null) {
                    lastNameText.setError(errorMessage);
                    isValid = false;
                    return isValid;
                }
                else
                    player.setLastname(lastname);
                //Email
                String email= emailText.getText().toString();
                errorMessage = ValidateText.validate(email, 51);
                if(errorMessage != null) {
                    emailText.setError(errorMessage);
                    isValid = false;
                    return isValid;
                }
                else
                    player.setEmail(email);
                //Confirm Email
                String confirmemail= confirmEmailText.getText().toString();
                errorMessage = ValidateText.validate(confirmemail, 52);
                if(errorMessage != null) {
                    confirmEmailText.setError(errorMessage);
                    isValid = false;
                    return isValid;
                }
                else if(!(email.equals(confirmemail))){
                    confirmEmailText.setError("email does not match");
                    isValid = false;
                    return isValid;
                }

                // Only signup mode reads the form's password; in edit mode that field is hidden
                // and any password comes from submitAccount's dialog.
                if(!editMode){
                    //Password
                    String password= passwordText.getText().toString();
                    errorMessage = ValidateText.validate(password, 62);
                    if(errorMessage != null) {
                        passwordText.setError(errorMessage);
                        passwordText.requestFocus();
                        isValid = false;
                    }
                    else
                        player.setPassword(password);
                }
                //Zipcode
                String zipcodeStr= zipcodeText.getText().toString().trim();
                if(zipcodeStr.length() > 0){
                    errorMessage = ValidateText.validate(zipcodeStr, 101);
                    if(errorMessage != null) {
                        zipcodeText.setError(errorMessage);
                        isValid = false;
                    }
                    else
                        player.setZip(zipcodeStr);                    
                }
                // Year of birth follows the same rule as zip: trimmed, optional, and only copied
                // when it passes.
                String yob = yobText.getText().toString().trim();
                if(yob.length() > 0){
                    errorMessage = ValidateText.validate(yob, 201);
                    if(errorMessage != null) {
                        yobText.setError(errorMessage);
                        isValid = false;
                    }
                    else
                        player.setYearBorn(yob);
                }
                // Gender is taken from the shown text, matched case-insensitively to "male" or
                // "female"; any other entry leaves the player's gender as it was.
                String selectedGender = genderSpinner.getSelectedItem().toString();
                if(selectedGender.equalsIgnoreCase("male"))
                    player.setGender("M");
                else if(selectedGender.equalsIgnoreCase("female"))
                    player.setGender("F");
                // Opt-in is always written, one constant when checked and the zero constant
                // otherwise.
                if(optinToggle.isChecked())
                    player.setOptIn(LBConstants.VALUE_ONE);
                else player.setOptIn(LBConstants.VALUE_ZERO);
                return isValid;
            }
            
            @Override
            public void onClick(View v) {
                // The button is disabled around submitAccount and enabled again as soon as it
                // returns; the account result arrives later through resultReceiver, which also
                // enables it.
                if(validateForm()) {
                    signupButton.setEnabled(false);
                    InputMethodManager imm = (InputMethodManager) ListBliss.getLBApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(emailText.getWindowToken(), 0);
                    submitAccount();
                    signupButton.setEnabled(true);
                }
            }
        });

        // Wired only when the link is visible, that is in edit mode for a player who has a
        // password.
        if(editMode && !needsPassword) {
            this.forgotPasswordView.setOnClickListener(v -> openForgotPassword(v));
        }

        return view;
    }


    /**
     * Reads the "result" extra from either completion broadcast and first dismisses
     * progressDialog, so submitAccount must have shown one before the broadcast arrives.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String result = intent.getStringExtra("result");
            String action = intent.getAction();
            progressDialog.dismiss();
            signupButton.setEnabled(true);
            // The result is compared case-insensitively; a value that is neither "failure" nor
            // "success" only closes the dialog and enables the button.
            if (result.equalsIgnoreCase("failure")) {
                serverErrorMessage.setVisibility(View.VISIBLE);
                //test for error message
                String errorMessage = "Server Error";
                // A "message" extra replaces the default text "Server Error" when present.
                if (intent.hasExtra("message"))
                    errorMessage = intent.getStringExtra("message");
                serverErrorMessage.setText(errorMessage);
            } else if (result.equalsIgnoreCase("success")) {

                AppsFlyerService.Companion.trackCompleteRegistration(getContext());
                // Stores the player in the data manager, then writes the same object through the
                // player DAO.
                dataManager.setPlayer(player);
                dataManager.getPlayerDao().update(player);
                serverErrorMessage.setVisibility(View.GONE);

                // mixpanel tracking for signup via email
                player.getFacebookId();
                // Records an email signup event, then identifies the tracking user by the player's
                // UUID.
                ListBliss.getLBApplication().getMixPanelService().track(requireContext(), MixPanelEvent.Companion.signup("email"));

                ListBliss.getLBApplication().getMixPanelService().identify(player.getUuid());

                // The first count is the number of active lists and the second the number of
                // checked items; both go to the Airship manager with the player.
                ListCount listCount = new ListCount();
                listCount.setFirstCount(dataManager.getAllActiveLists().size());
                listCount.setSecondCount(dataManager.countCheckedItems());

                airshipManager.initialize(player, listCount);
                // The fragment stack is cleared first; list sync starts only for a new signup and
                // only when the host is Home_Page.
                LBFragmentManager.clearStack((LBFragmentStack)getActivity());
                if(getActivity() instanceof Home_Page){
                    if(!editMode)
                        ((Home_Page)getActivity()).startListSync(true);
                }

            }
        }
    };
    /**
     * Unregisters the receiver so no later broadcast reaches views of a destroyed fragment, and
     * dismisses a showing progress dialog, since a dialog left open when its activity goes away
     * leaks its window.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(resultReceiver);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();


        // Records a screen-view event on every resume, not just the first.
        ListBliss.getLBApplication().getMixPanelService().track(requireContext(), MixPanelEvent.Companion.screenViewed("signup"));
    }

    /**
     * Picks one of three paths. needsPassword true (edit mode, no stored password) sends an update
     * at once; signup mode sends a create; edit mode with a stored password asks for the password
     * first. For example, signup mode never sets needsPassword, so it stays false and the create
     * branch runs.
     */
    protected void submitAccount() {
        if(this.needsPassword) {
            progressDialog = ProgressDialog.show(this.getActivity(), "Updating Account", "Processing ...", true, false);
            networkManager.updateAccount(player);
        }
        else if (!this.editMode) {
            progressDialog = ProgressDialog.show(this.getActivity(), "Creating Account", "Processing ...", true, false);
            networkManager.createAccount(player);
        }
        else {  //show password dialog

            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            // From here on passwordText refers to the dialog's field, not the hidden form field,
            // so later focus and validation code works on this one.
            passwordText = new EditText(this.getActivity());
            builder.setTitle("Enter Password");
            passwordText.requestFocus();
            builder.setView(passwordText);

            // The empty listener only makes the builder add the button; the real handler is set
            // after show, where it can leave the dialog open when the password is invalid, since a
            // builder listener closes it on any click.
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
            // getButton returns the dialog's button only after show has built it, which is why
            // this comes after dialog.show().
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The entered password is trimmed and checked; on an error the dialog stays
                    // open with the field marked.
                    String password = passwordText.getText().toString().trim();
                    String errorMessage = ValidateText.validate(password, 61);
                    if(errorMessage != null)
                        passwordText.setError(errorMessage);
                    else {
                        dialog.dismiss();
                        player.setPassword(password);
                        // With a settings UUID present the account is updated, otherwise it is
                        // created; either way a progress dialog is stored for resultReceiver to
                        // dismiss.
                        if(dataManager.hasSettingsUuid()) {
                            progressDialog = ProgressDialog.show(getActivity(), "Updating Account", "Processing ...", true, false);
                            networkManager.updateAccount(player);
                        }
                        else {
                            progressDialog = ProgressDialog.show(getActivity(), "Creating Account", "Processing ...", true, false);
                            networkManager.createAccount(player);
                        }
                    }
                }
            });
        }

    }

    /**
     * Any focus change hides the server error. Losing focus marks the field touched and checks it;
     * gaining focus enables the signup button.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        serverErrorMessage.setVisibility(View.GONE);
        if(!hasFocus){
            String errorMessage = null;
            // Like the first-name watcher, setError gets the result in both branches, so a valid
            // name clears the error.
            if(view.equals(firstNameText)) {
                firstNameTouched = true;
                errorMessage = ValidateText.validate(firstNameText.getText().toString(), 1);
                if(errorMessage != null && firstNameTouched)
                    firstNameText.setError(errorMessage);
                else firstNameText.setError(errorMessage);
            }
            else if(view.equals(lastNameText)) {
                lastNameTouched = true;
                errorMessage = ValidateText.validate(lastNameText.getText().toString(), 2);
                if(errorMessage != null)
                    lastNameText.setError(errorMessage);
            }
            else if(view.equals(emailText)) {
                emailTouched = true;
                // Leaving email, confirm-email or password all re-run the group check, so leaving
                // one field can update errors on the other two.
                showFieldErrors();
            }
            else if(view.equals(confirmEmailText)) {
                confirmEmailTouched = true;
                showFieldErrors();
            }
            else if(view.equals(passwordText)) {
                passwordTouched = true;
                showFieldErrors();
            }
            else if(view.equals(zipcodeText)) {
                zipcodeTouched = true;
                // Zip is checked with the same code as its text watcher and, as there, only errors
                // are set.
                errorMessage = ValidateText.validate(zipcodeText.getText().toString(),    101);
                if(errorMessage != null)
                    zipcodeText.setError(errorMessage);
            }
            else if(view.equals(yobText)) {
                yobTouched = true;
                // Year of birth on focus loss uses the same check and error-only rule as its
                // watcher and Enter key.
                errorMessage = ValidateText.validate(yobText.getText().toString(), 201);
                if(errorMessage != null)
                    yobText.setError(errorMessage);
            }
        }
        else{
            signupButton.setEnabled(true);
        }
    }
}
