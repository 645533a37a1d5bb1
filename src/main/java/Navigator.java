/*
 * Drives screen flow as a state machine. showScreen takes the screen that produced a choice plus
 * the chosen menu id, applies that choice to the match, the tournament session or the saved
 * settings, and calls createScreen to build or reuse the next screen, which records its id in
 * screenId. commandAction turns a command on the current screen into such a call, reading the
 * choice from whichever of formScreen, menuForm or infoForm that screen set. Menu id 99 means
 * Back, and returnMenu records whether Back leads to screen 2 or screen 3.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class Navigator implements CommandListener
{
    /**
     * Screen id that Back rebuilds, 2 or 3; it is 0 only before the first transition ends or after
     * commandAction clears it.
     */
    public int returnMenu = 0;
    private int screenId;
    /**
     * Set for the length of showScreen, so a call made while a transition is under way returns at
     * once and does nothing.
     */
    private boolean transitioning = false;

    /**
     * Settings for the match being prepared: the player's team, the opponent and whether draws
     * stand.
     */
    public Cell match = new Cell();
    private BaseScreen currentScreen;

    /**
     * Built once here and reused for both screen 1 and screen 16, so the constructor's first
     * transition can rely on it existing.
     */
    private SplashScreen matchScreen = new SplashScreen(this);
    /**
     * Set by screen 11, then cleared by choices 0 and 1 on screen 12 and by screen 18.
     */
    public GameState tournament = null;

    public MainMenu mainMenu = null;
    /**
     * At most one of these three is set, by createScreen for the screen it builds; showScreen
     * clears all three first, so commandAction only sees the form of the screen now shown.
     */
    private ImageMenu formScreen;
    private TextScreen menuForm;
    private TextScreen infoForm;

    /**
     * Static so other classes can reach them; BaseScreen's default constructor reads display, so
     * it must be set before such a screen is built.
     */
    public static Display display;
    public static MIDlet midlet;
    public static Navigator instance;

    public final void commandAction(Command c, Displayable s)
    {
    SaveData saveData;

        // Back commands are created with priority 99, so the priority alone marks them and the
        // current screen id is passed on with menu id 99.
        if (c.getPriority() == 99)
        {
            showScreen(this.screenId, 99);
            return;
        }
        saveData = SaveData.getInstance();
        // The option screens save their list choices to slots 0 and 1 (plus 2 and 3 on screen 9).
        // Strings and resources are reloaded so the new choices apply before the return menu is
        // rebuilt.
        if(this.screenId == 9 || this.screenId == 10)
        {
            TextScreen form = this.menuForm;
            saveData.setValue(0, ((SelectableTextList)form.getItem(0)).chosenIndex);
            saveData.setValue(1, ((SelectableTextList)form.getItem(1)).chosenIndex);
            LocaleStrings.reload();
            Resources.reset();
            if(this.screenId == 9)
            {
                saveData.setValue(2, ((SelectableTextList)form.getItem(2)).chosenIndex);
                saveData.setValue(3, ((SelectableTextList)form.getItem(3)).chosenIndex);
            }
            showScreen(this.screenId, 99);
            return;
        }
        // The image menus on screens 7 and 14 report their highlighted row as the choice.
        if(this.formScreen != null)
        {
            int i = this.formScreen.selectedIndex;
            showScreen(this.screenId, i);
            return;
        }
        // Only screen 8 reaches this with a menu form, because screens 9 and 10 returned above;
        // its list's chosen index becomes the menu id.
        if(this.menuForm != null)
        {
            if(this.screenId == 8)
            {
                int j = ((SelectableTextList)this.menuForm.getItem(0)).chosenIndex;
                showScreen(this.screenId, j);
                return;
            }
        } else
        if(this.infoForm != null)
        {
            // Information screens 4, 5, 17 and 18 always pass 0, which confirms the exit on 17,
            // leaves the match on 18 and rebuilds the return menu on 4 and 5.
            showScreen(this.screenId, 0);
            return;
        } else
        {
            // For screens without a form the command priority is used as the menu id; showScreen
            // sets returnMenu again, to 2 unless the screen is 2 or 3.
            this.returnMenu = 0;
            showScreen(this.screenId, c.getPriority());
        }
    }

    public final void showScreen(int screenID, int menuID)
    {
        if (transitioning == true)
            return;

        transitioning = true;
        currentScreen = null;

        formScreen = null;
        menuForm = null;
        infoForm = null;

        // Back on any screen except the two menus rebuilds the menu recorded in returnMenu.
        if(menuID == 99 && screenID != 3 && screenID != 2)
        {
            refreshScreen();
            currentScreen.showOnDisplay(display);
            transitioning = false;
            return;
        }
        switch(screenID)
        {
            // Screen 0 is only the entry point from the constructor and shows the splash screen as
            // screen 16.
            case 0: // '\0'
                createScreen(16);
                break;

            // On the match screen, choice 0 opens the in-match menu and any other value ends the
            // match.
            case 1: // '\001'
            	if (menuID == 0)
            	{
                    createScreen(3);
                }
            	else
            	{
                    matchScreen.onStop();
                    if(tournament != null)
                    {
                    	// The menu id packs two 8-bit values in bits 1 to 8 and bits 9 to 16,
                    	// recorded for the player's team; for example 1027 gives 1 and 2.
                    	tournament.recordResult(tournament.playerTeam, menuID >> 1 & 0xff, menuID >> 9 & 0xff);
                        // With a tournament session the result screen 19 follows; without one the
                        // main menu does.
                        createScreen(19);
                    }
                    else
                    {
                        createScreen(2);
                    }
                }
                break;

            // Main menu choices 0 to 5 lead to screens 6, 14 or 15, 9, 4, 5 and 17; Back also
            // leads to 17, because screen 2 is exempt from the generic Back rule.
            case 2: // '\002'
                switch(menuID)
                {
                    case 0: // '\0'
                        createScreen(6);
                        break;

                    case 1: // '\001'
                        // When a session is saved, screen 14 first asks whether to discard it;
                        // otherwise screen 15 follows directly.
                        if(!GameState.hasSavedState())
                            createScreen(15);
                        else
                            createScreen(14);
                        break;

                    case 2: // '\002'
                        createScreen(9);
                        break;

                    case 3: // '\003'
                    	createScreen(4);
                        break;

                    case 4: // '\004'
                    	createScreen(5);
                        break;

                    case 5: // '\005'
                    case 99: // 'c'
                        createScreen(17);
                        break;
                }
                returnMenu = 2;
                break;

            // In-match menu choices 0 to 4 lead to screens 1, 8, 10, 4 and 18, and Back also leads
            // to 18.
            case 3: // '\003'
                switch(menuID)
                {
                    case 0: // '\0'
                        createScreen(1);
                        break;

                    case 1: // '\001'
                        createScreen(8);
                        break;

                    case 2: // '\002'
                        createScreen(10);
                        break;

                    case 3: // '\003'
                        createScreen(4);
                        break;

                    case 4: // '\004'
                    case 99: // 'c'
                        createScreen(18);
                        break;
                }
                returnMenu = 3;
                break;

            // These information and option screens rebuild the return menu.
            case 4: // '\004'
            case 5: // '\005'
            case 9: // '\t'
            case 10: // '\n'
            case 13: // '\r'
                refreshScreen();
                break;

            // Screen 6 picks the player's team for a single match, where draws always stand.
            case 6: // '\006'
                match.drawsStand = true;
                match.team = menuID;
                createScreen(7);
                break;

            case 7: // '\007'
                // Screen 7's menu was built with the item at match.team removed, so indices
                // at or above it shift up by one. With column 2, a pick of 2 gives row 3.
                if(menuID >= match.team)
                    menuID++;
                match.opponent = menuID;
                createScreen(8);
                break;

            // The choice goes to slot 4. From the in-match menu this returns there; otherwise the
            // match screen is prepared by createScreen(1) and only then is the match started with
            // these settings.
            case 8: // '\b'
            	SaveData saveData = SaveData.getInstance();
                saveData.setValue(4, menuID);
                if(returnMenu == 3)
                    createScreen(3);
                else
                {
                    createScreen(1);
                    matchScreen.startMatch(match);
                }
                break;

            // Screen 11 picks the team for a new tournament and creates its session.
            case 11: // '\013'
                match.team = menuID;
                tournament = GameState.create(this, match.team);
                createScreen(12);
                break;

            case 12: // '\f'
                // Choice 0 also clears the saved game. Choices 0 and 1 drop the session and return
                // to the main menu. Any other choice loads the session's values into match and
                // opens screen 8.
                if(menuID == 0 || menuID == 1)
                {
                    if(menuID == 0)
                        GameState.clearSavedState();
                    createScreen(2);
                    tournament = null;
                } else
                {
                    match.drawsStand = GameState.isDrawAllowed();
                    match.team = tournament.playerTeam;
                    match.opponent = tournament.getOpponent(match.team);
                    createScreen(8);
                    break;
                }
                break;

            // Any non-Back choice on this confirmation clears the saved session before moving on
            // to screen 15.
            case 14: // '\016'
            	GameState.clearSavedState();
                createScreen(15);
                break;

            case 15: // '\017'
                createScreen(11);
                break;

            // The splash image is dropped and a collection requested, so its memory can be
            // reclaimed before the main menu is built.
            case 16: // '\020'
            	SplashScreen.splashImage = null;
                System.gc();
                createScreen(2);
                break;

            case 17: // '\021'
            	// Returns at once, so no screen is shown after the MIDlet reports that it is
            	// finished.
            	midlet.notifyDestroyed();
                return;

            // Leaving the match stops it and ends any tournament session before the main menu is
            // shown.
            case 18: // '\022'
                matchScreen.onStop();
                tournament = null;
                createScreen(2);
                break;

            default:
                break;
        }

        this.currentScreen.showOnDisplay(display);

        // This leaves returnMenu at 2 after the first transition, which the constructor triggers.
        if(this.returnMenu == 0)
            this.returnMenu = 2;
        transitioning = false;
    }

    /**
     * Builds again the screen whose id is stored in returnMenu.
     */
    private void refreshScreen()
    {
        createScreen(returnMenu);
    }

    /**
     * The display and MIDlet are stored statically before the first transition, which shows the
     * splash screen and sets returnMenu to 2.
     */
    public Navigator(Display display, MIDlet midlet)
    {
        Navigator.display = display;
        Navigator.midlet = midlet;

        Navigator.instance = this;
        showScreen(0, 0);
    }

    /**
     * Builds the screen with the given id, or reuses the shared main menu or match screen, and
     * keeps it in currentScreen. Cases that show the main menu or match screen return early
     * without added commands. The others get a Back command with priority 99 and, when flag is
     * set, a second command with priority 13; their labels default to strings 46 and 45 unless the
     * case chose its own.
     */
    private BaseScreen createScreen(int i)
    {
        String s = null;
        String s1 = null;
        boolean flag = false;
        currentScreen = null;

        LocaleStrings localeStrings = LocaleStrings.getInstance();
        Resources resources = Resources.getInstance();
        SaveData saveData = SaveData.getInstance();

        // screenId is set before the switch, so later commands are reported against this screen.
        screenId = i;
        switch(i)
        {
            case 1: // '\001'
                if(matchScreen == null)
                    matchScreen = new SplashScreen(this);
                matchScreen.initCommands();
                return (currentScreen = matchScreen);

            // Screens 2 and 3 share one MainMenu, shown with menu 0 or 9; inGame is cleared only
            // for screen 2.
            case 2: // '\002'
                if(mainMenu == null)
                    mainMenu = new MainMenu(true, display);
                mainMenu.inGame = false;
                mainMenu.showMenu(0);
                return (currentScreen = mainMenu);

            case 3: // '\003'
                if(mainMenu == null)
                    mainMenu = new MainMenu(true, display);
                mainMenu.showMenu(9);
                return (currentScreen = mainMenu);

            // Screens 4 and 5 list string arrays 0 and 1, one entry per line, under titles 22 and
            // 23.
            case 4: // '\004'
            case 5: // '\005'
                TextScreen textScreen;
            	String s2[];
                if(i == 4)
                {
                    textScreen = new TextScreen(localeStrings.getString(22));
                    s2 = localeStrings.getStringArray(0);
                } else
                {
                    textScreen = new TextScreen(localeStrings.getString(23));
                    s2 = localeStrings.getStringArray(1);
                }
                // Write a separate String on each line
                for(int k = 0; k < s2.length; k++)
                    textScreen.addText((new StringBuffer()).append(s2[k]).append("\n").toString());

                infoForm = textScreen;
                currentScreen = textScreen;
                break;

            // Each option list takes its title from the first array element and its items from the
            // rest, and starts at the value saved in its slot: 0 and 1 on both screens, plus 2 and
            // 3 on screen 9. The order the lists are added must match the item indices that
            // commandAction reads back.
            case 9: // '\t'
            case 10: // '\n'
                TextScreen textScreen2 = new TextScreen(localeStrings.getString(24));
                
                String s3[] = localeStrings.getStringArray(5);
                SelectableTextList selectableTextList1 = new SelectableTextList(s3[0]);
                
                int i1;
                for(i1 = 1; i1 < s3.length; i1++)
                    selectableTextList1.addItem(s3[i1]);

                selectableTextList1.setChosenIndex(saveData.getValue(0), true);
                textScreen2.addItem(selectableTextList1);
                String s4[] = localeStrings.getStringArray(6);
                SelectableTextList selectableTextList2 = new SelectableTextList(s4[0]);
                for(i1 = 1; i1 < s4.length; i1++)
                    selectableTextList2.addItem(s4[i1]);

                selectableTextList2.setChosenIndex(saveData.getValue(1), true);
                textScreen2.addItem(selectableTextList2);
                if(i == 9)
                {
                	String s5[] = localeStrings.getStringArray(7);
                    SelectableTextList selectableTextList3 = new SelectableTextList(s5[0]);
                    for(int j1 = 1; j1 < s5.length; j1++)
                        selectableTextList3.addItem(s5[j1]);

                    selectableTextList3.setChosenIndex(saveData.getValue(2), true);
                    textScreen2.addItem(selectableTextList3);
                    String s6[] = localeStrings.getStringArray(8);
                    SelectableTextList selectableTextList4 = new SelectableTextList(s6[0]);
                    for(int k1 = 1; k1 < s6.length; k1++)
                        selectableTextList4.addItem(s6[k1]);

                    selectableTextList4.setChosenIndex(saveData.getValue(3), true);
                    textScreen2.addItem(selectableTextList4);
                }
                // flag adds the second command, which commandAction takes as accepting the lists'
                // choices.
                flag = true;
                menuForm = textScreen2;
                currentScreen = textScreen2;
                break;

            // Screens 6 and 11 both show menu 1 of the shared main menu; showScreen tells them
            // apart by screenId.
            case 6: // '\006'
            case 11: // '\013'
                if(mainMenu == null)
                    mainMenu = new MainMenu(true, display);
                mainMenu.showMenu(1);
                return (currentScreen = mainMenu);
 
            case 7: // '\007'
                ImageMenu imageMenu = new ImageMenu(localeStrings.getString(19), resources.names, resources.getLogos());
                // Removes match.team from the list; showScreen's screen 7 case shifts the
                // index back.
                imageMenu.removeItem(match.team);
                formScreen = imageMenu;
                currentScreen = imageMenu;
                break;

            // Screen 8 offers string array 4 as a single list, starting at the value saved in slot
            // 4.
            case 8: // '\b'
                TextScreen textScreen1 = new TextScreen(localeStrings.getString(20));
                SelectableTextList selectableTextList = new SelectableTextList(localeStrings.getString(20));
                String s1s[] = localeStrings.getStringArray(4);
                for(int l = 0; l < s1s.length; l++)
                    selectableTextList.addItem(s1s[l]);

                selectableTextList.setChosenIndex(saveData.getValue(4), true);
                textScreen1.addItem(selectableTextList);
                flag = true;
                menuForm = textScreen1;
                currentScreen = textScreen1;
                break;

            // A two-row confirmation built from strings 29 and 28, with no images.
            case 14: // '\016'
                currentScreen = (formScreen = new ImageMenu(localeStrings.getString(21), new String[] {
                            localeStrings.getString(29), localeStrings.getString(28)
                        }, null));
                break;

            case 15: // '\017'
                if(mainMenu == null)
                    mainMenu = new MainMenu(true, display);
                mainMenu.showMenu(12);
                return (currentScreen = mainMenu);

            // The same matchScreen object serves the splash here and the match on screen 1.
            case 16: // '\020'
            	matchScreen.finish();
                if(matchScreen == null)
                    matchScreen = new SplashScreen(this);
                return (currentScreen = matchScreen);

            // Screens 17 and 18 show prompt 26 or 27, label Back with string 49 and the second
            // command with string 48.
            case 17: // '\021'
            case 18: // '\022'
                TextScreen textScreen3 = new TextScreen("");
                String s5 = "";
                if(i == 18)
                    s5 = localeStrings.getString(27);
                else
                if(i == 17)
                    s5 = localeStrings.getString(26);
                textScreen3.addText(s5);
                s1 = localeStrings.getString(48);
                s = localeStrings.getString(49);
                flag = true;
                infoForm = textScreen3;
                currentScreen = textScreen3;
                break;

            case 19: // '\023'
                if(mainMenu == null)
                    mainMenu = new MainMenu(true, display);
                mainMenu.showMenu(15);
                // The stage is advanced before the next target is checked.
                tournament.advanceStage();
                tournament.checkEliminated();
                return (currentScreen = mainMenu);

            case 12: // '\f'
                if(mainMenu == null)
                    mainMenu = new MainMenu(true, display);
                mainMenu.showMenu(22);
                return (currentScreen = mainMenu);
        }
        // Only cases that break out of the switch reach these defaults.
        if(s == null)
            s = localeStrings.getString(46);
        Command command = new Command(s, Command.BACK, 99);
        currentScreen.addCommand(command);
        if(flag)
        {
            if(s1 == null)
                s1 = localeStrings.getString(45);
            Command command1 = new Command(s1, Command.SCREEN, 13);
            currentScreen.addCommand(command1);
        }
        currentScreen.setCommandListener(this);
        return currentScreen;
    }
}
