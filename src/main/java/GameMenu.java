/*
 * Runs the game's main menu and its sub menus on one screen. Each language load builds a table of
 * menu rows, one row per screen id, from the chosen language bundle. showScreen either fills the
 * shared list with a row plus a header entry, or gives focus to one of six text widgets. Item
 * picks come in through itemSelected, which passes them to handleSelection, and back commands come
 * in through handleBack. Both steer the flow with inSubmenu, menuState and pendingConfirm, and
 * hand the chosen flag and team to ScreenManager before navigating to other screens.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Main menu screen with its sub menus.
 */
public final class GameMenu extends GameScreen {
	/**
	 * Holds rows 0 to 9, built by loadLanguage. Any screen id that reaches the row lookup at the
	 * end of showScreen's branch chain must be one of these.
	 */
	private ListItem[][] menuItems = null;
	/**
	 * Records the picked flag and team. It is handed to ScreenManager.instance.selection before
	 * each navigate to screen 8 or 3.
	 */
	private Selection selection = new Selection();
	
	/**
	 * Stays -1 until the first paint, which uses it to show the main menu once. After that it
	 * holds the last screen id that showScreen finished, so ids 20 and 23, which return early,
	 * leave it unchanged.
	 */
	private int currentAction = -1;
	private Assets bundle;
	private FixtureData resources;
	/**
	 * Set by the first showScreen call, and cleared everywhere stopAll is called.
	 */
	public boolean audioActive = false;
    
    private String[] mainMenuLabels = null;
    private String[] exitMenuLabels = new String[5];
	private String[] firstListItems = null;
	private String[] secondListItems = null;
	private String[] groupNames = null;
	private String[] thirdListItems = null;
    private String[] flagNames;
    private String[] optionLabels;
    private String[] difficultyLabels;
    private String[] helpLabels;
    private String[] aboutLabels;
    private String[] uiStrings;
    private String footerHint;
    private String secondaryLabel;
    private String mainLabel;
    private String softKeyLabel;
    private String commandLabel;
    private String playLabel;
    private String tournamentLabel;
    private String optionsLabel;
    private String helpTitle;
    private String aboutTitle;
    /**
     * Index into Assets.bundles, also persisted under save key 1.
     */
    private int selectedLanguage = 0;
    /**
     * Step of the submenu flow. handleSelection moves 2 to 3, 3 to 5, and 4 or 16 to 3. handleBack
     * moves 2 to 1, 3 to 2 and 5 to 3, and leaves the submenu from 1.
     */
    private int menuState = 1;
    public boolean inSubmenu = false;
    /**
     * Becomes true after the first screen-20 pick opens screen 8. A second screen-20 pick then
     * saves and continues. While it is true, any back command leads to screen 21 instead.
     */
    public boolean pendingConfirm = false;
 
    public boolean ready = false;
	
    private TextListScreen teamList;
    private TextListScreen groupList;
    private TextListScreen optionList;
    private GroupFixtureScreen  difficultyList;
    private StandingsScreen  aboutScreen;
    private HelpScreen helpScreen;
		
    /**
     * The flow index of the last item with screen 20 and action 2, which is a group in row 3. It
     * is passed to navigate(8, ...) and saved under key 4.
     */
    private int selectedIndex;

    /**
     * Constructs the menu screen.
     * @param isFullScreen true for full screen support
     * @param d the display to show on
     */
    public GameMenu(boolean isFullScreen, Display d) {
        super(isFullScreen, d);
		
        queueKeys = false;
        setRepeatDelay(100);

        // This must run before the list widgets below are built, because they take firstListItems,
        // secondListItems and thirdListItems, which are null until it runs. The language saved
        // under key 1 is the one loaded.
        selectedLanguage = SaveData.getInstance().getValue(1);
        loadLanguage(selectedLanguage);
        
        setHeader(null, 10212831);
        
        // The list starts one font line plus 2 pixels from the top and is two font lines shorter
        // than the screen. sizeChanged repeats the same layout.
        list.setBounds(0, ((ImageLoader.getFontHeight()+2)),getWidth(), getHeight() - (ImageLoader.getFontHeight()*2));
        ListBase.setStyle(0, 0xaa, 16777215, 0, 0, 0, 16777215, 16777215, 0, 16777215, 0);
        list.cursor = -1;
        
        // The -22 and -21 codes are also the OK and back soft keys tested in ScrollList2's key
        // handling.
        ImageLoader.setKeys(-22, -21, -20, 35, 42);
        
        // The three text lists and the two data screens share the same frame, 16 pixels narrower
        // than the screen. The help screen is only 4 pixels narrower.
        teamList = new TextListScreen(firstListItems, 2, (ImageLoader.getFontHeight()+2), getWidth()-16, getHeight() - (ImageLoader.getFontHeight()*2)-4, Font.getDefaultFont(), this, 0) ;
        addWidget(teamList);
        groupList = new TextListScreen(secondListItems, 2, (ImageLoader.getFontHeight()+2), getWidth()-16, getHeight() - (ImageLoader.getFontHeight()*2)-4, Font.getDefaultFont(), this, 0) ;
        addWidget(groupList); 
        
        optionList = new TextListScreen(thirdListItems, 2, (ImageLoader.getFontHeight()+2), getWidth()-16, getHeight() - (ImageLoader.getFontHeight()*2)-4, Font.getDefaultFont(), this, 0) ;
        addWidget(optionList);
        
        difficultyList = new GroupFixtureScreen(2, (ImageLoader.getFontHeight()+2), getWidth()-16, getHeight() - (ImageLoader.getFontHeight()*2)-4, Font.getDefaultFont(), this, 0);
        addWidget(difficultyList);
        
        aboutScreen = new StandingsScreen(2, (ImageLoader.getFontHeight()+2), getWidth()-16, getHeight() - (ImageLoader.getFontHeight()*2)-4, Font.getDefaultFont(), this, 0);
        addWidget(aboutScreen);
        
        helpScreen = new HelpScreen(2, (ImageLoader.getFontHeight()+2), getWidth()-4, getHeight() - (ImageLoader.getFontHeight()*2)-4, Font.getDefaultFont(), this, 0);
        addWidget(helpScreen);
        
        SoundManager.getInstance().muted = false;
        
        // This is set last, so the showScreen calls at the end of loadLanguage are skipped during
        // construction, before any widget exists, and run only on later language changes.
        ready = true;   

    }
    
    /**
     * Persists the index before loading, so the choice survives a restart. itemIndex must be a
     * valid index into Assets.bundles. It also re-runs FixtureData.init and rebuilds every label
     * and the whole menuItems table.
     */
    private void loadLanguage(int itemIndex) 
    {
    
    	System.out.println("Loading Language "+itemIndex);	
        SaveData.getInstance().setValue(1, itemIndex); //Remember selected language
        
    	bundle = Assets.bundles[itemIndex];
        
        FixtureData.init();
        resources = FixtureData.data;
        
        SaveData.getInstance();
        
    	mainMenuLabels = bundle.getArray(3);
        //Setup Lang for last menu item
        exitMenuLabels = bundle.getArray(2);
        // Replaces entry 4 of the bundle's array, so that array needs at least five entries. The
        // label ends up on row 9's last item, whose target 18 returns to the main menu.
        exitMenuLabels[4] = new String("Exit");
    	firstListItems = bundle.getArray(0);
    	secondListItems = bundle.getArray(1);
    	groupNames = bundle.getArray(4);
    	thirdListItems = bundle.getArray(9);
        footerHint = bundle.getString(46);
        secondaryLabel = bundle.getString(42);
        mainLabel = bundle.getString(43);
        softKeyLabel = bundle.getString(41);
        commandLabel = bundle.getString(47);
        playLabel = bundle.getString(18);
        tournamentLabel = bundle.getString(19); 
        optionsLabel = bundle.getString(20);
        helpTitle = bundle.getString(17);
        aboutTitle = bundle.getString(24);
        
        //Setup Lang for FLAGS
        flagNames = resources.flagNames;
 	    optionLabels = bundle.getArray(5);
	    difficultyLabels = bundle.getArray(6);
        helpLabels = bundle.getArray(7);
	    aboutLabels = bundle.getArray(8);

	    //UI
	    uiStrings = new String[25];
	    // uiStrings[i] is bundle string 16+i. For example, uiStrings[5] is string 21, uiStrings[6]
	    // is 22, uiStrings[7] is 23 and uiStrings[21] is 37.
	    for (int i1 = 0; i1 < uiStrings.length; i1++) {
		    	uiStrings[i1] = bundle.getString(16+i1);
		}

        // One row of items per screen id
        menuItems = new ListItem[][] 
	                {
	/*0*/			{ 
        				createItem(mainMenuLabels[0], "friendly.png",     1,    0),
        				createItem(mainMenuLabels[1], "tournament.png",   11,   0),
        				createItem(mainMenuLabels[2], "options.png",      4,    0),
        				createItem(mainMenuLabels[3], "help.png",         10,   0),
        				createItem(mainMenuLabels[4], "about.png",        17,   0),
        				createItem(mainMenuLabels[5], "exit.png",         23,   0)
        						},
    /*1*/ {
        				createItem(flagNames[0],  "f1.png",    2, 0),
        				createItem(flagNames[1],  "f2.png",    2, 0),
        				createItem(flagNames[2],  "f3.png",    2, 0),
        				createItem(flagNames[3],  "f4.png",    2, 0),
        				createItem(flagNames[4],  "f5.png",    2, 0),
        				createItem(flagNames[5],  "f6.png",    2, 0),
        				createItem(flagNames[6],  "f7.png",    2, 0),
        				createItem(flagNames[7],  "f8.png",    2, 0),
        				createItem(flagNames[8],  "f9.png",    2, 0),
        				createItem(flagNames[9],  "f10.png",   2, 0),
        				createItem(flagNames[10], "f11.png",   2, 0),
        				createItem(flagNames[11], "f12.png",   2, 0),	
        				createItem(flagNames[12], "f13.png",   2, 0),	
        				createItem(flagNames[13], "f14.png",   2, 0),	
        				createItem(flagNames[14], "f15.png",   2, 0),	
        				createItem(flagNames[15], "f16.png",   2, 0),
        				createItem(flagNames[16], "f17.png",   2, 0),	
        				createItem(flagNames[17], "f18.png",   2, 0),	
        				createItem(flagNames[18], "f19.png",   2, 0),	
        				createItem(flagNames[19], "f20.png",   2, 0),	
        				createItem(flagNames[20], "f21.png",   2, 0),	
        				createItem(flagNames[21], "f22.png",   2, 0),	
        				createItem(flagNames[22], "f23.png",   2, 0),		
        				createItem(flagNames[23], "f24.png",   2, 0),
        				createItem(flagNames[24], "f25.png",   2, 0),
        				createItem(flagNames[25], "f26.png",   2, 0),
        				createItem(flagNames[26], "f27.png",   2, 0),
        				createItem(flagNames[27], "f28.png",   2, 0),	
        				createItem(flagNames[28], "f29.png",   2, 0),
        				createItem(flagNames[29], "f30.png",   2, 0),
        				createItem(flagNames[30], "f31.png",   2, 0),
        				createItem(flagNames[31], "f32.png",   2, 0)						
        						},
    /*2*/				{
        				createItem(flagNames[0],  "f1.png",    3,      1),
        				createItem(flagNames[1],  "f2.png",    3,      1),
        				createItem(flagNames[2],  "f3.png",    3,      1),
        				createItem(flagNames[3],  "f4.png" ,   3,      1),
        				createItem(flagNames[4],  "f5.png",    3,      1),
        				createItem(flagNames[5],  "f6.png",    3,      1),
        				createItem(flagNames[6],  "f7.png",    3,      1),
        				createItem(flagNames[7],  "f8.png",    3,      1),
        				createItem(flagNames[8],  "f9.png",    3,      1),
        				createItem(flagNames[9],  "f10.png",   3,      1),
        				createItem(flagNames[10], "f11.png",   3,      1),
        				createItem(flagNames[11], "f12.png",   3,      1),	
        				createItem(flagNames[12], "f13.png",   3,      1),	
        				createItem(flagNames[13], "f14.png",   3,      1),	
        				createItem(flagNames[14], "f15.png",   3,      1),	
        				createItem(flagNames[15], "f16.png",   3,      1),
        				createItem(flagNames[16], "f17.png",   3,      1),	
        				createItem(flagNames[17], "f18.png",   3,      1),	
        				createItem(flagNames[18], "f19.png",   3,      1),	
        				createItem(flagNames[19], "f20.png",   3,      1),	
        				createItem(flagNames[20], "f21.png",   3,      1),	
        				createItem(flagNames[21], "f22.png",   3,      1),	
        				createItem(flagNames[22], "f23.png",   3,      1),		
        				createItem(flagNames[23], "f24.png",   3,      1),
        				createItem(flagNames[24], "f25.png",   3,      1),
        				createItem(flagNames[25], "f26.png",   3,      1),
        				createItem(flagNames[26], "f27.png",   3,      1),
        				createItem(flagNames[27], "f28.png",   3,      1),	
        				createItem(flagNames[28], "f29.png",   3,      1),
        				createItem(flagNames[29], "f30.png",   3,      1),
        				createItem(flagNames[30], "f31.png",   3,      1),
        				createItem(flagNames[31], "f32.png",   3,      1)						
        						},
	/*3*/ {
        		createItem(groupNames[0], "group_24.png",    20,      2),
        		createItem(groupNames[1], "group_24.png",    20,      2),
        		createItem(groupNames[2], "group_24.png",    20,      2),
        		createItem(groupNames[3], "group_24.png",    20,      2),
        		createItem(groupNames[4], "group_24.png",    20,      2),	
        		createItem(groupNames[5], "group_24.png",    20,      2),	
        		createItem(groupNames[6], "group_24.png",    20,      2)
	},	
	/*4*/				{
	    			createItem(optionLabels[0], null, 5,	0),
	    			createItem(difficultyLabels[0], null, 6, 0)
	    },
	/*5: sound*/			{
						createItem(optionLabels[1], null, 5,  4),
						createItem(optionLabels[2], null, 5,  4)
	},	
	/*6: language*/
			{
						createItem(difficultyLabels[1], null, 6, 4),
						createItem(difficultyLabels[2], null, 6, 4),
						createItem(difficultyLabels[3], null, 6, 4),
						createItem(difficultyLabels[4], null, 6, 4),
						createItem(difficultyLabels[5], null, 6, 4),
						createItem(difficultyLabels[6], null, 6, 4)
	},
	/*7*/
			{
						createItem(helpLabels[1], null, 7, 4),
						createItem(helpLabels[2], null, 7, 4),
						createItem(helpLabels[3], null, 7, 4),
						createItem(helpLabels[4], null, 7, 4)
	},	
	/*8*/
			{
						createItem(aboutLabels[1], null, 8, 4),
						createItem(aboutLabels[2], null, 8, 4),
						createItem(aboutLabels[3], null, 8, 4)
	},
	/*9*/
			{
						createItem(exitMenuLabels[0], null, 21,  20),
						createItem(exitMenuLabels[1], null, 3,   20),
						createItem(exitMenuLabels[2], null, 4,   20),
						createItem(exitMenuLabels[3], null, 20,  20),
						createItem(exitMenuLabels[4], null, 18,  20)
	}			
    };
        
        // On a reload, showScreen(4) and then showScreen(6) redraw the screen. The second call
        // clears the first and leaves the language list, now in the new language, with no header
        // entry, because 6 has no header branch.
        if (ready) {
        	showScreen(4);
        	showScreen(6);
        }
    }
    
    /**
     * Paints the screen and shows the main menu on the first paint.
     * @param graphics the graphics object to render with
     */
    public void paint(Graphics graphics) {
    	super.paint(graphics);
    	// The counter is raised before showScreen(0) so the main menu is shown only on the first
    	// paint, whichever id showScreen ends on.
    	if (currentAction == -1) {
    		currentAction++;
			showScreen(0);
		}
    }

    /**
     * ids 18, 23, 11, 20 and 21 first do their navigation work. The list and focus are then
     * cleared, and the id either picks a widget to focus or a menuItems row to list, followed by a
     * header entry for ids that have one.
     */
    public void showScreen(int screenID) {
    	if (!audioActive) {
			SoundManager.getInstance();
    		audioActive = true;		
		}
    	// Back to the main menu
    	if (screenID == 18)
    	{
    		// After ScreenManager is told, the id is rewritten to 0, so the code below rebuilds
    		// row 0 with the "Football" header.
    		inSubmenu = false;
    		pendingConfirm = false;
    		screenID = 0;
    		ScreenManager.instance.navigate(18, 0);
    	}
    	// Quit game
    	if (screenID == 23)
    	{
    		SoundManager.getInstance().stopAll();
    		audioActive = false;
    		ScreenManager.instance.navigate(17, 0);
    		return;
    	} else 
		if (screenID == 11) {
			list.addEntry(uiStrings[5], secondaryLabel, "", softKeyLabel);
		} else
		if (screenID == 20) {
			// Two-step confirm. The first pick opens screen 8 for the stored group. The second
			// stores selectedIndex under key 4, saves it, and moves on to screen 3.
			if (audioActive) {SoundManager.getInstance().stopAll(); audioActive = false;}
			if (!pendingConfirm) {
				ScreenManager.instance.selection = selection;
				ScreenManager.instance.navigate(8, selectedIndex);
				pendingConfirm = true;
			} else {
				SaveData saveData = SaveData.getInstance();
				saveData.setValue(4, selectedIndex);
				saveData.save();
				ScreenManager.instance.selection = selection;
				ScreenManager.instance.navigate(3, 0);
			}
		} else 
		if (screenID == 21) {
			// Continues to screen 3 without saving anything. The list is then cleared, and no row
			// is drawn for 21.
			if (audioActive) {SoundManager.getInstance().stopAll(); audioActive = false;}
			ScreenManager.instance.selection = selection;
			ScreenManager.instance.navigate(3, 0);
		}
		
		// Both are reset on every call, so no widget focus or row from the previous screen
		// remains.
		clearFocus();
		list.clear();
		if (screenID == 20) {
			return;
		}
		
		if (screenID == 2) {
			// Opponent list without the already chosen team
			for (int i = 0; i < menuItems[screenID].length; i++) {
			    // Row 2 is listed in flagNames order, so skipping index selection.flag hides the
			    // team already picked. For example, with flag 3, 31 of the 32 flags are shown. A
			    // flag of -1 skips none.
			    if (i != selection.flag) list.addItem(menuItems[screenID][i]); 
			}
		} else if (screenID == 1) {
			for (int i = 0; i < menuItems[screenID].length; i++) {
			    list.addItem(menuItems[screenID][i]);
			}
		} else if (screenID == 10) {
			this.setFocus(teamList);
		} else if (screenID == 17) {
			this.setFocus(groupList);
		} else if (screenID == 11) {
			ScreenManager.instance.navigate(14, 1);
		} else if (screenID == 12) {
			this.setFocus(optionList);
		} else if (screenID == 22) {
			// The data is reloaded before focus is given, so the widget reflects the current
			// state.
			difficultyList.loadData();
			this.setFocus(difficultyList);
		} else if (screenID == 15) {
			// Sets state 4, so the next submenu pick in handleSelection clears pendingConfirm and
			// goes to screen 22.
			menuState = 4;
			aboutScreen.loadData();
			this.setFocus(aboutScreen);
		} else if (screenID == 24) {
			this.setFocus(helpScreen);
		} else if (screenID != 21) {
			for (int i = 0; i < menuItems[screenID].length; i++) {
			    list.addItem(menuItems[screenID][i]);
			}
		}
    	
        if (screenID == 0) {
        	list.addEntry("Football", mainLabel, "", footerHint);
    	} else if (screenID == 1) {
    			list.addEntry(playLabel,       secondaryLabel, "", footerHint);
        }
        else if (screenID == 2) {
			list.addEntry(tournamentLabel,        secondaryLabel, "", footerHint);
        } else if (screenID == 3) { 
            list.addEntry(optionsLabel,    secondaryLabel, "", footerHint);
        } else if (screenID == 9) {
    	    list.addEntry(helpTitle,         secondaryLabel, "", "");
        } else if (screenID == 4) {
    	    list.addEntry(aboutTitle,         secondaryLabel, "", "");
        }
        else if (screenID == 10) {
    	    list.addEntry(uiStrings[6],         secondaryLabel, "", "");
        } else if (screenID == 17) {
    	    list.addEntry(uiStrings[7],         secondaryLabel, "", "");
        } else if (screenID == 22) {
    	    int selectedTeam = ScreenManager.instance.teamScreen.selectedTeam;
    	    // The group letter is 'A' plus selectedTeam, so a selectedTeam of 2 gives "C" after
    	    // uiStrings[21].
    	    list.addEntry(uiStrings[21]+" "+(char)('A'+selectedTeam), secondaryLabel, "", commandLabel);
    	    // Overwrites selection.team with the index ScreenManager's team screen returns for the
    	    // chosen flag.
    	    selection.team = ScreenManager.instance.teamScreen.getTeamIndex(selection.flag);
        } else if (screenID == 15) {
    	    int selectedTeam = ScreenManager.instance.teamScreen.selectedTeam;
    	    list.addEntry(uiStrings[21]+" "+(char)('A'+selectedTeam), mainLabel, "", commandLabel);
        } else if (screenID == 24) {
    	    list.addEntry(optionLabels[0],  softKeyLabel, "", "");
        }
        currentAction = screenID;
	}
	
	/**
	 * Loads the image for each item and marks every item as enabled. The third argument is what
	 * itemSelected and handleSelection compare as screen, and the fourth is compared as action.
	 * For example, language items are 6, 4, matching the screen 6, action 4 test.
	 */
	private static ListItem createItem(String label, String imageName, int action, int screen) {
		ListItem item = new ListItem(label, ImageLoader.loadImage(imageName), true, action, screen, 0, 0);
		return item;
	}

	
	public void handleKeyEvent(int k, int type) {
	}
	
	/**
	 * Linear search by exact text. It returns the first match, or -1 if no flag name is equal.
	 */
	private int findFlagIndex(String flagStr) {
		for (int i = 0; i < flagNames.length;i++) {
			if (flagNames[i].equals(flagStr)) {
				return i;
			}
		}
		return -1;
	}

	public void itemSelected(int flow, String name, int screen, int action) {
		// When flow is 3 and the label is uiStrings[6] or uiStrings[7], the method jumps straight
		// to widget screen 10 or 17 and skips handleSelection.
		if (flow == 3) {
			if (name.equals(uiStrings[6])) {
				currentAction = 10;
		    	showScreen(10);
				return;
			}
			if (name.equals(uiStrings[7])) {
				currentAction = 17;
		    	showScreen(17);
				return;
			}
		}
		
		// Language chosen: reload all texts
		if ((screen == 6) && (action == 4)) {
			// The row index of the language item is used as the bundle index, so row 6's six items
			// need Assets.bundles to have at least six entries.
			selectedLanguage = flow;
		    loadLanguage(selectedLanguage);
		    
		    // This runs after loadLanguage, which has already redrawn the menu. The widgets get
		    // the new arrays only here.
		    teamList.setItems(firstListItems);
		    groupList.setItems(secondListItems);
		    optionList.setItems(thirdListItems);
		}
		if ((screen == 20) && (action == 2)) {
			// Stored before handleSelection runs, so showScreen(20) sends the group just picked.
			selectedIndex = flow;
		}
		// On this path, a negative flow never reaches handleSelection.
		if (flow > -1) {
		    handleSelection(flow, name, screen, action);
		}
	}
	
	

	public void handleSelection(int flow, String name, int screen, int action) {
		//Remember flag / Team
		if ((screen == 2) && (action == 0)) {
			// The index comes from the label text, not the list position, because row 2 omits one
			// flag and so shifts the positions.
			selection.flag = findFlagIndex(name);  
		} else 
		if ((screen == 3) && (action == 1)) {
			selection.team = findFlagIndex(name);
		}
		
		// Compared without regard to case, and only for items with action 0. The submenu starts at
		// state 1, and screen 11 then navigates to 14.
		if (name.equalsIgnoreCase(uiStrings[5]) && (action == 0)) {
			inSubmenu = true;
			menuState = 1;
			showScreen(11);
			return;
		}
		
		// Matches the bundle string 41 command, which reaches this point only with all three
		// numbers at -1. It moves the submenu to state 2 and opens screen 15.
		if ((flow == -1) && (screen == -1) && (action == -1) && (name.equalsIgnoreCase(bundle.getString(41)))) {
			inSubmenu = true;
			menuState = 2;
			ScreenManager.instance.navigate(15, 0);
		} else 
		if ((flow == 3) && (name.equals(uiStrings[6]))) {
			currentAction = 10;
	    	showScreen(10);
			
		} else 
		if ((inSubmenu) && (menuState == 2)) {
			menuState = 3;
			ScreenManager.instance.navigate(11, selection.flag);
		} else 
		if ((inSubmenu) && (menuState == 3)) {
			menuState = 5;
			showScreen(3);
		} else 

		if ((inSubmenu) && (menuState == 4)) {
			menuState = 3;
			pendingConfirm = false;
			showScreen(22);
		} else 
		if ((inSubmenu) && (menuState == 16)) {
			menuState = 3;
			showScreen(22);
		} else 
		if ((screen == 5) && (action == 4)) {
			// Sound on / off
			if (flow == 0){
				SoundManager.getInstance().muted = false;
			} else  if (flow == 1) {
				SoundManager.getInstance().muted = true;
				SoundManager.getInstance().stopAll();
				audioActive = false;
			}
			showScreen(24);
		} else {
		    // Any other pick opens the screen given by its third createItem value.
		    showScreen(screen);
		}
	}

	/**
	 * Handles commands.
	 * @param flow the item index
	 * @param name the command or item text
	 * @param screen the target screen
	 * @param direction the screen to go back to
	 */
	public void handleBack(int flow, String name, int screen, int direction) { 
		
		// A back command that carries any main menu label with direction 0 stops sound and
		// navigates to 17, as quitting does. It does not return, so the checks below still run.
		if (((name.equals(mainMenuLabels[0]))||(name.equals(mainMenuLabels[1]))||(name.equals(mainMenuLabels[2]))||(name.equals(mainMenuLabels[3]))||(name.equals(mainMenuLabels[4]))||(name.equals(mainMenuLabels[5]))) && (direction == 0)) {
			SoundManager.getInstance().stopAll();
			audioActive = false;
			ScreenManager.instance.navigate(17, 0);
		}
		
		// The bundle string 41 command with screen and direction both -1 opens the options row.
		if ((name.equals(bundle.getString(41))) && (screen == -1) && (direction == -1)) {
			showScreen(4);
		} else {      
			if (inSubmenu) {
				// The bundle string 43 command leaves the submenu and navigates to 12. Because
				// pendingConfirm is now false, the switch below still runs on the current
				// menuState.
				if ((name.equals(bundle.getString(43))) && (flow == -1) && (screen == -1) && (direction == -1)) {
					inSubmenu = false;
					pendingConfirm = false;
					ScreenManager.instance.navigate(12, 0);
				}
				if (pendingConfirm) {
					// Any back press during a pending confirm goes to screen 21, which continues
					// to screen 3 without saving.
					showScreen(21);
					return;
				}
				// Each case steps one screen back in the submenu flow. States 4 and 16 match no
				// case, so nothing is redrawn.
				switch (menuState) {
				    case 1: { //view main menu
				    	
				    	inSubmenu = false;
				        showScreen(0);
				        break;
				    }
				    case 2: {
				        menuState = 1;
				        showScreen(11);
				       
				        break;
				    }
				    case 3: {
				        menuState = 2;
				        showScreen(1);				        
				        break;
				    }
				    case 5: {
				        menuState = 3;
				        showScreen(22);
				        break;
				    }
				}
					
				return;
			} else {
				// The bundle string 42 command goes to the main menu. Any other name uses
				// direction as the screen id, so direction must be a valid showScreen id.
				if (name.equals(bundle.getString(42))) {
					if (pendingConfirm) {
						showScreen(21);
					} else {
					    showScreen(0);
					}
				} else {
					if (pendingConfirm) {
						showScreen(21);
					} else {
				   	    showScreen(direction);
					}
				}
			}
		}
	}

	
	/**
     * Called when the canvas needs to layout components.
     * 
     * @param w the canvas width
     * @param h the canvas height
     */
    public void sizeChanged(int w, int h) {
        // Uses the new height h but the current getWidth(), with the same top offset as the
        // constructor.
        list.setBounds(0, (ImageLoader.getFontHeight()+2), getWidth(), h - (ImageLoader.getFontHeight()*2));
    }
  
    public boolean hasCommandBar() {
	    return true;
	}
    
    public boolean hasTitle() {
	    return false;
	}
	
}
