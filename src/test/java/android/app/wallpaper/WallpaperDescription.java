package android.app.wallpaper;

/**
 * Stands in for the API 36 class that Robolectric 4.18.1's ShadowWallpaperManager names in its
 * method signatures: android-all 35 has no such class, so WallpaperManager would not load in a
 * test without it. Nothing uses it on API 35.
 */
public final class WallpaperDescription {
}
