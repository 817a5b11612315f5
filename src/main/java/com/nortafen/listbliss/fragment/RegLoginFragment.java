/*
 * Offers three ways to sign in. Sign-up and email login each replace this fragment, with
 * SignupFragment or LoginFragment. For Facebook, startFacebookLogin registers a callback and asks
 * for public_profile and email. onActivityResult passes the SDK's result to the callback manager.
 * On success a Graph me request fetches the profile, and NetworkManager loads it into the player
 * before socialLogin. The outcome comes back as a SocialLoginRequestCompleted local broadcast.
 * socialLoginReceiver then shows an error dialog or clears the stack and starts list sync.
 */
package com.nortafen.listbliss.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.nortafen.listbliss.Home_Page;
import com.nortafen.listbliss.analytics.MixPanelEvent;
import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.network.NetworkManager;

import logging.AppLog;

import org.json.JSONException;

import java.util.Arrays;

import shopping.list.grocery.recipes.coupons.R;

public class RegLoginFragment extends LBFragment {
    /**
     * Created on first use by startFacebookLogin or onActivityResult. Because it is one field, the
     * manager that receives results is the one the callback was registered on.
     */
    CallbackManager callbackManager;
    /**
     * Set only when a Graph request starts, so it may still be null, hence the null check before
     * every dismiss.
     */
    public ProgressDialog progressDialog;
    /**
     * A failure without a message extra shows an Error dialog with null message text, not a
     * default message. Success clears the fragment stack.
     */
    private BroadcastReceiver socialLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result.equalsIgnoreCase("failure")) {
                String msg = null;
                if (intent.hasExtra("message")) {
                    msg = intent.getStringExtra("message");
                }
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setMessage(msg);
                dialog.setTitle("Error").setCancelable(false).setPositiveButton("OK", (dialog1, which) -> dialog1.dismiss());
                dialog.show();
            } else if (result.equalsIgnoreCase("success")) {
                LBFragmentManager.clearStack((LBFragmentStack)getActivity());
                // List sync starts only when the host activity is a Home_Page; other hosts just
                // get the cleared stack.
                if (getActivity() instanceof Home_Page) {
                    ((Home_Page) getActivity()).startListSync((boolean) false);
                }
            }
        }
    };

    public RegLoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.reglogin_fragment_layout, container, false);

        // The receiver is registered as soon as the view exists, before any Facebook login can
        // begin.
        ListBliss.setYellowBackground(getContext(), v.findViewById(R.id.regLoginLayout));
        // This is paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(socialLoginReceiver, new IntentFilter("SocialLoginRequestCompleted"));
        final RegLoginFragment view = this;
        final Button fb_button = (Button) v.findViewById(R.id.facebookLogin);
        fb_button.setOnClickListener((View fb_view) -> {
            view.startFacebookLogin(fb_view);
        });
        final Button signUp_button = (Button) v.findViewById(R.id.signup);
        signUp_button.setOnClickListener((View signup_view) -> {
            view.openSignup(signup_view);
        });
        final Button Login_button = (Button) v.findViewById(R.id.Login);
        Login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginFragment loginFragment = new LoginFragment();
                // Replaces this screen with LoginFragment using the same push animation as the
                // sign-up button.
                LBFragmentManager.replaceFragment((LBFragmentStack)getActivity(), loginFragment, "PUSH_LEFT_POP_RIGHT");
            }
        });
        return v;
    }

    /**
     * Undoes the onCreateView registration and closes a Graph-request dialog that is still open.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(socialLoginReceiver);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The callback is registered before logInWithReadPermissions, so the result routed back
     * through onActivityResult has a handler. Passing this fragment to the SDK sends that result
     * to this fragment's onActivityResult.
     */
    private void startFacebookLogin(View v) {

        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                requestUserProfile(loginResult);
            }

            // A cancelled login does nothing. No progress dialog exists yet at this stage, so
            // nothing needs dismissing.
            @Override
            public void onCancel() {
            }

            // Shows the SDK error text in a non-cancelable dialog closed by its OK button.
            @Override
            public void onError(FacebookException exception) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setMessage(exception.getMessage());
                dialog.setTitle("Error").setCancelable(false).setPositiveButton("OK", (dialog1, which) -> dialog1.dismiss());
                dialog.create();
                dialog.show();
            }

            public void requestUserProfile(LoginResult loginResult) {
                // The profile is requested only when these checks on loginResult.getAccessToken() pass.
                // Otherwise no dialog is shown and nothing further happens.
                if (loginResult.getAccessToken() != null && !TextUtils.isEmpty(loginResult.getAccessToken().getToken())
                    && !loginResult.getAccessToken().isExpired()) {
                    /*Let's make the API Request now*/
                    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> {
                        // The lambda runs when the Graph response arrives. Both catch blocks
                        // dismiss the dialog, so a failed response does not leave it spinning.
                        try {

                            NetworkManager networkManager =
                                ListBliss.getLBApplication().getNetworkManager();
                            // The player is filled from the Graph JSON plus the access token
                            // before socialLogin is called. Errors are only logged or printed.
                            networkManager.updatePlayerFromJson(object,
                                loginResult.getAccessToken().getToken());
                            networkManager.socialLogin();
                        } catch (JSONException e) {
                            AppLog.d(
                                "JSON Error in response");
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                        }
                    });

                    FragmentActivity act = getActivity();
                    // The dialog is shown before request.executeAsync(), so it is up while the request runs.
                    // socialLoginReceiver, a failed Graph response and onDestroy dismiss it.
                    progressDialog =
                        ProgressDialog.show(act, "Account Creation using facebook",
                            "Processing ...", true, false);
                    Bundle facebook_param = new Bundle();
                    // Asks the Graph API for just these five profile fields rather than its
                    // default set.
                    facebook_param.putString("fields", "id,first_name,last_name,email,locale");
                    request.setParameters(facebook_param);
                    // Runs in the background, so this method returns while the dialog shown just
                    // above stays up.
                    request.executeAsync();
                }
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    /**
     * Replaces this screen with a SignupFragment built with false, using the same push animation
     * as the Login button.
     */
    private void openSignup(View v) {
        SignupFragment signupFragment = new SignupFragment(false);
        LBFragmentManager.replaceFragment((LBFragmentStack)getActivity(), signupFragment, "PUSH_LEFT_POP_RIGHT");
    }

    /**
     * Records a screen view named login_options on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        ListBliss
            .getLBApplication()
            .getMixPanelService()
            .track(this.requireContext(), MixPanelEvent.Companion.screenViewed("login_options"));
    }

    /**
     * Logs each request code and forwards every result to the callback manager. If the field is
     * null here, a new manager with no callback registered is made, so the forward does not fail
     * on null.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d("LISTBLISS", "RequestCode: " + requestCode);
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
