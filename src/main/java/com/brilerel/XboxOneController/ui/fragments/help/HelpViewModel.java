/*
 * Holds a fixed placeholder string for the help screen and exposes it only as read-only LiveData.
 */
package com.brilerel.XboxOneController.ui.fragments.help;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class HelpViewModel extends ViewModel {

    private MutableLiveData<String> mText = new MutableLiveData<>();

    public HelpViewModel() {
        mText.setValue("This is help fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
