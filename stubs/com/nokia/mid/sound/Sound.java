// Stand-in for Nokia's UI API class com.nokia.mid.sound.Sound, the phone's sound device, which
// no registry serves: it keeps the state that the game sets and makes no noise.
package com.nokia.mid.sound;

public class Sound {
  private final byte[] data;
  private final int frequency;
  private final long duration;
  private int gain = 255;
  private boolean playing;
  private int loops;

  /** A tune in the given format. */
  public Sound(byte[] data, int type) {
    // The type is ignored here; Nokia's class uses it to interpret the data.
    this.data = data;
    this.frequency = 0;
    this.duration = 0;
  }

  /** A tone of freq Hz lasting duration milliseconds. */
  public Sound(int freq, long duration) {
    this.data = null;
    this.frequency = freq;
    this.duration = duration;
  }

  public void setGain(int gain) {
    this.gain = Math.max(0, Math.min(255, gain));
  }

  public void play(int loop) {
    loops = loop;
    playing = true;
  }

  public void stop() {
    playing = false;
  }
}
