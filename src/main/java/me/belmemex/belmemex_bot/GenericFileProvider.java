/*
 * Subclasses the support library FileProvider without adding or overriding anything.
 */
package me.belmemex.belmemex_bot;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
