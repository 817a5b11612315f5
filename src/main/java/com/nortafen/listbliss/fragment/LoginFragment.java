/*
 * Shows an email and password login form, checks both fields with ValidateText and sends a login
 * through NetworkManager using the Player held by DataManager. The login button checks the fields
 * again, copies the email into the player's email and login and the password into its password,
 * then calls loginPlayer. The result arrives as a LoginRequestCompleted local broadcast handled by
 * loginReceiver. On failure it shows a server message. On success it stores the player, clears the
 * fragment stack and starts list sync.
 */
package com.nortafen.listbliss.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nortafen.listbliss.LBActivity;
import com.nortafen.listbliss.analytics.MixPanelEvent;
import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.daodatamodel.Player;
import com.nortafen.listbliss.datamodel.DataManager;
import com.nortafen.listbliss.network.NetworkManager;
import com.nortafen.listbliss.util.ValidateText;

import shopping.list.grocery.recipes.coupons.R;

public class LoginFragment extends LBFragment implements View.OnFocusChangeListener {
    public EditText emailField;
    public EditText passwordField;
    public Button loginButton;
    public TextView emailMessage;
    public TextView passwordMessage;
    public TextView serverErrorMessage;
    public TextView forgotPasswordLink;
    public ProgressDialog progressDialog;
    /**
     * Read when the fragment object is constructed, so the application's DataManager must already
     * exist then. The player field below is taken from it at the same moment and is the object the
     * form fills and the receiver saves.
     */
    final DataManager dataManager = ListBliss.getLBApplication().getDataManager();
    Player player = dataManager.getPlayer();
    Boolean trueValue = (Boolean) true;


    public LoginFragment() {
    }

    /**
     * This fragment is set as the password field's focus listener in bindViews. A null result from
     * ValidateText.validate means the text passed; any other value is shown as the field's error.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Checks run only when focus leaves a field, so no error mark appears while the user is
        // still typing. Gaining focus does nothing.
        if (hasFocus == false) {
            // focus left view (completed edit)
            if (v.equals(emailField)) {
                String emailText = emailField.getText().toString();

                // Uses the same check code, 51, as the login button and forgot-password handlers,
                // so all three judge the email alike.
                String msg = ValidateText.validate(emailText, 51);
                if (msg != null) {
                    emailField.setError(msg);
                }

            } else if (v.equals(passwordField)) {
                String passwordText = passwordField.getText().toString();
                String msg = ValidateText.validate(passwordText, 61);
                if (msg != null) {
                    passwordField.setError(msg);
                }

            }
        } else {
            // focus entered view
            if (v.equals(emailField)) {
            } else if (v.equals(passwordField)) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: views are bound before any listener touches them, and the receiver is
        // registered before the button can start a login.
        final NetworkManager networkManager = ListBliss.getLBApplication().getNetworkManager();
        View v = inflater.inflate(R.layout.login_fragment_layout, container, false);

        ListBliss.setYellowBackground(getContext(), v.findViewById(R.id.loginConstraintLayout));
        bindViews(v);
        // This is paired with the unregister in onDestroy. It must be registered before loginPlayer is
        // called, or the completion broadcast is not seen.
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(loginReceiver, new IntentFilter("LoginRequestCompleted"));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard using the email field's window token before validation
                // runs; flag 0 asks for no special hide behaviour.
                InputMethodManager inputManager = (InputMethodManager) ListBliss.getLBApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
                if (validateInputs()) {
                    // The indeterminate, non-cancelable dialog stays up until loginReceiver or
                    // onDestroy dismisses it, since the user cannot cancel it.
                    progressDialog = ProgressDialog.show(getActivity(), "Logging In", "Processing ...", true, false);
                    networkManager.loginPlayer(player);
                }
            }

            // The email is checked first, and a failure stops there, so a bad email leaves the
            // password unchecked and unmarked. The player is overwritten only when both checks
            // pass. Otherwise it is unchanged and false is returned, so loginPlayer is not called.
            private boolean validateInputs() {
                boolean status = false;
                String emailText = emailField.getText().toString();

                String msg = ValidateText.validate(emailText, 51);
                if (msg != null) {
                    emailField.setError(msg);
                } else {
                    String passwordText = passwordField.getText().toString();

                    msg = ValidateText.validate(passwordText, 61);
                    if (msg != null) {
                        passwordField.setError(msg);
                    } else {
                        player.setEmail(emailText);
                        player.setLogin(emailText);
                        player.setPassword(passwordText);
                        status = true;
                    }
                }
                return status;

            }

        });

        // The typed email must pass check 51 before ForgotPasswordFragment opens with it. That
        // fragment is put on the stack with addFragment and a fade, not with replaceFragment.
        TextView forgotPassword = (TextView) v.findViewById(R.id.loginForgotPassword);
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v0) {
                String userEmail = emailField.getText().toString();
                String msg = ValidateText.validate(userEmail, 51);
                if (msg != null) {
                    emailField.setError(msg);
                } else {
                    InputMethodManager inputManager = (InputMethodManager) ListBliss.getLBApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
                    ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment(userEmail);
                    // The cast requires the host activity to be an LBFragmentStack; any other host
                    // throws ClassCastException.
                    LBFragmentManager.addFragment((LBFragmentStack)getActivity(), forgotPasswordFragment, "FADE_IN_FADE_OUT");
                }
            }
        });
        return v;
    }

    /**
     * The result extra is compared case-insensitively against failure and success; any other value
     * only dismisses the dialog and changes nothing else.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String result = intent.getStringExtra("result");
            String source = intent.getStringExtra("source");
            // Dismissed before the branch so the dialog goes away whatever the outcome.
            progressDialog.dismiss();
            if (result.equalsIgnoreCase("failure")) {

                serverErrorMessage.setVisibility(View.VISIBLE);
                // The generic text is used when the broadcast carries no message extra.
                String msg = "Server Error";
                if (intent.hasExtra("message")) {
                    msg = intent.getStringExtra("message");
                }
                serverErrorMessage.setText(msg);
            } else if (result.equalsIgnoreCase("success")) {
                serverErrorMessage.setVisibility(View.GONE);
                // The player filled by validateInputs becomes the DataManager's player and is
                // written through the player DAO before the stack is cleared.
                dataManager.setPlayer(player);
                dataManager.getPlayerDao().update(player);
                LBFragmentManager.clearStack((LBFragmentStack)getActivity());
                // startListSync is called only when the host is an LBActivity.
                if (getActivity() instanceof LBActivity) {
                    ((LBActivity) getActivity()).startListSync((boolean) false);
                }
            }

        }
    };

    /**
     * Undoes the registration made in onCreateView and closes a still-showing dialog so it does
     * not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(loginReceiver);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Looks up every view, hides the three message views until they are needed, and attaches the
     * password focus and Enter handlers. It then prefills the email from the stored player.
     */
    private void bindViews(View v) {
        loginButton = (Button) v.findViewById(R.id.loginButton);
        serverErrorMessage = (TextView) v.findViewById(R.id.loginServerErrorMessage);
        serverErrorMessage.setVisibility(View.GONE);
        forgotPasswordLink = (TextView) v.findViewById(R.id.loginForgotPassword);
        emailMessage = (TextView) v.findViewById(R.id.loginEmailMessage);
        emailMessage.setVisibility(View.GONE);
        passwordMessage = (TextView) v.findViewById(R.id.loginPasswordMessage);
        passwordMessage.setVisibility(View.GONE);
        emailField = (EditText) v.findViewById(R.id.loginEmailText);
        passwordField = (EditText) v.findViewById(R.id.loginPasswordText);
        passwordField.setOnFocusChangeListener(this);
        passwordField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a key-down of Enter is consumed by returning true. It marks a password
                // error but does not start a login. Every other key returns false and reaches the
                // field as usual.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String passwordText = passwordField.getText().toString();

                    String msg = ValidateText.validate(passwordText, 61);
                    if (msg != null) {
                        passwordField.setError(msg);
                    }
                    return true;
                }
                return false;
            }
        });
        // Takes the player from a fresh getPlayer call. A null email leaves the field as inflated.
        Player p = dataManager.getPlayer();
        if (p.getEmail() != null) {
            emailField.setText(p.getEmail());
        }

    }

    /**
     * Records a screen view named login on every resume, including returns from other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        ListBliss
            .getLBApplication()
            .getMixPanelService()
            .track(this.requireContext(), MixPanelEvent.Companion.screenViewed("login"));
    }
}
