/* Stand-in for Hermit's SoundViewType (not served here): the recording screen's view kinds. */
package org.hermit.tricorder.soundview;

public enum SoundViewType {
    /** The audio waveform view. */
    AUD
}
