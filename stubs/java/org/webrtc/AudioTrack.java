// Stand-in for org.webrtc.AudioTrack of the WebRTC Android library (not served by any registry here):
// only used as a type by the app, no media.
package org.webrtc;

/**
 * Has no setEnabled, id or dispose, unlike WebRTC's track.
 */
public class AudioTrack {
}
