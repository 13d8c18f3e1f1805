package com.nornerex.audacitytutorial;

/**
 * The states that the audio service broadcasts.
 */
public final class AudioStates {
    private AudioStates() {
    }

    public enum State {
        Paused
    }
}
