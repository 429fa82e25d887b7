/*
 * Enumerates the login channels; Naver is the only one.
 */
package io.lorrerel.channel;

/** The login channels; a name in lower case is the social provider. */
public enum LorreRelChannelType {
    NAVER
}
