/*
 * Holds the current gamepad state sent in input frames. Button and axis changes are stored in its
 * InputButtons and InputAnalogue, and NanoClient passes the whole object to the input channel with
 * each frame.
 */
package com.brilerel.XboxOneController.remote.nano;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.nano.enums.NanoGamepadAxis;
import com.brilerel.XboxOneController.remote.nano.enums.NanoGamepadButton;
import com.brilerel.XboxOneController.remote.nano.packets.input.InputAnalogue;
import com.brilerel.XboxOneController.remote.nano.packets.input.InputButtons;
import com.brilerel.XboxOneController.remote.nano.packets.input.InputExtension;

public class NanoController {

  public InputButtons buttons;
  public InputAnalogue analogue;
  public InputExtension extension;
  public byte[] timestamp;

  public NanoController() {
    this.buttons = new InputButtons();
    this.analogue = new InputAnalogue();
    this.extension = new InputExtension();
    // The timestamp starts as the 8-byte form of zero.
    this.timestamp = Convertor.convertToByte8TimeStamp(0L);
    // Set to 1 before any frame is built from this controller.
    this.extension.unknown1 = 1;
  }

  public void handleControllerButtonChange(NanoGamepadButton button, boolean isDown) {
    this.buttons.toggleButton(button, isDown);
  }

  public void handleControllerAxisChange(NanoGamepadAxis axis, float value) {
    // Overwrites the stored value for that axis; later frames send whatever value was stored last.
    this.analogue.setValue(axis, value);
  }

  public InputButtons getButtons() {
    return buttons;
  }

  public InputAnalogue getAnalogue() {
    return analogue;
  }

  public InputExtension getExtension() {
    return extension;
  }

}
