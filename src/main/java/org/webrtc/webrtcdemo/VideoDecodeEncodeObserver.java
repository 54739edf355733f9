/*
 * Declares callbacks that report, per video channel, a changed incoming codec, incoming and
 * outgoing frame and bit rates, and key frame requests.
 */
package org.webrtc.webrtcdemo;

public interface VideoDecodeEncodeObserver {
  // Implemented by client.
  public void incomingCodecChanged(final int videoChannel,
                                   final VideoCodecInst inputCodec);
  public void incomingRate(final int videoChannel, final int framerate,
                           final int bitrate);
  public void outgoingRate(final int videoChannel, final int framerate,
                           final int bitrate);
  /**
   * Carries only the channel number.
   */
  public void requestNewKeyFrame(final int videoChannel);
}
