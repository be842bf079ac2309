/*
 * Inflates fragment_contact and keeps text_contact showing the current string from
 * ContactViewModel.getText. The ViewModel is scoped to this fragment, so it survives the view
 * being rebuilt.
 */
package com.brilerel.XboxOneController.ui.fragments.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brilerel.XboxOneController.R;

public class ContactFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        ContactViewModel contactViewModel = new ViewModelProvider(this).get(ContactViewModel.class);
        View root = inflater.inflate(R.layout.fragment_contact, container, false);
        final TextView textView = root.findViewById(R.id.text_contact);
        // The observer is bound to the view's lifecycle rather than the fragment's, so it is
        // dropped with the view and a rebuilt view does not add a second observer writing to a
        // dead TextView.
        contactViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String text) {
                textView.setText(text);
            }
        });
        return root;
    }
}
