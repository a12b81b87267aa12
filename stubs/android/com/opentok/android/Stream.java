// Stand-in for OpenTok's Android SDK stream: a published stream with no media.
package com.opentok.android;

public class Stream {
}
