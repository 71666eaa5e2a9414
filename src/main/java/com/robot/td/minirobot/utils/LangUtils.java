package com.robot.td.minirobot.utils;

import java.util.Locale;

/**
 * The language chosen in the settings, else the language of the device, as the app's number:
 * 1 CN, 2 TW, 3 US, 4 Spanish, 5 French, 6 Portuguese, 7 Italian, 8 Japanese, 9 Polish,
 * 10 German, 11 Cambodia, 12 Russia.
 */
public class LangUtils {

    /**
     * The settings key of the chosen language's number; 0 or unset follows the device.
     */
    public static final String LANGUAGE = "LANGUAGE";

    private LangUtils() {
    }

    public static int getLanguage() {
        int chosen = SpUtils.getInt(LANGUAGE);
        if (chosen != 0) {
            return chosen;
        }
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        if ("zh".equals(lang)) {
            String country = locale.getCountry();
            // Taiwan, Hong Kong or the Hant script give 2 (traditional Chinese); any other Chinese
            // gives 1.
            return "TW".equals(country) || "HK".equals(country) || "Hant".equals(locale.getScript()) ? 2 : 1;
        }
        String[] others = {"en", "es", "fr", "pt", "it", "ja", "pl", "de", "km", "ru"};
        for (int i = 0; i < others.length; i++) {
            if (others[i].equals(lang)) {
                // The list starts at English, number 3, so the numbers are index + 3: Russian at
                // index 9 is 12. Reordering the list renumbers the languages.
                return i + 3;
            }
        }
        // Other languages get the English pages.
        return 3;
    }
}
