package android.app.wallpaper;

/** An SDK 36 class that Robolectric's WallpaperManager shadow names; empty, for sdk 35. */
public class WallpaperDescription {
}
