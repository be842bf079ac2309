/*
 * Parses a console status payload: a configuration block, then a 2-byte count of active titles,
 * then that many title records back to back. The header requests acknowledgement, and serialize
 * yields an empty array, so only received status is meaningful.
 */
package com.brilerel.XboxOneController.remote.messaging.session.messages;

import com.brilerel.XboxOneController.remote.ActiveTitle;
import com.brilerel.XboxOneController.remote.ConsoleConfiguration;
import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.messaging.MessageType;
import com.brilerel.XboxOneController.remote.messaging.session.SessionFragmentMessageHeader;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageBase;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageHeader;
import com.brilerel.XboxOneController.remote.messaging.session.SessionMessageType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConsoleStatus extends SessionMessageBase {

    public ConsoleConfiguration configuration;
    public List<ActiveTitle> activeTitles= new ArrayList<>();

    public ConsoleStatus() {
        header = new SessionFragmentMessageHeader(MessageType.SESSION_MESSAGE);
        header.setSessionMessageType(SessionMessageType.CONSOLE_STATUS);
        header.setRequestAcknowledge(true);
    }

    /**
     * Title parsing starts two bytes past the configuration's end. Each ActiveTitle gets the rest
     * of the array and reports through offsetEnd how many bytes it used. If the configuration ends
     * at 20, the count sits at 20-21, the first title starts at 22, and a title with offsetEnd 10
     * moves the next to 32.
     */
    public void deserialize(byte[] array) {
        this.configuration = new ConsoleConfiguration(array);

        int activeTitlesSize = Convertor.byteArrayToInt(Arrays.copyOfRange(array, this.configuration.getOffsetEnd(), this.configuration.getOffsetEnd() + 2));

        int offset = this.configuration.getOffsetEnd() + 2;


        for (int i = 0; i < activeTitlesSize; i++) {
            ActiveTitle item = new ActiveTitle(Arrays.copyOfRange(array, offset, array.length));
            offset += item.offsetEnd;
            activeTitles.add(item);
        }
    }

    public SessionMessageHeader getHeader() {
        return header;
    }
    public String toString() {
        return header + " ConsoleStatus{ configuration=" + configuration + " , activeTitles=" + activeTitles +  "}";
    }

    public byte[] serialize() {
        return new byte[0];
    }
}
