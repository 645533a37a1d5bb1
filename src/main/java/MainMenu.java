/*
 * Drives the game's menu screen. It loads localized strings into a table of ListItem rows keyed by
 * menu id, then shows a row or a panel through showMenu and hands off to other screens through
 * Navigator. Selections reach itemSelected, which handles the help, about, language and formation
 * picks before passing on to handleSelection. Back presses reach handleBack, and both route by the
 * item's action and parent ids and by its text compared with localized labels. The match Cell, the
 * inTournament and inGame flags and the step counter are shared by these methods and decide where
 * each selection or back press leads. The language and mute settings persist in a two-byte record.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class MainMenu extends BaseScreen {

   // Menu items, indexed by menu id
   private ListItem[][] menus = null;

   /**
    * team is the player's team index and opponent the opponent's, both indexes into teamNames.
    */
   private Cell match = new Cell();

   /**
    * Id of the menu last built by showMenu. It stays -1 until the first paint, which uses that
    * value as its cue to show the main menu. Several handlers return early, or pick their back
    * target, from this value.
    */
   private int currentMenu = -1;

   private LocaleStrings strings;

   private Resources resources;

   /**
    * Tracks whether showMenu has started the theme. Each place that stops sound clears it, so the
    * next showMenu starts the theme again.
    */
   public boolean musicPlaying = false;

   private String[] mainItems;

   /**
    * loadLanguage replaces this with string array 2 and then overwrites its fifth entry, so that
    * array needs at least five entries. The five entries fill the pause row, menu 9.
    */
   private String[] pauseItems = new String[5];

   private String[] helpText;

   private String[] aboutText;

   private String[] formationNames;

   private String[] infoText;

   private String[] teamNames;

   private String[] soundItems;

   private String[] languageItems;

   private String[] difficultyItems;

   private String[] durationItems;

   /**
    * Filled by loadLanguage from strings 16 to 44, so labels[k] is string 16 + k. For example,
    * labels[6] is string 22 and labels[28] is string 44.
    */
   private String[] labels;

   private String selectLabel;

   private String backLabel;

   private String exitLabel;

   private String nextLabel;

   private String continueLabel;

   private String teamTitle;

   private String opponentTitle;

   private String formationTitle;

   private String matchTitle;

   private String optionsTitle;

   /**
    * Maps a row of language menu 6 to an index into LOCALES. Rows 0 to 5 map to 0 to 5.
    */
   private int[] languageIndexes;

   /**
    * Only the first six codes have rows in menu 6. The later ones are reached only through the
    * device locale or the saved record.
    */
   private static final String[] LOCALES = new String[]{"en", "it", "es", "de", "fr", "ru", "ar", "tr", "fa", "ur", "nl", "pt", "bg", "hu", "hi"};

   /**
    * Index into LOCALES. It comes from the saved record, else from the device locale, else it is
    * 0. saveSettings stores it as one byte.
    */
   private int language = -1;

   /**
    * Tournament step read by handleSelection and handleBack. It is 1 after the tournament is
    * chosen, 2 after the next label, 3 before the formation pick, 5 after that pick and 4 while
    * standings are shown.
    */
   private int step = 1;

   /**
    * Set when a tournament starts and cleared on quit, on exit and when the tournament ends.
    * Together with step, it steers handleSelection and handleBack.
    */
   public boolean inTournament = false;

   /**
    * Set by the first formation pick of a match. While it is set, a formation pick stores the
    * formation and resumes instead of starting a match, and Back resumes play.
    */
   public boolean inGame = false;

   /**
    * Stays false while the constructor runs loadLanguage, so that call builds the menus without
    * showing any.
    */
   public boolean initialized = false;

   private ScrollableTextArea helpPanel;

   private ScrollableTextArea aboutPanel;

   private ScrollableTextArea infoPanel;

   private FixturePanel fixturePanel;

   private GroupTableScreen standingsPanel;

   private SoundPanel soundPanel;

   /**
    * Row of formation menu 3 last chosen. itemSelected sets it before handleSelection reaches
    * showMenu(20), which passes it on.
    */
   private int selectedFormation;

   /**
    * Settings load first, so the language and mute state come from the record when one exists.
    * Otherwise the first two letters of the device locale pick the language: "it-IT" gives "it"
    * and index 1, while an unlisted code or a locale shorter than two characters gives -1 and
    * falls back to 0. loadLanguage must run before the panels are built, because they take
    * helpText, aboutText and infoText. No menu is shown here; paint does that.
    */
   public MainMenu(boolean fullScreen, Display display) {
      super(fullScreen, display);
      super.queueKeys = false;
      super.startRepaintTimer(100);
      String locale = System.getProperty("microedition.locale");
      if(!this.loadSettings()) {
         this.language = indexOfLocale(locale != null && locale.length() >= 2 ? locale.substring(0, 2) : null);
         if(this.language == -1) {
            this.language = 0;
         }
      }

      this.loadLanguage(this.language);
      this.setBackground(null, 10212831);
      this.menuBar.setBounds(0, DrawUtil.getLineHeight() + 2, this.getWidth(), this.getHeight() - DrawUtil.getLineHeight() * 2);
      ScrollList.setColors(0, 170, 16777215, 0, 0, 0, 16777215, 16777215, 0, 16777215, 0);
      this.menuBar.selectedIndex = -1;
      DrawUtil.setSoftKeyCodes(-22, -21, -20, KEY_POUND, KEY_STAR);
      this.helpPanel = new ScrollableTextArea(this.helpText, 2, DrawUtil.getLineHeight() + 2, this.getWidth() - 16, this.getHeight() - DrawUtil.getLineHeight() * 2 - 4, Font.getDefaultFont(), this, 0);
      this.addAnimation(this.helpPanel);
      this.aboutPanel = new ScrollableTextArea(this.aboutText, 2, DrawUtil.getLineHeight() + 2, this.getWidth() - 16, this.getHeight() - DrawUtil.getLineHeight() * 2 - 4, Font.getDefaultFont(), this, 0);
      this.addAnimation(this.aboutPanel);
      this.infoPanel = new ScrollableTextArea(this.infoText, 2, DrawUtil.getLineHeight() + 2, this.getWidth() - 16, this.getHeight() - DrawUtil.getLineHeight() * 2 - 4, Font.getDefaultFont(), this, 0);
      this.addAnimation(this.infoPanel);
      this.fixturePanel = new FixturePanel(2, DrawUtil.getLineHeight() + 2, this.getWidth() - 16, this.getHeight() - DrawUtil.getLineHeight() * 2 - 4, Font.getDefaultFont(), this, 0);
      this.addAnimation(this.fixturePanel);
      this.standingsPanel = new GroupTableScreen(2, DrawUtil.getLineHeight() + 2, this.getWidth() - 16, this.getHeight() - DrawUtil.getLineHeight() * 2 - 4, Font.getDefaultFont(), this, 0);
      this.addAnimation(this.standingsPanel);
      this.soundPanel = new SoundPanel(2, DrawUtil.getLineHeight() + 2, this.getWidth() - 4, this.getHeight() - DrawUtil.getLineHeight() * 2 - 4, Font.getDefaultFont(), this, 0);
      this.addAnimation(this.soundPanel);
      this.initialized = true;
   }

   /**
    * Linear search of LOCALES by exact, case-sensitive match. Null or an unknown code returns -1.
    */
   private static int indexOfLocale(String code) {
      for(int i = 0; i < LOCALES.length; ++i) {
         if(LOCALES[i].equals(code)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Stores the language as setting 1 and reloads the shared string and resource singletons. It
    * then rereads every label and rebuilds the whole menus table, so each row takes the new
    * language. The language items are a localized label followed by six fixed names. The label
    * becomes the options entry that opens menu 6, and the names fill menu 6.
    */
   private void loadLanguage(int languageIndex) {
      SaveData.getInstance().setValue(1, languageIndex);
      LocaleStrings.reload();
      this.strings = LocaleStrings.instance;
      Resources.reset();
      this.resources = Resources.instance;
      SaveData.getInstance();
      this.mainItems = this.strings.getStringArray(3);
      this.pauseItems = this.strings.getStringArray(2);
      this.pauseItems[4] = new String("Exit");
      this.helpText = this.strings.getStringArray(0);
      this.aboutText = this.strings.getStringArray(1);
      this.formationNames = this.strings.getStringArray(4);
      this.infoText = this.strings.getStringArray(9);
      this.selectLabel = this.strings.getString(50);
      this.backLabel = this.strings.getString(46);
      this.exitLabel = this.strings.getString(47);
      this.nextLabel = this.strings.getString(45);
      this.continueLabel = this.strings.getString(51);
      this.teamTitle = this.strings.getString(18);
      this.opponentTitle = this.strings.getString(19);
      this.formationTitle = this.strings.getString(20);
      this.matchTitle = this.strings.getString(17);
      this.optionsTitle = this.strings.getString(24);
      this.teamNames = this.resources.names;
      this.soundItems = this.strings.getStringArray(5);
      this.languageItems = new String[]{this.strings.getStringArray(6)[0], "English", "Italian", "Spanish", "German", "French", "Russian"};
      this.languageIndexes = new int[]{0, 1, 2, 3, 4, 5};
      this.difficultyItems = this.strings.getStringArray(7);
      this.durationItems = this.strings.getStringArray(8);
      this.labels = new String[29];

      // labels[k] reads string 16 + k for k from 0 to 28.
      for(int i = 0; i < this.labels.length; ++i) {
         this.labels[i] = this.strings.getString(16 + i);
      }

      // Row n holds the items of menu id n, ids 0 to 9. Each item's action is the menu id opened
      // on select, and its parent is the menu that Back returns to. Difficulty and duration rows
      // start at element 1, so those arrays need 5 and 4 entries. teamNames needs 32 entries,
      // formationNames 7 and mainItems 6.
      this.menus = new ListItem[][]{{createItem(this.mainItems[0], "friendly.png", 1, 0), createItem(this.mainItems[1], "tournament.png", 11, 0), createItem(this.mainItems[2], "options.png", 4, 0), createItem(this.mainItems[3], "help.png", 10, 0), createItem(this.mainItems[4], "about.png", 17, 0), createItem(this.mainItems[5], "exit.png", 23, 0)}, {createItem(this.teamNames[0], "f1.png", 2, 0), createItem(this.teamNames[1], "f2.png", 2, 0), createItem(this.teamNames[2], "f3.png", 2, 0), createItem(this.teamNames[3], "f4.png", 2, 0), createItem(this.teamNames[4], "f5.png", 2, 0), createItem(this.teamNames[5], "f6.png", 2, 0), createItem(this.teamNames[6], "f7.png", 2, 0), createItem(this.teamNames[7], "f8.png", 2, 0), createItem(this.teamNames[8], "f9.png", 2, 0), createItem(this.teamNames[9], "f10.png", 2, 0), createItem(this.teamNames[10], "f11.png", 2, 0), createItem(this.teamNames[11], "f12.png", 2, 0), createItem(this.teamNames[12], "f13.png", 2, 0), createItem(this.teamNames[13], "f14.png", 2, 0), createItem(this.teamNames[14], "f15.png", 2, 0), createItem(this.teamNames[15], "f16.png", 2, 0), createItem(this.teamNames[16], "f17.png", 2, 0), createItem(this.teamNames[17], "f18.png", 2, 0), createItem(this.teamNames[18], "f19.png", 2, 0), createItem(this.teamNames[19], "f20.png", 2, 0), createItem(this.teamNames[20], "f21.png", 2, 0), createItem(this.teamNames[21], "f22.png", 2, 0), createItem(this.teamNames[22], "f23.png", 2, 0), createItem(this.teamNames[23], "f24.png", 2, 0), createItem(this.teamNames[24], "f25.png", 2, 0), createItem(this.teamNames[25], "f26.png", 2, 0), createItem(this.teamNames[26], "f27.png", 2, 0), createItem(this.teamNames[27], "f28.png", 2, 0), createItem(this.teamNames[28], "f29.png", 2, 0), createItem(this.teamNames[29], "f30.png", 2, 0), createItem(this.teamNames[30], "f31.png", 2, 0), createItem(this.teamNames[31], "f32.png", 2, 0)}, {createItem(this.teamNames[0], "f1.png", 3, 1), createItem(this.teamNames[1], "f2.png", 3, 1), createItem(this.teamNames[2], "f3.png", 3, 1), createItem(this.teamNames[3], "f4.png", 3, 1), createItem(this.teamNames[4], "f5.png", 3, 1), createItem(this.teamNames[5], "f6.png", 3, 1), createItem(this.teamNames[6], "f7.png", 3, 1), createItem(this.teamNames[7], "f8.png", 3, 1), createItem(this.teamNames[8], "f9.png", 3, 1), createItem(this.teamNames[9], "f10.png", 3, 1), createItem(this.teamNames[10], "f11.png", 3, 1), createItem(this.teamNames[11], "f12.png", 3, 1), createItem(this.teamNames[12], "f13.png", 3, 1), createItem(this.teamNames[13], "f14.png", 3, 1), createItem(this.teamNames[14], "f15.png", 3, 1), createItem(this.teamNames[15], "f16.png", 3, 1), createItem(this.teamNames[16], "f17.png", 3, 1), createItem(this.teamNames[17], "f18.png", 3, 1), createItem(this.teamNames[18], "f19.png", 3, 1), createItem(this.teamNames[19], "f20.png", 3, 1), createItem(this.teamNames[20], "f21.png", 3, 1), createItem(this.teamNames[21], "f22.png", 3, 1), createItem(this.teamNames[22], "f23.png", 3, 1), createItem(this.teamNames[23], "f24.png", 3, 1), createItem(this.teamNames[24], "f25.png", 3, 1), createItem(this.teamNames[25], "f26.png", 3, 1), createItem(this.teamNames[26], "f27.png", 3, 1), createItem(this.teamNames[27], "f28.png", 3, 1), createItem(this.teamNames[28], "f29.png", 3, 1), createItem(this.teamNames[29], "f30.png", 3, 1), createItem(this.teamNames[30], "f31.png", 3, 1), createItem(this.teamNames[31], "f32.png", 3, 1)}, {createItem(this.formationNames[0], "group_24.png", 20, 2), createItem(this.formationNames[1], "group_24.png", 20, 2), createItem(this.formationNames[2], "group_24.png", 20, 2), createItem(this.formationNames[3], "group_24.png", 20, 2), createItem(this.formationNames[4], "group_24.png", 20, 2), createItem(this.formationNames[5], "group_24.png", 20, 2), createItem(this.formationNames[6], "group_24.png", 20, 2)}, {createItem(this.soundItems[0], null, 5, 0), createItem(this.languageItems[0], null, 6, 0)}, {createItem(this.soundItems[1], null, 5, 4), createItem(this.soundItems[2], null, 5, 4)}, {createItem(this.languageItems[1], null, 6, 4), createItem(this.languageItems[2], null, 6, 4), createItem(this.languageItems[3], null, 6, 4), createItem(this.languageItems[4], null, 6, 4), createItem(this.languageItems[5], null, 6, 4), createItem(this.languageItems[6], null, 6, 4)}, {createItem(this.difficultyItems[1], null, 7, 4), createItem(this.difficultyItems[2], null, 7, 4), createItem(this.difficultyItems[3], null, 7, 4), createItem(this.difficultyItems[4], null, 7, 4)}, {createItem(this.durationItems[1], null, 8, 4), createItem(this.durationItems[2], null, 8, 4), createItem(this.durationItems[3], null, 8, 4)}, {createItem(this.pauseItems[0], null, 21, 20), createItem(this.pauseItems[1], null, 3, 20), createItem(this.pauseItems[2], null, 4, 20), createItem(this.pauseItems[3], null, 20, 20), createItem(this.pauseItems[4], null, 18, 20)}};
      // After a language change, this builds menu 4 and then menu 6. That leaves the language list
      // on screen with currentMenu 6, and the items' parent 4 leads Back to options.
      if(this.initialized) {
         this.showMenu(4);
         this.showMenu(6);
      }

   }

   /**
    * The main menu waits for the first paint. Raising currentMenu to 0 before calling showMenu
    * keeps later paints from rebuilding it.
    */
   public void paint(Graphics graphics) {
      super.paint(graphics);
      if(this.currentMenu == -1) {
         ++this.currentMenu;
         this.showMenu(0);
      }

   }

   // Record layout: [0] language index, [1] 0 when muted, 1 otherwise
   public void saveSettings() {
      // Writes the language and mute flag to record 1 of the FootballSettings store, creating the
      // store if needed. An empty store gets the record through addRecord, and MIDP assigns id 1
      // to the first record, so later calls can overwrite it with setRecord(1). Any error is
      // printed and nothing is written.
      byte[] data = new byte[2];
      data[0] = (byte)this.language;
      if(SoundManager.getInstance().muted) {
         data[1] = 0;
      } else {
         data[1] = 1;
      }

      try {
         RecordStore store = RecordStore.openRecordStore("FootballSettings", true);
         if(store.getNumRecords() == 0) {
            store.addRecord(data, 0, 2);
         } else {
            store.setRecord(1, data, 0, 2);
         }
         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Returns false when the store cannot be opened without creating it, or when record 1 cannot be
    * read. The constructor then falls back to the device locale. On success, byte 1 sets the mute
    * flag (0 means muted) and byte 0 sets the language.
    */
   private boolean loadSettings() {
      try {
         RecordStore store = RecordStore.openRecordStore("FootballSettings", false);
         byte[] record = store.getRecord(1);
         byte savedLanguage = record[0];
         store.closeRecordStore();
         if(record[1] == 0) {
            SoundManager.getInstance().muted = true;
         } else {
            SoundManager.getInstance().muted = false;
         }

         this.language = savedLanguage;
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Builds the screen for a menu id. Ids 0 to 9 are rows of menus; 10, 12, 15, 17, 22 and 24 show
    * a panel; 11, 18, 20, 21 and 23 navigate elsewhere. Any other id reaches the default branch
    * and indexes menus out of range, so callers must pass only these ids. The theme starts for any
    * menu shown while music is stopped, unless that id's own branch stops it again.
    */
   public void showMenu(int menu) {
      if(!this.musicPlaying) {
         SoundManager.getInstance().playTheme();
         this.musicPlaying = true;
      }

      // Quit to the main menu. It clears both flags, saves the settings and navigates, then
      // continues with menu 0, so the main row is rebuilt here too.
      if(menu == 18) {
         this.inTournament = false;
         this.inGame = false;
         menu = 0;
         this.saveSettings();
         Navigator.instance.showScreen(18, 0);
      }

      // Exit. Sound stops and the settings are saved before navigating, and the method returns
      // before the controls are cleared.
      if(menu == 23) {
         SoundManager.getInstance().stopAll();
         this.musicPlaying = false;
         this.saveSettings();
         Navigator.instance.showScreen(17, 0);
         return;
      } else if(menu == 20) {
         if(this.musicPlaying) {
            SoundManager.getInstance().stopAll();
            this.musicPlaying = false;
         }

         // The first formation pick navigates with the formation index and marks the game as started.
         // Later picks store the formation as setting 4 and resume.
         if(!this.inGame) {
            // Draws stand in a friendly and in the group stage, as Navigator sets them (screens 6, 12).
            this.match.drawsStand = !this.inTournament || GameState.isDrawAllowed();
            Navigator.instance.match = this.match;
            Navigator.instance.showScreen(8, this.selectedFormation);
            this.inGame = true;
         } else {
            SaveData settings = SaveData.getInstance();
            settings.setValue(4, this.selectedFormation);
            settings.save();
            Navigator.instance.match = this.match;
            Navigator.instance.showScreen(3, 0);
         }
      } else if(menu == 21) {
         if(this.musicPlaying) {
            SoundManager.getInstance().stopAll();
            this.musicPlaying = false;
         }

         Navigator.instance.match = this.match;
         Navigator.instance.showScreen(3, 0);
      }

      // Every id that gets this far drops the previous panel and items before the new ones are
      // added.
      this.clearControls();
      this.menuBar.reset();
      this.menuBar.mode = 1;
      // Menu 20 leaves the bar empty and keeps the previous currentMenu.
      if(menu == 20) {
         return;
      }

      if(menu == 2) {
         // The opponent list leaves out the team already chosen
         for(int i = 0; i < this.menus[menu].length; ++i) {
            // match.team is the team picked in menu 1. Row i of menu 2 is team i, so
            // skipping i == team removes that team.
            if(i != this.match.team) {
               this.menuBar.addItem(this.menus[menu][i]);
            }
         }
      } else if(menu == 1) {
         for(int i = 0; i < this.menus[menu].length; ++i) {
            this.menuBar.addItem(this.menus[menu][i]);
         }
      } else if(menu == 10) {
         this.addControl(this.helpPanel);
      } else if(menu == 17) {
         this.addControl(this.aboutPanel);
      } else if(menu == 11) {
         // The tournament intro only sets soft keys and navigates; it adds no items or panels.
         this.menuBar.setSoftKeys("", this.backLabel, "", this.nextLabel);
         Navigator.instance.showScreen(14, 1);
      } else if(menu == 12) {
         this.addControl(this.infoPanel);
      } else if(menu == 22) {
         this.fixturePanel.load();
         this.addControl(this.fixturePanel);
      } else if(menu == 15) {
         // Standings set step 4, so the next selection in handleSelection moves on to the
         // fixtures.
         this.step = 4;
         this.standingsPanel.update();
         this.addControl(this.standingsPanel);
      } else if(menu == 24) {
         this.addControl(this.soundPanel);
      } else if(menu != 21) {
         // Any id reaching this branch must be 0 to 9, the rows of menus.
         for(int i = 0; i < this.menus[menu].length; ++i) {
            this.menuBar.addItem(this.menus[menu][i]);
         }
      }

      // Each setSoftKeys call here passes the title first, then the back or exit label, then an
      // empty third argument, then the select, next or continue label.
      if(menu == 0) {
         this.menuBar.setSoftKeys("Football", this.exitLabel, "", this.selectLabel);
      } else if(menu == 1) {
         if(this.inTournament) {
            this.menuBar.setSoftKeys(this.teamTitle, this.backLabel, "", this.selectLabel);
         } else {
            this.menuBar.setSoftKeys(this.teamTitle, this.backLabel, "", this.selectLabel);
         }
      } else if(menu == 2) {
         this.menuBar.setSoftKeys(this.opponentTitle, this.backLabel, "", this.selectLabel);
      } else if(menu == 3) {
         // Inside a tournament, before a match starts, the formation menu shows no back label.
         if(this.inTournament && !this.inGame) {
            this.menuBar.setSoftKeys(this.formationTitle, "", "", this.selectLabel);
         } else {
            this.menuBar.setSoftKeys(this.formationTitle, this.backLabel, "", this.selectLabel);
         }
      } else if(menu == 9) {
         this.menuBar.setSoftKeys(this.matchTitle, "", "", this.selectLabel);
      } else if(menu == 4) {
         this.menuBar.setSoftKeys(this.optionsTitle, this.backLabel, "", this.selectLabel);
      } else if(menu == 10) {
         this.menuBar.setSoftKeys(this.labels[6], this.backLabel, "", "");
      } else if(menu == 17) {
         this.menuBar.setSoftKeys(this.labels[7], this.backLabel, "", "");
      } else if(menu == 22) {
         int group = Navigator.instance.tournament.shownGroup;
         if(this.inTournament && GameState.isGroupStage()) {
            // The group letter is the char 65 + group, so group 0 gives 'A' and group 3 gives 'D'.
            this.menuBar.setSoftKeys(new StringBuffer().append(this.labels[21]).append(" ").append((char)(65 + group)).toString(), "", "", this.continueLabel);
         } else if(this.inTournament && GameState.isKnockoutStage()) {
            String title = null;
            // Outside the four knockout stages, the title stays null.
            switch(GameState.stage) {
            case GameState.ROUND_OF_16:
               title = this.labels[25];
               break;
            case GameState.QUARTER_FINAL:
               title = this.labels[26];
               break;
            case GameState.SEMI_FINAL:
               title = this.labels[27];
               break;
            case GameState.FINAL:
               title = this.labels[28];
               break;
            default:
               break;
            }

            this.menuBar.setSoftKeys(title, "", "", this.continueLabel);
         }

         // Once the tournament is over, only the next label is shown, replacing any title set
         // above.
         if(GameState.isTournamentOver()) {
            this.menuBar.setSoftKeys("", "", "", this.nextLabel);
         }

         // opponent becomes the opponent of the player's team in the current session.
         this.match.opponent = Navigator.instance.tournament.getOpponent(this.match.team);
      } else if(menu == 15) {
         int group = Navigator.instance.tournament.shownGroup;
         // Unlike menu 22, this branch does not check inTournament, so every stage outside the
         // group stage picks its title by stage.
         if(this.inTournament && GameState.isGroupStage()) {
            this.menuBar.setSoftKeys(new StringBuffer().append(this.labels[21]).append(" ").append((char)(65 + group)).toString(), "", "", this.continueLabel);
         } else {
            String title = null;
            switch(GameState.stage) {
            case GameState.ROUND_OF_16:
               title = this.labels[25];
               break;
            case GameState.QUARTER_FINAL:
               title = this.labels[26];
               break;
            case GameState.SEMI_FINAL:
               title = this.labels[27];
               break;
            case GameState.FINAL:
               title = this.labels[28];
               break;
            default:
               break;
            }

            this.menuBar.setSoftKeys(title, "", "", this.continueLabel);
         }

         if(GameState.isTournamentOver()) {
            this.menuBar.setSoftKeys("", "", "", this.nextLabel);
         }
      } else if(menu == 24) {
         this.menuBar.setSoftKeys(this.soundItems[0], this.nextLabel, "", "");
      }

      this.currentMenu = menu;
   }

   /**
    * Every item is built enabled. Its action is the target menu id and its parent is the id that
    * Back returns to. The image name is null for the options, sound, language, difficulty,
    * duration and pause rows.
    */
   private static ListItem createItem(String text, String image, int action, int parent) {
      return new ListItem(text, DrawUtil.loadImage(image), true, action, parent, 0, 0);
   }

   public void handleKey(int index, int action) {}

   /**
    * Returns the first index whose name equals the text, or -1 when none matches. Teams are found
    * by name because menu 2 leaves out one team, so row indexes after that team are shifted. With
    * team 4 chosen, opponent row 4 is team 5.
    */
   private int indexOfTeam(String name) {
      for(int i = 0; i < this.teamNames.length; ++i) {
         if(this.teamNames[i].equals(name)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Help and about are matched first, by their localized label at row 3. A language pick reloads
    * all strings, which also shows the options menus again. It then pushes the new text into the
    * three text panels, which keep their own line arrays. Calls with a negative index are not
    * forwarded.
    */
   public void itemSelected(int index, String text, int action, int parent) {
      if(index == 3 && text.equals(this.labels[6])) {
         this.currentMenu = 10;
         this.showMenu(10);
         return;
      }

      if(index == 3 && text.equals(this.labels[7])) {
         this.currentMenu = 17;
         this.showMenu(17);
         return;
      }

      if(action == 6 && parent == 4) {
         // The row index maps through languageIndexes, so row 1 selects index 1, "it" in LOCALES.
         this.language = this.languageIndexes[index];
         this.loadLanguage(this.language);
         this.helpPanel.setLines(this.helpText);
         this.aboutPanel.setLines(this.aboutText);
         this.infoPanel.setLines(this.infoText);
      }

      // This records the formation row before the selection is handled, so menu 20 can use it.
      if(action == 20 && parent == 2) {
         this.selectedFormation = index;
      }

      if(index > -1) {
         this.handleSelection(index, text, action, parent);
      }

   }

   /**
    * Checks run in a fixed order and the first match wins. A finished tournament goes back to the
    * main menu and clears its saved state, whatever was selected. Menus 17 and 24 ignore
    * selections. Team picks are recorded before the tournament step checks. If nothing else
    * matches, the item's action names the menu to show.
    */
   public void handleSelection(int index, String text, int action, int parent) {
      if(this.inTournament && (GameState.stage == GameState.CUP_WON || GameState.isTournamentOver())) {
         this.showMenu(0);
         GameState.clearSavedState();
         this.inTournament = false;
         GameState.stage = 0;
         Navigator.instance.tournament = null;
         this.inGame = false;
         return;
      }

      if(this.currentMenu == 17) {
         return;
      }

      if(this.currentMenu == 24) {
         return;
      }

      // Menu 1 items carry action 2 and parent 0, and menu 2 items carry action 3 and parent 1.
      // These pairs show which list the pick came from.
      if(action == 2 && parent == 0) {
         this.match.team = this.indexOfTeam(text);
      } else if(action == 3 && parent == 1) {
         this.match.opponent = this.indexOfTeam(text);
      }

      // labels[5] is string 21. Chosen from the main menu, it starts a tournament at step 1.
      if(text.equalsIgnoreCase(this.labels[5]) && parent == 0) {
         this.inTournament = true;
         this.step = 1;
         this.showMenu(11);
         return;
      }

      // A call with index, action and parent all -1 and the next label moves the tournament to
      // step 2.
      if(index == -1 && action == -1 && parent == -1 && text.equalsIgnoreCase(this.strings.getString(45))) {
         this.inTournament = true;
         this.step = 2;
         Navigator.instance.showScreen(15, 0);
         return;
      }

      if(index == 3 && text.equals(this.labels[6])) {
         this.currentMenu = 10;
         this.showMenu(10);
         return;
      }

      System.gc();
      // Step 2 opens screen 11 with the player's team, step 3 shows formations and moves to step
      // 5, and step 4 returns to the fixtures. Step 5 matches none of these, so a formation pick
      // falls through to showMenu(20). For example, continuing from fixtures at step 3 shows
      // formations; the pick then starts the match at the bottom.
      if(this.inTournament && this.step == 2) {
         this.step = 3;
         Navigator.instance.showScreen(11, this.match.team);
         return;
      }

      if(this.inTournament && this.step == 3) {
         this.step = 5;
         this.showMenu(3);
         return;
      }

      if(this.inTournament && this.step == 4) {
         this.step = 3;
         this.inGame = false;
         this.showMenu(22);
         return;
      }

      if(this.inTournament && this.step == 16) {
         this.step = 3;
         this.showMenu(22);
         return;
      }

      // Sound rows: row 0 unmutes and restarts the theme, and row 1 mutes and stops all sound.
      // Either way, the sound panel, menu 24, follows.
      if(action == 5 && parent == 4) {
         if(index == 0) {
            SoundManager.getInstance().muted = false;
            this.musicPlaying = true;
            SoundManager.getInstance().playTheme();
         } else if(index == 1) {
            SoundManager.getInstance().muted = true;
            SoundManager.getInstance().stopAll();
            this.musicPlaying = false;
         }

         this.showMenu(24);
         return;
      }

      // Selections inside help are ignored.
      if(this.currentMenu == 10) {
         return;
      }

      this.showMenu(action);
   }

   /**
    * The exit from the main menu does not return, so the checks below still run afterwards. During
    * a tournament or a game, the exit label with all -1 arguments abandons it. In a game, Back
    * maps the shown menu to its pause or options parent. Otherwise step 1 leaves the tournament
    * and step 2 returns to the intro. Outside both, Back from options, help or about goes to the
    * main menu, and any other menu goes to the item's parent.
    */
   public void handleBack(int index, String text, int action, int parent) {
      // An item with parent 0 whose text is a main-menu entry means the main menu was showing, so
      // the application leaves through screen 17 after saving.
      if((text.equals(this.mainItems[0]) || text.equals(this.mainItems[1]) || text.equals(this.mainItems[2]) || text.equals(this.mainItems[3]) || text.equals(this.mainItems[4]) || text.equals(this.mainItems[5])) && parent == 0) {
         SoundManager.getInstance().stopAll();
         this.musicPlaying = false;
         this.saveSettings();
         Navigator.instance.showScreen(17, 0);
      }

      if(text.equals(this.strings.getString(45)) && action == -1 && parent == -1) {
         this.showMenu(4);
         return;
      }

      if(this.inTournament | this.inGame) {
         if(text.equals(this.strings.getString(47)) && index == -1 && action == -1 && parent == -1) {
            this.inTournament = false;
            this.inGame = false;
            Navigator.instance.showScreen(12, 0);
         }

         // Formation, options and help return to pause menu 9, and sound and language return to
         // options 4. Other menus stay as they are.
         if(this.inGame) {
            switch(this.currentMenu) {
            case 3:
               this.showMenu(9);
               break;
            case 4:
               this.showMenu(9);
               break;
            case 5:
               this.showMenu(4);
               break;
            case 6:
               this.showMenu(4);
               break;
            case 10:
               this.showMenu(9);
               break;
            default:
               break;
            }

            return;
         }

         switch(this.step) {
         case 1:
            this.inTournament = false;
            this.showMenu(0);
            break;
         case 2:
            this.step = 1;
            this.showMenu(11);
            break;
         default:
            break;
         }

         return;
      }

      // In a game, Back resumes the match. Otherwise options, help and about lead to the main
      // menu, and any other menu leads to its item's parent: from opponent list 2, that is team
      // list 1.
      if(text.equals(this.strings.getString(46))) {
         if(this.inGame) {
            this.showMenu(21);
            return;
         }

         switch(this.currentMenu) {
         case 4:
            this.showMenu(0);
            return;
         case 10:
            this.showMenu(0);
            return;
         case 17:
            this.showMenu(0);
            return;
         default:
            this.showMenu(parent);
            return;
         }
      }

      if(this.inGame) {
         this.showMenu(21);
         return;
      }

      switch(this.currentMenu) {
      case 4:
         this.showMenu(0);
         return;
      case 10:
         this.showMenu(0);
         return;
      case 17:
         this.showMenu(0);
         return;
      default:
         this.showMenu(parent);
         return;
      }
   }

   /**
    * Applies the constructor's layout to the list bar at the new height. The top edge sits one
    * line height plus 2 pixels down, and two line heights come off the height.
    */
   public void sizeChanged(int width, int height) {
      this.menuBar.setBounds(0, DrawUtil.getLineHeight() + 2, this.getWidth(), height - DrawUtil.getLineHeight() * 2);
   }

   public boolean updateState() {
      return true;
   }

   public boolean isBlocked() {
      return false;
   }

}
