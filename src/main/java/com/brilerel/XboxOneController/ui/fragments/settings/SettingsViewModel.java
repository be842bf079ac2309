/*
 * Holds one placeholder string in MutableLiveData, set in the constructor and returned by getText
 * as read-only LiveData, so observers cannot change it.
 */
package com.brilerel.XboxOneController.ui.fragments.settings;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SettingsViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public SettingsViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is options fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
