/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves: a tone of one frequency and
 * length, handed on to MIDP 2.0's tone device (Manager.playTone).
 */
package com.nokia.mid.sound;

import javax.microedition.media.Manager;

public class Sound {
    private final int note;
    private final int duration;

    public Sound(int frequency, long duration) {
        // MIDI note 69 is 440 Hz, with 12 notes to an octave: 740 Hz gives 78.
        this.note = 69 + (int) Math.round(12 * Math.log(frequency / 440.0) / Math.log(2));
        this.duration = (int) duration;
    }

    /** Plays the tone; the game plays each tone once. */
    public void play(int loops) {
        try {
            Manager.playTone(note, duration, 100);
        } catch (Exception e) {
            // No tone device: the game plays on in silence.
        }
    }
}
