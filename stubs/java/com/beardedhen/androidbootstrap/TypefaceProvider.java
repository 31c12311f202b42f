// Stand-in for Android-Bootstrap (not served by any registry): keeps the one call the app makes.
// The stand-in Bootstrap views draw with the system font and no icon fonts, so there is nothing to register.
package com.beardedhen.androidbootstrap;

public class TypefaceProvider {
    public static void registerDefaultIconSets() {
    }
}
