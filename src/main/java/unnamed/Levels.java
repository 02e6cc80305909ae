package unnamed;

/**
 * The language list of the language screen (Screens.createLanguageScreen): menu ids -101..-103,
 * the label of each entry and the language code RecordStore.selectLanguage selects for it.
 */
public final class Levels {
    public static final int[] itemIds = { -101, -102, -103 };
    public static final String[] labels = { "Language 1", "Language 2", "Language 3" };
    public static final String[] languageCodes = { "l1", "l2", "l3" };
}
