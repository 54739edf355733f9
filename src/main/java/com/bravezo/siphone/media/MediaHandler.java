package com.bravezo.siphone.media;

/**
 * Base of the engine listeners. Its public methods annotated with MessageHandler receive the
 * message of that id, with no argument or with the payload string.
 */
public class MediaHandler {
}
