package zallazo;

import androidx.appcompat.app.AppCompatDelegate;

/** Sets the app-wide night mode through AppCompat. */
public final class NightMode
{
    public static void setDefaultNightMode(int mode)
    {
        AppCompatDelegate.setDefaultNightMode(mode);
    }
}
