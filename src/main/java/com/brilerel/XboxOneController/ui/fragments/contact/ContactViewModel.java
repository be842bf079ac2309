/*
 * Holds a fixed placeholder string for the contact screen and exposes it only as read-only
 * LiveData.
 */
package com.brilerel.XboxOneController.ui.fragments.contact;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ContactViewModel extends ViewModel {

    private MutableLiveData<String> mText = new MutableLiveData<>();

    /**
     * The value is set at construction, so any observer receives it on subscribing.
     */
    public ContactViewModel() {
        mText.setValue("This is contact fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
