// Stand-in for the toggle library com.github.angads25:toggle (not served by any registry):
// the listener a switch calls when it is flipped.
package com.github.angads25.toggle.interfaces;

import com.github.angads25.toggle.model.ToggleableView;

public interface OnToggledListener {
    void onSwitched(ToggleableView toggleableView, boolean isOn);
}
