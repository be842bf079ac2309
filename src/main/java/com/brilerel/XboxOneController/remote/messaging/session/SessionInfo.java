/*
 * Holds a participant id that is set once in the constructor and only read afterwards.
 */
package com.brilerel.XboxOneController.remote.messaging.session;

public class SessionInfo {


    private int participantId;

    public SessionInfo(int participantId) {
        this.participantId = participantId;
    }

    public int getParticipantId() {
        return participantId;
    }

}
