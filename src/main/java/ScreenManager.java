/*
 * Drives the menu flow as a state machine. navigate(screen, value) takes the id of the screen that
 * produced a result and the result value, picks the next id, builds that screen through
 * createScreen(id), and shows it. subState records which hub a back result (99) returns to: 2 for
 * the main menu or 3 for the in-game menu. Freshly built lists and palettes get a back command of
 * priority 99 and sometimes a second command. commandAction turns either one into a navigate call,
 * reading the result from whichever holder field is set. The HomeScreen and GameMenu objects are
 * reused across visits.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class ScreenManager implements CommandListener {
   /**
    * Hub for back results, 2 or 3. A command can reset it to 0, and navigate turns 0 back into 2
    * after showing the next screen.
    */
   public int subState = 0;
   /**
    * Id of the screen last built by createScreen, passed back to navigate as the source of a
    * result.
    */
   private int screenId;
   /**
    * Guards navigate against re-entry while a transition is in progress.
    */
   private boolean busy = false;
   public Selection selection = new Selection();
   private GameScreen current;
   private HomeScreen homeScreen = new HomeScreen(this);
   public TeamSelector teamScreen;
   private GameMenu menuScreen = null;
   /**
    * createScreen sets at most one of resultScreen, optionList and textList; commandAction checks
    * them in that order to find the result.
    */
   private Palette resultScreen;
   private ScrollList2 optionList;
   private ScrollList2 textList;
   public static Display display;
   public static MIDlet midlet;
   public static ScreenManager instance;

   /**
    * Priority 99 is the back command added by createScreen. Settings screens 9 and 10 copy their
    * choices into SaveData slots 0 and 1 (plus 2 and 3 for screen 9) and then return with 99.
    */
   public final void commandAction(Command command, Displayable displayable) {
      if (command.getPriority() == 99) {
         this.navigate(this.screenId, 99);
      } else {
         SaveData saveData = SaveData.getInstance();
         if (this.screenId == 9 || this.screenId == 10) {
            ScrollList2 list = this.optionList;
            saveData.setValue(0, ((ChoiceItem)list.getItem(0)).selected);
            saveData.setValue(1, ((ChoiceItem)list.getItem(1)).selected);
            Assets.save();
            FixtureData.save();
            if (this.screenId == 9) {
               saveData.setValue(2, ((ChoiceItem)list.getItem(2)).selected);
               saveData.setValue(3, ((ChoiceItem)list.getItem(3)).selected);
            }

            this.navigate(this.screenId, 99);
         } else if (this.resultScreen != null) {
            int selectedValue = this.resultScreen.selectedValue;
            this.navigate(this.screenId, selectedValue);
         } else if (this.optionList != null) {
            // Among option lists, only screen 8 produces a result; the index of its single choice
            // becomes the value.
            if (this.screenId == 8) {
               this.navigate(this.screenId, ((ChoiceItem)this.optionList.getItem(0)).selected);
            }
         } else if (this.textList != null) {
            this.navigate(this.screenId, 0);
         } else {
            this.subState = 0;
            this.navigate(this.screenId, command.getPriority());
         }
      }

   }

   /**
    * A value of 99 from any screen other than the two hubs rebuilds the remembered hub; the hubs
    * themselves treat 99 as a menu choice.
    */
   public final void navigate(int screen, int value) {
      if (!this.busy) {
         this.busy = true;
         // Clears the result holders so commandAction never reads one left over from the previous
         // screen.
         this.current = null;
         this.resultScreen = null;
         this.optionList = null;
         this.textList = null;
         if (value == 99 && screen != 3 && screen != 2) {
            this.refresh();
            this.current.show(display);
            this.busy = false;
         } else {
            switch(screen) {
            case 0:
               this.createScreen(16);
               break;
            case 1:
               // From the home screen, 0 opens the in-game menu. Any other value is a finished
               // match: it is fed to the team selector if one exists, and otherwise leads to the
               // main menu.
               if (value == 0) {
                  this.createScreen(3);
               } else {
                  this.homeScreen.reset();
                  if (this.teamScreen != null) {
                     // The result value packs two scores: bits 1-8 and bits 9-16
                     this.teamScreen.select(this.teamScreen.selectedTeam, value >> 1 & 255, value >> 9 & 255);
                     this.createScreen(19);
                  } else {
                     this.createScreen(2);
                  }
               }
               break;
            case 2:
               switch(value) {
               case 0:
                  this.createScreen(6);
                  break;
               case 1:
                  // Opens screen 14 when TeamSelector.isComplete() is true, and screen 15
                  // otherwise.
                  if (!TeamSelector.isComplete()) {
                     this.createScreen(15);
                     break;
                  }
                  this.createScreen(14);
                  break;
               case 2:
                  this.createScreen(9);
                  break;
               case 3:
                  this.createScreen(4);
                  break;
               case 4:
                  this.createScreen(5);
                  break;
               case 5:
               case 99:
                  this.createScreen(17);
                  break;
               default:
                  break;
               }

               this.subState = 2;
               break;
            case 3:
               switch(value) {
               case 0:
                  this.createScreen(1);
                  break;
               case 1:
                  this.createScreen(8);
                  break;
               case 2:
                  this.createScreen(10);
                  break;
               case 3:
                  this.createScreen(4);
                  break;
               case 4:
               case 99:
                  this.createScreen(18);
                  break;
               default:
                  break;
               }

               this.subState = 3;
               break;
            case 4:
            case 5:
            case 9:
            case 10:
            case 13:
               this.refresh();
               break;
            case 6:
               this.selection.home = true;
               this.selection.team = value;
               this.createScreen(7);
               break;
            case 7:
               // Indices at or above the first team's number move up by one, so the result never
               // equals that team. With team 2, index 1 stays 1 and index 2 becomes 3.
               if (value >= this.selection.team) {
                  ++value;
               }

               this.selection.slot = value;
               this.createScreen(8);
               break;
            case 8:
               // Slot 4 is the value GameLoader reads for setTeam. From the in-game hub this
               // returns to its menu; otherwise the home screen is shown with the chosen
               // selection.
               SaveData.getInstance().setValue(4, value);
               if (this.subState == 3) {
                  this.createScreen(3);
               } else {
                  this.createScreen(1);
                  this.homeScreen.showSelection(this.selection);
               }
               break;
            case 11:
               this.selection.team = value;
               this.teamScreen = TeamSelector.create(this, this.selection.team);
               this.createScreen(12);
               break;
            case 12:
               // Values 0 and 1 leave the team selector for the main menu, and 0 also clears it.
               // Any other value starts a match with the selector's team and slot.
               if (value != 0 && value != 1) {
                  this.selection.home = this.teamScreen.isHome();
                  this.selection.team = this.teamScreen.selectedTeam;
                  this.selection.slot = this.teamScreen.getSlot(this.selection.team);
                  this.createScreen(8);
               } else {
                  if (value == 0) {
                     TeamSelector.clear();
                  }

                  this.createScreen(2);
                  this.teamScreen = null;
               }
               break;
            case 14:
               // Value 1 clears the stored tournament and starts a new one at screen 15; any other
               // value opens a selector over the existing one.
               if (value == 1) {
                  TeamSelector.clear();
                  this.createScreen(15);
               } else {
                  this.teamScreen = TeamSelector.create(this);
                  this.createScreen(12);
               }
               break;
            case 15:
               this.createScreen(11);
               break;
            case 16:
               this.homeScreen.background = null;
               System.gc();
               this.createScreen(2);
               break;
            // notifyDestroyed ends the application; returning here skips show() and leaves busy
            // set.
            case 17:
               midlet.notifyDestroyed();
               return;
            case 18:
               this.homeScreen.reset();
               this.teamScreen = null;
               this.createScreen(2);
               break;
            default:
               break;
            }

            this.current.show(display);
            // After a command has reset subState to 0, the main hub becomes the default again.
            if (this.subState == 0) {
               this.subState = 2;
            }

            this.busy = false;
         }
      }

   }

   private void refresh() {
      this.createScreen(this.subState);
   }

   /**
    * Publishes display, midlet and instance statically before the first navigate, which builds
    * screen 16 through case 0.
    */
   public ScreenManager(Display display, MIDlet midlet) {
      ScreenManager.display = display;
      ScreenManager.midlet = midlet;
      instance = this;
      this.navigate(0, 0);
   }

   /**
    * Ids 1, 2, 3, 6, 11, 12, 15, 16 and 19 return early with the reused HomeScreen or GameMenu and
    * get no commands here. The other ids build a new list or palette and store it in the matching
    * result holder. They then fall through to receive a BACK command of priority 99 and, when
    * hasSecondCommand is set, a SCREEN command of priority 13.
    */
   private GameScreen createScreen(int id) {
      this.current = null;
      Assets assets = Assets.getInstance();
      FixtureData fixtures = FixtureData.getInstance();
      SaveData saveData = SaveData.getInstance();
      this.screenId = id;
      boolean hasSecondCommand = false;
      String firstLabel = null;
      String secondLabel = null;
      switch(id) {
      case 1:
         if (this.homeScreen == null) {
            this.homeScreen = new HomeScreen(this);
         }

         this.homeScreen.prepare();
         return this.current = this.homeScreen;
      case 2:
         if (this.menuScreen == null) {
            this.menuScreen = new GameMenu(true, display);
         }

         this.menuScreen.pendingConfirm = false;
         this.menuScreen.showScreen(0);
         return this.current = this.menuScreen;
      case 3:
         if (this.menuScreen == null) {
            this.menuScreen = new GameMenu(true, display);
         }

         this.menuScreen.showScreen(9);
         return this.current = this.menuScreen;
      case 4:
      case 5: {
         ScrollList2 list;
         String[] lines;
         if (id == 4) {
            list = new ScrollList2(assets.getString(22));
            lines = assets.getStringArray(0);
         } else {
            list = new ScrollList2(assets.getString(23));
            lines = assets.getStringArray(1);
         }

         // Each line of the string array becomes its own paragraph.
         for(int i = 0; i < lines.length; ++i) {
            list.addText(lines[i] + "\n");
         }

         this.textList = list;
         this.current = list;
         break;
      }
      case 6:
      case 11:
         if (this.menuScreen == null) {
            this.menuScreen = new GameMenu(true, display);
         }

         this.menuScreen.showScreen(1);
         return this.current = this.menuScreen;
      case 7: {
         Palette palette = new Palette(assets.getString(19), fixtures.teamLabels, fixtures.getTeamIds());
         (palette).select(this.selection.team);
         this.resultScreen = palette;
         this.current = palette;
         break;
      }
      case 8: {
         ScrollList2 list = new ScrollList2(assets.getString(20));
         ChoiceItem choice = new ChoiceItem(assets.getString(20));
         String[] options = assets.getStringArray(4);

         for(int i = 0; i < options.length; ++i) {
            choice.append(options[i]);
         }

         // The saved slot 4 value preselects the matching option.
         choice.setSelected(saveData.getValue(4), true);
         list.addItem(choice);
         hasSecondCommand = true;
         this.optionList = list;
         this.current = list;
         break;
      }
      case 9:
      case 10: {
         // The first entry of each string array is the choice title
         ScrollList2 list = new ScrollList2(assets.getString(24));
         String[] options = assets.getStringArray(5);
         ChoiceItem choice = new ChoiceItem(options[0]);

         for(int i = 1; i < options.length; ++i) {
            choice.append(options[i]);
         }

         choice.setSelected(saveData.getValue(0), true);
         list.addItem(choice);
         options = assets.getStringArray(6);
         choice = new ChoiceItem(options[0]);

         for(int i = 1; i < options.length; ++i) {
            choice.append(options[i]);
         }

         choice.setSelected(saveData.getValue(1), true);
         list.addItem(choice);
         // Only screen 9 adds the choices for slots 2 and 3; screen 10, opened from the in-game
         // menu, edits slots 0 and 1 only.
         if (id == 9) {
            options = assets.getStringArray(7);
            choice = new ChoiceItem(options[0]);

            for(int i = 1; i < options.length; ++i) {
               choice.append(options[i]);
            }

            choice.setSelected(saveData.getValue(2), true);
            list.addItem(choice);
            options = assets.getStringArray(8);
            choice = new ChoiceItem(options[0]);

            for(int i = 1; i < options.length; ++i) {
               choice.append(options[i]);
            }

            choice.setSelected(saveData.getValue(3), true);
            list.addItem(choice);
         }

         hasSecondCommand = true;
         this.optionList = list;
         this.current = list;
         break;
      }
      case 12:
         if (this.menuScreen == null) {
            this.menuScreen = new GameMenu(true, display);
         }

         this.menuScreen.showScreen(22);
         return this.current = this.menuScreen;
      case 14:
         this.resultScreen = new Palette(assets.getString(21), new String[]{assets.getString(29), assets.getString(28)}, (int[])null);
         this.current = this.resultScreen;
         break;
      case 15:
         if (this.menuScreen == null) {
            this.menuScreen = new GameMenu(true, display);
         }

         this.menuScreen.showScreen(12);
         return this.current = this.menuScreen;
      case 16:
         this.homeScreen.clear();
         if (this.homeScreen == null) {
            this.homeScreen = new HomeScreen(this);
         }

         return this.current = this.homeScreen;
      case 17:
      case 18: {
         // The second command (label 44) confirms by navigating with 0, which ends the application
         // for 17 and returns to the main menu for 18. The back command (label 45) returns to the
         // hub.
         ScrollList2 list = new ScrollList2("");
         String message = "";
         if (id == 18) {
            message = assets.getString(27);
         } else if (id == 17) {
            message = assets.getString(26);
         }

         list.addText(message);
         firstLabel = assets.getString(45);
         hasSecondCommand = true;
         secondLabel = assets.getString(44);
         this.textList = list;
         this.current = list;
         break;
      }
      case 19:
         this.teamScreen.release();
         if (this.menuScreen == null) {
            this.menuScreen = new GameMenu(true, display);
         }

         this.menuScreen.showScreen(15);
         return this.current = this.menuScreen;
      default:
         break;
      }

      if (firstLabel == null) {
         firstLabel = assets.getString(42);
      }

      // Command type 2 is BACK and type 1 is SCREEN; commandAction recognises the back command
      // only by priority 99.
      Command command = new Command(firstLabel, 2, 99);
      this.current.addCommand(command);
      if (hasSecondCommand) {
         if (secondLabel == null) {
            secondLabel = assets.getString(41);
         }

         Command secondCommand = new Command(secondLabel, 1, 13);
         this.current.addCommand(secondCommand);
      }

      this.current.setCommandListener(this);
      return this.current;
   }
}
