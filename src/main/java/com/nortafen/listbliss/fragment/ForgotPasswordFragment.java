/*
 * Shows a password-reset screen for one email address, which is stored in the fragment arguments
 * at construction, read back when the view is built, and displayed. The close button only pops
 * this fragment off the host's stack. The OK button first asks the network manager to request a
 * reset for that address and then pops at once, without waiting for any reply. The host activity
 * must implement LBFragmentStack, since both buttons cast to it.
 */
package com.nortafen.listbliss.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nortafen.listbliss.app.ListBliss;

import shopping.list.grocery.recipes.coupons.R;

public class ForgotPasswordFragment extends LBFragment {

    public String email;

    public ForgotPasswordFragment() {
        super();
    }

    // constructor
    public ForgotPasswordFragment(String email) {
        super();
        this.email = email;
        // Kept in the arguments too, so a fragment that the system re-creates has it.
        Bundle arguments = new Bundle();
        arguments.putString("email", email);
        setArguments(arguments);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reading from the arguments overwrites the field. A fragment made with the no-argument
        // constructor has no arguments, so requireArguments throws here.
        email = requireArguments().getString("email");
        View rootView = inflater.inflate(R.layout.forgotpass_frgament_layout, container, false);
        TextView emailView = (TextView) rootView.findViewById(R.id.forgotPasswordEmail);
        ImageButton closeButton = (ImageButton) rootView.findViewById(R.id.closeButton);
        Button okButton = (Button) rootView.findViewById(R.id.forgotPassOkButton);
        emailView.setText(email);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LBFragmentManager.popFragment((LBFragmentStack) getActivity());
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Network call here to send a forgot password email.
                ListBliss.getLBApplication().getNetworkManager().requestPasswordReset(email);

                LBFragmentManager.popFragment((LBFragmentStack) getActivity());
            }
        });

        return rootView;
    }
}
