/*
 * Stand-in for the WebRTC demo's video codec description, which cannot be had: a payload type and
 * a name, as the plain MediaEngine stand-in keeps them.
 */
package org.webrtc.webrtcdemo;

public class VideoCodecInst {
  private final int plType;
  private final String name;

  public VideoCodecInst(int plType, String name) {
    this.plType = plType;
    this.name = name;
  }

  public int plType() { return plType; }
  public String name() { return name; }
}
