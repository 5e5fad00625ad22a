/*
 * Keeps an enabled flag in a PrefsStore, with a default of false. The first isEnabled call copies
 * the flag from a legacy SharedPrefsStore built on the CrashReporter when the current store lacks
 * it. It then writes a marker so that later calls read only the current store.
 */
package com.velrodex.plugin.notify;

import android.annotation.SuppressLint;

@SuppressLint({"CommitPrefEdits"})
class PreferenceToggle {
    private static final boolean debugEnabled = false;
    private static final String migratedKey = Strings.decodeString("");
    static final String enabledKey = Strings.decodeString("");
    private final PrefsStore preferences;
    private final CrashReporter legacyContext;

    public static PreferenceToggle create(PrefsStore prefStore, CrashReporter notifyYouCrash) {
        return new PreferenceToggle(prefStore, notifyYouCrash);
    }

    public PreferenceToggle(PrefsStore preferencesStore, CrashReporter kit) {
        this.preferences = preferencesStore;
        this.legacyContext = kit;
    }

    void setEnabled(boolean enabled) {
        // Because the flag is written directly, a later migration finds it present and keeps this
        // value over the legacy one.
        this.preferences.commitEditor(this.preferences.edit().putBoolean(enabledKey, enabled));
    }

    boolean isEnabled() {
        if (!this.preferences.getPreferences().contains(migratedKey)) {
            PrefsStore legacyPrefs = new SharedPrefsStore(this.legacyContext);

            // Copying needs the key to be missing here and present in the legacy store, and the
            // legacy store is checked only when it is missing here.
            boolean shouldMigrateLegacy = !this.preferences.getPreferences().contains(enabledKey);
            if (shouldMigrateLegacy) {
                shouldMigrateLegacy = legacyPrefs.getPreferences().contains(enabledKey);
            }

            if (shouldMigrateLegacy) {
                boolean isEnabled = legacyPrefs.getPreferences().getBoolean(enabledKey, false);
                this.preferences.commitEditor(this.preferences.edit().putBoolean(enabledKey, isEnabled));
            }
            // The marker is written even when nothing was copied, so migration is attempted only
            // once.
            this.preferences.commitEditor(this.preferences.edit().putBoolean(migratedKey, true));
        }
        return this.preferences.getPreferences().getBoolean(enabledKey, false);
    }
}
