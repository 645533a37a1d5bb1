/**
 * Holds the localized text for one language, read from /custom/loc/<language>/, with the language
 * taken from saved value 1. getInstance builds it lazily and reload swaps in a fresh one.
 * getString maps one flat index space onto three tables, and getStringArray returns whole tables
 * by number.
 */
public final class LocaleStrings {

	/**
	 * Built on first use.
	 */
	public static LocaleStrings getInstance() {
		if (instance == null) {
			int language = SaveData.getInstance().getValue(1);
			instance = new LocaleStrings(language);
		}
		return instance;
	}

	/**
	 * Rereads the saved language and replaces the instance. Callers already holding the old
	 * instance keep the old strings.
	 */
	public static void reload() {
		int language = SaveData.getInstance().getValue(1);
		instance = null;
		// The reference is cleared and a collection requested before the new tables load, so the
		// old tables can be collected first if nothing else holds them.
		System.gc();
		instance = new LocaleStrings(language);
	}

	private LocaleStrings() {
		this(0);
	}

	private LocaleStrings(int i) {
		String value = new StringBuffer().append("/custom/loc/").append(i).append("/").toString();
		// Each file is split on newlines and only its first table kept; options alone splits on
		// '_' and keeps every table, one for each of getStringArray's numbers 5 to 8.
		this.ingameText = ResourceTable.readTable(new StringBuffer().append(value).append("ingame").toString(), '\n', '\n')[0];
		this.guiMiscText = ResourceTable.readTable(new StringBuffer().append(value).append("gui_misc").toString(), '\n', '\n')[0];
		this.softkeyText = ResourceTable.readTable(new StringBuffer().append(value).append("gui_softkeys").toString(), '\n', '\n')[0];
		this.helpText = ResourceTable.readTable(new StringBuffer().append(value).append("help").toString(), '\n', '\n')[0];
		this.aboutText = ResourceTable.readTable(new StringBuffer().append(value).append("about").toString(), '\n', '\n')[0];
		this.mmText = ResourceTable.readTable(new StringBuffer().append(value).append("mm").toString(), '\n', '\n')[0];
		this.gmText = ResourceTable.readTable(new StringBuffer().append(value).append("gm").toString(), '\n', '\n')[0];
		this.formationText = ResourceTable.readTable(new StringBuffer().append(value).append("formations").toString(), '\n', '\n')[0];
		this.optionsText = ResourceTable.readTable(new StringBuffer().append(value).append("options").toString(), '_', '\n');
		this.tourDescText = ResourceTable.readTable(new StringBuffer().append(value).append("tourdesc").toString(), '\n', '\n')[0];
		this.tourGuiText = ResourceTable.readTable(new StringBuffer().append(value).append("tourgui").toString());
	}

	public final String getString(int i) {
		// Indices 45 and up are softkeys, 16 to 44 misc GUI text and 0 to 15 in-game text; for
		// example 47 reads softkeyText[2]. Negative indices give an empty string.
		if (i >= 45) {
			return this.softkeyText[i - 45];
		}
		if (i >= 16) {
			return this.guiMiscText[i - 16];
		}
		if (i >= 0) {
			return this.ingameText[i - 0];
		}
		return new String();
	}

	public final String[] getStringArray(int i) {
		switch (i) {
			case 0:
				return this.helpText;
			case 1:
				return this.aboutText;
			case 2:
				return this.gmText;
			case 3:
				return this.mmText;
			case 4:
				return this.formationText;
			case 5:
				return this.optionsText[0];
			case 6:
				return this.optionsText[1];
			case 7:
				return this.optionsText[2];
			case 8:
				return this.optionsText[3];
			case 9:
				return this.tourDescText;
			case 10:
				return this.tourGuiText[0];
			default:
				// Unknown numbers give an empty array rather than null.
				return new String[0];
		}
	}

	private String[] ingameText;
	private String[] guiMiscText;
	private String[] softkeyText;
	private String[] helpText;
	private String[] aboutText;
	private String[] mmText;
	private String[] gmText;
	private String[] formationText;
	private String[] tourDescText;
	private String[][] optionsText;
	private String[][] tourGuiText;
	public static LocaleStrings instance;
}
