package android.app.wallpaper;

/**
 * Robolectric 4.18's wallpaper shadow names this SDK 36 class in a method signature; SDK 35 has
 * none, so this empty class stands in for the compile SDK's copy that a Gradle build would put on
 * the test class path (robolectric issue 11520).
 */
public final class WallpaperDescription {
}
