/*
 * Holds the selectable languages for the whole process, filled once with Tamil and Telugu in that
 * order. getCurrentLanguage matches the code stored in the user profile against this list,
 * ignoring case. If nothing matches, it falls back to the first entry.
 */
package com.milavia.video.language;

import com.syvano.storage.UserProfileManager;

import java.util.ArrayList;
import java.util.List;

public final class LanguageManager {

    private static volatile LanguageManager instance = null;

    public static LanguageManager getInstance() {
        if (instance == null) {
            synchronized (LanguageManager.class) {
                if (instance == null) {
                    // Filled before it is shared, so no other thread sees an empty list.
                    LanguageManager manager = new LanguageManager();
                    manager.loadLanguages();
                    instance = manager;
                }
            }
        }
        return instance;
    }

    /**
     * getLanguages returns this list itself, not a copy, so any change a caller makes is seen by
     * every user of the manager.
     */
    List<Language> languages = new ArrayList<>(3);

    private LanguageManager() {}

    private void loadLanguages() {
        Language tamil = new Language("ta", "தமிழ்");
        Language telugu = new Language("te", "తెలుగు");

        languages.add(tamil);
        languages.add(telugu);
    }

    public List<Language> getLanguages() {
        return languages;
    }

    public Language getCurrentLanguage() {
        String code = UserProfileManager.getInstance().getLanguage();

        for (Language language : languages) {
            if (language.code.equalsIgnoreCase(code)) {
                return language;
            }
        }

        // An unmatched or null stored code, such as "en", yields Tamil.
        return languages.get(0);
    }
}
