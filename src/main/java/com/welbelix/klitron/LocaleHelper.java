/*
 * Stores a language code in private preferences and builds contexts whose resources use that
 * language. onAttach reapplies the stored code, or settings.defaultLanguage when none has been
 * saved. setLocale saves the code, changes the JVM default locale for the whole process, and
 * returns a new context rather than altering the one passed in. Callers must use the returned
 * context.
 */
package com.welbelix.klitron;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.welbelix.lib.settings;

import java.util.Locale;

/**
 * Keeps the chosen language in the preferences and applies it to a context's configuration.
 */
public class LocaleHelper {

    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    public static Context onAttach(Context context) {
        return setLocale(context, getLanguage(context));
    }

    public static String getLanguage(Context context) {
        return preferences(context).getString(SELECTED_LANGUAGE, settings.defaultLanguage);
    }

    public static Context setLocale(Context context, String language) {
        preferences(context).edit().putString(SELECTED_LANGUAGE, language).apply();
        // The code is used as the language alone, so "de" gives a German locale with no country.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("com.welbelix.klitron.locale", Context.MODE_PRIVATE);
    }
}
