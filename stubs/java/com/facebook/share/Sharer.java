package com.facebook.share;

/** Stand-in for the Facebook SDK's Sharer: only its result type is used. */
public interface Sharer {

    /** A completed share; the plain share Intent brings back no post id. */
    final class Result {
    }
}
