/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves: the phone's tone device. These
 * machines have no audio device, so a tone is accepted and plays silently.
 */
package com.nokia.mid.sound;

public class Sound {
    public Sound(int frequency, long duration) {
    }

    public void play(int loops) {
    }
}
