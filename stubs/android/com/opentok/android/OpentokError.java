// Stand-in for OpenTok's Android SDK error type; the stand-in session never reports one.
package com.opentok.android;

public class OpentokError {
}
