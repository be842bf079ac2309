/*
 * Shows the help screen and makes its contact text open the contact destination through the
 * hosting activity's navigation controller. The host is captured in onAttach, which the fragment
 * lifecycle runs before onCreateView, so the click handler can rely on it. An activity that does
 * not implement XboxAPI fails when the fragment attaches, not on the first click.
 */
package com.brilerel.XboxOneController.ui.fragments.help;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilerel.XboxOneController.R;
import com.brilerel.XboxOneController.XboxAPI;

import java.util.logging.Logger;

public class HelpFragment extends Fragment {

    @SuppressWarnings("unused")
    private static final Logger Log = Logger.getLogger(HelpFragment.class.getName());

    private XboxAPI xboxAPI;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.help_fragment, container, false);

        TextView contactTextView = rootView.findViewById(R.id.contact_button_text_from_help);
        contactTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                xboxAPI.getNavController().navigate(R.id.navigation_contact);

            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast is the only check made; the rethrow replaces the bare cast message with one
            // that names the context lacking the interface.
            xboxAPI = (XboxAPI) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() +
                    " must implement XboxAPI");
        }
    }


}
