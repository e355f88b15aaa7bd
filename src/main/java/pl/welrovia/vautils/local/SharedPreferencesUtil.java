package pl.welrovia.vautils.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes string values in the default shared preferences of the application.
 */
public class SharedPreferencesUtil
{
    /**
     * @return the stored value, or null when nothing is stored under the key
     */
    public String loadString(String key, Context context)
    {
        return getPreferences(context).getString(key, null);
    }

    public void savePreference(String key, String value, Context context)
    {
        getPreferences(context).edit().putString(key, value).apply();
    }

    private SharedPreferences getPreferences(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
