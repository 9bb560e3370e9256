package Bigcool2D.Localization;

/**
 * The engine's localized texts: the native side looks a key up in one of the game's string files.
 */
public class BCLocalizedString {
    /**
     * Implemented in native code, so the native library must be loaded before the first call.
     */
    public static native String jniGetLocalizedString(String key, String file);
}
