/*
 * Holds one flat set of streaming parameters: integer, boolean and float settings for rate
 * control, error correction, video limits, audio sync, chat audio, input polling and UDP bursting.
 * Every field is public and has a setter that stores the value unchanged, while each getter
 * returns the value turned into text with String.valueOf instead of the raw type.
 * getStandardConfig is the one method here that fills every field, building a new instance through
 * the setters on each call.
 */
package com.brilerel.XboxOneController.remote.common;

public class GamestreamConfiguration {
    /**
     * Fields are public, so code may write them directly or through the setters; both paths change
     * the same storage, and nothing here checks ranges or how the values relate to each other.
     */
    public int urcpType;
    public int urcpFixedRate;
    public int urcpMaximumWindow;
    public int urcpMinimumRate;
    public int urcpMaximumRate;
    public int urcpKeepAliveTimeoutMs;
    public int audioFecType;
    public int videoFecType;
    public int videoFecLevel;
    public int videoPacketUtilization;
    /**
     * Boolean fields come back from their getters as the text "true" or "false".
     */
    public boolean enableDynamicBitrate;
    public int dynamicBitrateScaleFactor;
    public int dynamicBitrateUpdateMs;
    public boolean sendKeyframesOverTCP;
    public int videoMaximumWidth;
    public int videoMaximumHeight;
    public int videoMaximumFrameRate;
    public int videoPacketDefragTimeoutMs;
    public boolean enableVideoFrameAcks;
    public boolean enableAudioChat;
    public int audioBufferLengthHns;
    public int audioSyncPolicy;
    public int audioSyncMinLatency;
    public int audioSyncDesiredLatency;
    public int audioSyncMaxLatency;
    public int audioSyncCompressLatency;
    /**
     * The two float fields print through Float's text form, so 0.99f reads back as "0.99" and
     * 1.01f as "1.01".
     */
    public float audioSyncCompressFactor;
    public float audioSyncLengthenFactor;
    public boolean enableOpusAudio;
    public boolean enableOpusChatAudio;
    public int inputReadsPerSecond;
    public int udpMaxSendPacketsInWinsock;
    public int udpSubBurstGroups;
    public int udpBurstDurationMs;

    /**
     * Returns decimal text, for example 0 gives "0" and -1 gives "-1"; every getter below follows
     * this pattern, so a caller that needs the number must parse the string back.
     */
    public String getUrcpType() {
        return String.valueOf(urcpType);
    }

    /**
     * Stores the value as given; negative or zero values are kept without any check, and the same
     * holds for every setter in this class.
     */
    public void setUrcpType(int urcpType) {
        this.urcpType = urcpType;
    }

    public String getUrcpFixedRate() {
        return String.valueOf(urcpFixedRate);
    }

    public void setUrcpFixedRate(int urcpFixedRate) {
        this.urcpFixedRate = urcpFixedRate;
    }

    public String getUrcpMaximumWindow() {
        return String.valueOf(urcpMaximumWindow);
    }

    public void setUrcpMaximumWindow(int urcpMaximumWindow) {
        this.urcpMaximumWindow = urcpMaximumWindow;
    }

    public String getUrcpMinimumRate() {
        return String.valueOf(urcpMinimumRate);
    }

    public void setUrcpMinimumRate(int urcpMinimumRate) {
        this.urcpMinimumRate = urcpMinimumRate;
    }

    public String getUrcpMaximumRate() {
        return String.valueOf(urcpMaximumRate);
    }

    public void setUrcpMaximumRate(int urcpMaximumRate) {
        this.urcpMaximumRate = urcpMaximumRate;
    }

    public String getUrcpKeepAliveTimeoutMs() {
        return String.valueOf(urcpKeepAliveTimeoutMs);
    }

    public void setUrcpKeepAliveTimeoutMs(int urcpKeepAliveTimeoutMs) {
        this.urcpKeepAliveTimeoutMs = urcpKeepAliveTimeoutMs;
    }

    public String getAudioFecType() {
        return String.valueOf(audioFecType);
    }

    public void setAudioFecType(int audioFecType) {
        this.audioFecType = audioFecType;
    }

    public String getVideoFecType() {
        return String.valueOf(videoFecType);
    }

    public void setVideoFecType(int videoFecType) {
        this.videoFecType = videoFecType;
    }

    public String getVideoFecLevel() {
        return String.valueOf(videoFecLevel);
    }

    public void setVideoFecLevel(int videoFecLevel) {
        this.videoFecLevel = videoFecLevel;
    }

    public String getVideoPacketUtilization() {
        return String.valueOf(videoPacketUtilization);
    }

    public void setVideoPacketUtilization(int videoPacketUtilization) {
        this.videoPacketUtilization = videoPacketUtilization;
    }

    public String getEnableDynamicBitrate() {
        return String.valueOf(enableDynamicBitrate);
    }

    public void setEnableDynamicBitrate(boolean enableDynamicBitrate) {
        this.enableDynamicBitrate = enableDynamicBitrate;
    }

    public String getDynamicBitrateScaleFactor() {
        return String.valueOf(dynamicBitrateScaleFactor);
    }

    public void setDynamicBitrateScaleFactor(int dynamicBitrateScaleFactor) {
        this.dynamicBitrateScaleFactor = dynamicBitrateScaleFactor;
    }

    public String getDynamicBitrateUpdateMs() {
        return String.valueOf(dynamicBitrateUpdateMs);
    }

    public void setDynamicBitrateUpdateMs(int dynamicBitrateUpdateMs) {
        this.dynamicBitrateUpdateMs = dynamicBitrateUpdateMs;
    }

    public String getSendKeyframesOverTCP() {
        return String.valueOf(sendKeyframesOverTCP);
    }

    public void setSendKeyframesOverTCP(boolean sendKeyframesOverTCP) {
        this.sendKeyframesOverTCP = sendKeyframesOverTCP;
    }

    public String getVideoMaximumWidth() {
        return String.valueOf(videoMaximumWidth);
    }

    public void setVideoMaximumWidth(int videoMaximumWidth) {
        this.videoMaximumWidth = videoMaximumWidth;
    }

    public String getVideoMaximumHeight() {
        return String.valueOf(videoMaximumHeight);
    }

    public void setVideoMaximumHeight(int videoMaximumHeight) {
        this.videoMaximumHeight = videoMaximumHeight;
    }

    public String getVideoMaximumFrameRate() {
        return String.valueOf(videoMaximumFrameRate);
    }

    public void setVideoMaximumFrameRate(int videoMaximumFrameRate) {
        this.videoMaximumFrameRate = videoMaximumFrameRate;
    }

    public String getVideoPacketDefragTimeoutMs() {
        return String.valueOf(videoPacketDefragTimeoutMs);
    }

    public void setVideoPacketDefragTimeoutMs(int videoPacketDefragTimeoutMs) {
        this.videoPacketDefragTimeoutMs = videoPacketDefragTimeoutMs;
    }

    /**
     * isEnableVideoFrameAcks and getEnableVideoFrameAcks read the same field and return the same
     * text; audio chat and both Opus flags have the same is/get pair.
     */
    public String isEnableVideoFrameAcks() {
        return String.valueOf(enableVideoFrameAcks);
    }

    public String getEnableVideoFrameAcks() {
        return String.valueOf(enableVideoFrameAcks);
    }

    public void setEnableVideoFrameAcks(boolean enableVideoFrameAcks) {
        this.enableVideoFrameAcks = enableVideoFrameAcks;
    }

    public String isEnableAudioChat() {
        return String.valueOf(enableAudioChat);
    }

    public String getEnableAudioChat() {
        return String.valueOf(enableAudioChat);
    }

    public void setEnableAudioChat(boolean enableAudioChat) {
        this.enableAudioChat = enableAudioChat;
    }

    public String getAudioBufferLengthHns() {
        return String.valueOf(audioBufferLengthHns);
    }

    public void setAudioBufferLengthHns(int audioBufferLengthHns) {
        this.audioBufferLengthHns = audioBufferLengthHns;
    }

    public String getAudioSyncPolicy() {
        return String.valueOf(audioSyncPolicy);
    }

    public void setAudioSyncPolicy(int audioSyncPolicy) {
        this.audioSyncPolicy = audioSyncPolicy;
    }

    public String getAudioSyncMinLatency() {
        return String.valueOf(audioSyncMinLatency);
    }

    public void setAudioSyncMinLatency(int audioSyncMinLatency) {
        this.audioSyncMinLatency = audioSyncMinLatency;
    }

    public String getAudioSyncDesiredLatency() {
        return String.valueOf(audioSyncDesiredLatency);
    }

    public void setAudioSyncDesiredLatency(int audioSyncDesiredLatency) {
        this.audioSyncDesiredLatency = audioSyncDesiredLatency;
    }

    public String getAudioSyncMaxLatency() {
        return String.valueOf(audioSyncMaxLatency);
    }

    public void setAudioSyncMaxLatency(int audioSyncMaxLatency) {
        this.audioSyncMaxLatency = audioSyncMaxLatency;
    }

    public String getAudioSyncCompressLatency() {
        return String.valueOf(audioSyncCompressLatency);
    }

    public void setAudioSyncCompressLatency(int audioSyncCompressLatency) {
        this.audioSyncCompressLatency = audioSyncCompressLatency;
    }

    /**
     * Float text can include a trailing ".0" for whole values, for example 1.0f gives "1.0",
     * unlike the int getters.
     */
    public String getAudioSyncCompressFactor() {
        return String.valueOf(audioSyncCompressFactor);
    }

    public void setAudioSyncCompressFactor(float audioSyncCompressFactor) {
        this.audioSyncCompressFactor = audioSyncCompressFactor;
    }

    public String getAudioSyncLengthenFactor() {
        return String.valueOf(audioSyncLengthenFactor);
    }

    public void setAudioSyncLengthenFactor(float audioSyncLengthenFactor) {
        this.audioSyncLengthenFactor = audioSyncLengthenFactor;
    }

    public String isEnableOpusAudio() {
        return String.valueOf(enableOpusAudio);
    }

    public String getEnableOpusAudio() {
        return String.valueOf(enableOpusAudio);
    }

    public void setEnableOpusAudio(boolean enableOpusAudio) {
        this.enableOpusAudio = enableOpusAudio;
    }

    public String isEnableOpusChatAudio() {
        return String.valueOf(enableOpusChatAudio);
    }

    public String getEnableOpusChatAudio() {
        return String.valueOf(enableOpusChatAudio);
    }

    public void setEnableOpusChatAudio(boolean enableOpusChatAudio) {
        this.enableOpusChatAudio = enableOpusChatAudio;
    }

    public String getInputReadsPerSecond() {
        return String.valueOf(inputReadsPerSecond);
    }

    public void setInputReadsPerSecond(int inputReadsPerSecond) {
        this.inputReadsPerSecond = inputReadsPerSecond;
    }

    public String getUdpMaxSendPacketsInWinsock() {
        return String.valueOf(udpMaxSendPacketsInWinsock);
    }

    public void setUdpMaxSendPacketsInWinsock(int udpMaxSendPacketsInWinsock) {
        this.udpMaxSendPacketsInWinsock = udpMaxSendPacketsInWinsock;
    }

    public String getUdpSubBurstGroups() {
        return String.valueOf(udpSubBurstGroups);
    }

    public void setUdpSubBurstGroups(int udpSubBurstGroups) {
        this.udpSubBurstGroups = udpSubBurstGroups;
    }

    public String getUdpBurstDurationMs() {
        return String.valueOf(udpBurstDurationMs);
    }

    public void setUdpBurstDurationMs(int udpBurstDurationMs) {
        this.udpBurstDurationMs = udpBurstDurationMs;
    }


    /**
     * Builds a fresh object on every call, so changing the fields of one returned config does not
     * affect configs returned later.
     */
    public static GamestreamConfiguration getStandardConfig() {
        GamestreamConfiguration configuration = new GamestreamConfiguration();
        // All 34 fields are set below, so no field is left at its Java default of 0, false or 0.0.
        configuration.setUrcpType(0);
        // Stored as -1 and read back by its getter as "-1".
        configuration.setUrcpFixedRate(-1);
        configuration.setUrcpMaximumWindow(1310720);
        configuration.setUrcpMinimumRate(256000);
        configuration.setUrcpMaximumRate(10000000);
        configuration.setUrcpKeepAliveTimeoutMs(0);
        configuration.setAudioFecType(0);
        configuration.setVideoFecType(0);
        configuration.setVideoFecLevel(3);
        configuration.setVideoPacketUtilization(0);
        configuration.setEnableDynamicBitrate(false);
        configuration.setDynamicBitrateScaleFactor(1);
        configuration.setDynamicBitrateUpdateMs(5000);
        configuration.setSendKeyframesOverTCP(false);
        // Width, height and frame rate set here are 1280, 720 and 60; their getters return "1280",
        // "720" and "60".
        configuration.setVideoMaximumWidth(1280);
        configuration.setVideoMaximumHeight(720);
        configuration.setVideoMaximumFrameRate(60);
        configuration.setVideoPacketDefragTimeoutMs(16);
        configuration.setEnableVideoFrameAcks(false);
        configuration.setEnableAudioChat(true);
        configuration.setAudioBufferLengthHns(10000000);
        configuration.setAudioSyncPolicy(1);
        // The four latency values set here rise in the order min 10, desired 40, compress 100, max
        // 170.
        configuration.setAudioSyncMinLatency(10);
        configuration.setAudioSyncDesiredLatency(40);
        configuration.setAudioSyncMaxLatency(170);
        configuration.setAudioSyncCompressLatency(100);
        // The compress factor sits just below 1 and the lengthen factor just above it, at 0.99 and
        // 1.01.
        configuration.setAudioSyncCompressFactor(0.99f);
        configuration.setAudioSyncLengthenFactor(1.01f);
        configuration.setEnableOpusAudio(false);
        configuration.setEnableOpusChatAudio(true);
        configuration.setInputReadsPerSecond(120);
        configuration.setUdpMaxSendPacketsInWinsock(250);
        configuration.setUdpSubBurstGroups(0);
        configuration.setUdpBurstDurationMs(12);
        // Hands back the filled object; the caller owns it and may change any field before use.
        return configuration;
    }
}
