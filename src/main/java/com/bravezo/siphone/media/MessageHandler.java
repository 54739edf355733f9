/*
 * A runtime-retained method annotation; MediaHandlerMgr.dispatch reads it to match a handler
 * method to a message id.
 */
package com.bravezo.siphone.media;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a MediaHandler method to a MediaMessage id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MessageHandler {
	/**
	 * Compared with the message argument of dispatch.
	 */
	int message();
}
