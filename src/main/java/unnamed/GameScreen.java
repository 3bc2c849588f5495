/*
 * Runs the front-end menus as numbered states from 0 to 12, where each state is a list, a text
 * page, or a score or info view. changeState builds the current state's entries, targets and text,
 * paint draws that state, and handleKeyPressed sends keys to movement, selection or back.
 * currentState is static, and GameState holds the values that menu actions write (selection, sound
 * mode, level, lives) before AppCore.switchTo(2, true) leaves for play. setActive(false) loads the
 * images and title font and rebuilds the current state; paint needs the corner image it loads,
 * while onVisibilityChanged(false) drops both images again. In state 7, a typed key sequence is
 * compared with Layout.cheatCode to unlock level and health toggles, which an overlay announces.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

/**
 * Extends AppCore; the menu position and cheat flags are static, so they outlive one instance and
 * can be read without it.
 */
public final class GameScreen extends AppCore {
    /**
     * Index of the state on screen; within this class only changeState writes it, and paint,
     * handleKeyPressed and handleMenuAction all branch on it.
     */
    public static int currentState;
    /**
     * Flipped by the health cheat in state 7; this class only writes it.
     */
    public static boolean healthCheat;
    /**
     * Set when a left key (code 2 or 20) is pressed in state 5; nothing in this class clears it.
     */
    public static boolean leftPressed;
    public static boolean rightPressed;

    /**
     * GameState taken from AppCore.state in the constructor and handed to the menu and info
     * helpers, so all three read the same values.
     */
    private GameState context;
    /**
     * State shown before the last changeState call; state 1 reads it so that it stops audio only
     * when entered from the main menu.
     */
    private int previousState;
    public GameAssets assets;
    private MenuScreen menu;
    private InfoScreen infoScreen;
    private int[] keyCodes = new int[]{10, 17, 19, 23, 25, 3};
    /**
     * Keeps the cheat overlay visible in state 7; paint counts cheatFrames and clears this after
     * 21 paints.
     */
    private static boolean cheatMessageVisible;
    /**
     * Keys typed in state 7 before cheat mode. It is created on the first '*', and dropped by a
     * successful back action or when a game starts from cheat mode.
     */
    private StringBuffer cheatInput;
    /**
     * Loaded by setActive and, for the background only, lazily by drawBackground;
     * onVisibilityChanged sets both images to null.
     */
    private Image backgroundImage;
    private Image cornerImage;

    /**
     * Sets Config.frameDelay to 70, enables Config, puts the saved menu selection back to the
     * first row, and builds the menu and info helpers over the shared context; images are loaded
     * later by setActive.
     */
    public GameScreen() {
        this.context = (GameState)AppCore.state;
        Config.frameDelay = 70L;
        Config.enabled = true;
        this.assets = GameAssets.shared;
        GameState.menuSelection = 0;
        this.menu = new MenuScreen(this.context);
        this.infoScreen = new InfoScreen(this.context);
    }

    /**
     * Makes newState current and rebuilds its menu: entry text ids, targets (the state each entry
     * leads to), page text and sound. reinit resets that state's stored menu entry; passing false
     * keeps the row the player was on.
     */
    private void changeState(int newState, boolean reinit) {
        // -1 is treated as the main menu with a forced reset; previousState also ends as 0,
        // because currentState is set to 0 before it is copied.
        if(newState == -1) {
            this.previousState = 0;
            newState = 0;
            currentState = 0;
            reinit = true;
        }

        this.previousState = currentState;
        currentState = newState;
        // Every state starts with seven visible rows, scrolled to the top.
        this.menu.visibleRows = 7;
        this.menu.scrollOffset = 0;
        if(reinit) {
            this.menu.entries[newState].reset();
        }

        // Default of six rows; list states call prepare again with their own count.
        this.menu.prepare(6);
        // InfoScreen reads the same state number.
        InfoScreen.mode = newState;
        int count;
        int[] items;
        int[] targets;
        int lines;
        String text;
        switch(newState) {
            case 0:
                // The main menu has seven rows when showExtraItem is set, adding item 19, which
                // leads to state 12; otherwise it has six.
                if(GameMIDlet.showExtraItem) {
                    items = new int[]{14, 15, 16, 17, 18, 19, 20};
                    targets = new int[]{7, 1, 2, 3, 8, 12, 4};

                    // The fifth entry (item 18) leads to submenu 8 when extraInfoEnabled is the
                    // string "true" and extraInfoValue is non-empty, otherwise straight to state
                    // 5. A null extraInfoEnabled throws NullPointerException on equals and also
                    // falls back to 5.
                    try {
                        if(GameMIDlet.extraInfoEnabled.equals("true") && GameMIDlet.extraInfoValue != null && !GameMIDlet.extraInfoValue.equals("")) {
                            targets[4] = 8;
                        } else {
                            targets[4] = 5;
                        }
                    } catch (Exception e) {
                        targets[4] = 5;
                    }

                    count = items.length;
                    this.menu.prepare(count);
                    this.menu.setup(newState, items, targets, -1, -1, count, -1, -1, 0, -1);
                    this.menu.setItems(newState, items, count);
                    // Sound 0 starts with the main menu; most other states call stop on entry.
                    this.assets.play((byte)0);
                    break;
                }

                items = new int[]{14, 15, 16, 17, 18, 20};
                targets = new int[]{7, 1, 2, 3, 8, 4};

                try {
                    if(GameMIDlet.extraInfoEnabled.equals("true") && GameMIDlet.extraInfoValue != null && !GameMIDlet.extraInfoValue.equals("")) {
                        targets[4] = 8;
                    } else {
                        targets[4] = 5;
                    }
                } catch (Exception e) {
                    targets[4] = 5;
                }

                count = items.length;
                this.menu.prepare(count);
                this.menu.setup(newState, items, targets, -1, -1, count, -1, -1, 0, -1);
                this.menu.setItems(newState, items, count);
                this.assets.play((byte)0);
                // Only the six-row branch clears GameFlags.pending, because the seven-row branch
                // breaks out earlier.
                GameFlags.pending = false;
                break;
            case 1:
                // Audio is stopped only when coming from state 0. When the sound entry leads back
                // to state 1, the feedback sound played in handleMenuAction is therefore not cut
                // off.
                if(this.previousState == 0) {
                    this.assets.stop();
                }

                // The first entry's text id is the current soundMode (10 or 11, set in
                // handleMenuAction), so its label follows the setting; entry 12 opens the
                // clear-data confirmation, state 9.
                items = new int[]{GameState.soundMode, 12};
                targets = new int[]{1, 9};
                count = items.length;

                this.menu.prepare(count);
                this.menu.setup(newState, items, targets, -1, -1, count, -1, 0, 0, 1);
                this.menu.setItems(newState, items, count);
                break;
            case 2:
                this.assets.stop();
                // Lines that fit the page: content height minus a row gap above and below, divided
                // by line height, less one. For example, contentHeight 200, rowGap 10 and
                // lineHeight 15 give 180 / 15 - 1 = 11.
                lines = (Layout.contentHeight - (GameState.rowGap << 1)) / GameState.lineHeight - 1;
                text = GameAssets.strings.get(27);
                this.assets.textPane.setText(text, lines);
                // States 2 and 3 are scrollable pages: keys 1/18 and 6/24 scroll textPane instead
                // of moving a selection.
                this.menu.setup(newState, null, null, 16, -1, 0, -1, 0, -1, 1);
                break;
            case 3:
                this.assets.stop();
                text = GameAssets.strings.get(30);
                lines = (Layout.contentHeight - (GameState.rowGap << 1)) / GameState.lineHeight - 1;
                this.assets.textPane.setText(text, lines);
                this.menu.setup(newState, null, null, 17, -1, 0, -1, 0, -1, 1);
                break;
            case 4:
                this.assets.stop();
                lines = (Layout.contentHeight - (GameState.rowGap << 1)) / GameState.lineHeight - 1;
                text = GameAssets.strings.get(26);
                this.assets.textPane.setText(text, lines);
                // Text page whose select action calls GameAssets.exitGame; only key 27 selects it,
                // because key 21 is ignored in state 4.
                this.menu.setup(newState, null, null, -1, -1, 0, -1, 0, 2, 3);
                break;
            case 5:
                this.assets.stop();
                // With showDetails true, paint draws this state through context.scores rather than
                // InfoScreen.
                this.infoScreen.showDetails = true;

                // Same extraInfo test as the main menu. The eighth argument matches the state that
                // opens each page: 8 here and for state 6, 7 for state 10, 1 for state 9, and 0
                // for main-menu children.
                try {
                    if(GameMIDlet.extraInfoEnabled.equals("true") && GameMIDlet.extraInfoValue != null && !GameMIDlet.extraInfoValue.equals("")) {
                        this.menu.setup(newState, null, null, 50, -1, 0, -1, 8, -1, 1);
                        break;
                    }

                    this.menu.setup(newState, null, null, 18, -1, 0, -1, 0, -1, 1);
                } catch (Exception e) {
                    this.menu.setup(newState, null, null, 18, -1, 0, -1, 0, -1, 1);
                }
                break;
            case 6:
                this.assets.stop();
                // State 6 is drawn by InfoScreen only while showDetails is false; this branch
                // leaves showDetails as it is, and the back key sets it to false.
                this.infoScreen.prepare();
                this.menu.setup(newState, null, null, 53, -1, 0, -1, 8, -1, 1);
                break;
            case 7:
                this.assets.stop();
                // The first entry (text 21) leads to confirmation state 11 only once a level above
                // 1 has been reached. Otherwise its target is -1, and handleMenuAction starts a
                // game directly.
                if(GameState.levelReached > 1) {
                    items = new int[]{21, 22};
                    targets = new int[]{11, 10};
                } else {
                    items = new int[]{21, 22};
                    targets = new int[]{-1, 10};
                }

                count = items.length;

                this.menu.prepare(count);
                if(GameState.levelReached > 1) {
                    this.menu.setup(newState, items, targets, -1, -1, count, 11, 0, 0, 1);
                } else {
                    this.menu.setup(newState, items, targets, -1, -1, count, -1, 0, 0, 1);
                }

                this.menu.setItems(newState, items, count);
                break;
            case 8:
                this.assets.stop();
                items = new int[]{50, 53};
                targets = new int[]{5, 6};
                count = items.length;
                this.menu.prepare(count);
                this.menu.setup(newState, items, targets, -1, -1, count, -1, 0, 0, 1);
                this.menu.setItems(newState, items, count);
                GameFlags.pending = false;
                break;
            case 9:
                lines = (Layout.contentHeight - (GameState.rowGap << 1)) / GameState.lineHeight - 1;
                text = GameAssets.strings.get(13);
                this.assets.textPane.setText(text, lines);
                this.menu.setup(newState, null, null, -1, 0, -1, 1, 1, 2, 3);
                break;
            case 10:
                this.assets.stop();
                // No targets are needed: handleMenuAction stores the selected row as
                // GameState.world and starts play.
                items = new int[]{63, 65};
                targets = new int[]{-1, -1};
                count = items.length;

                this.menu.prepare(count);
                this.menu.setup(newState, items, targets, -1, -1, count, -1, 7, 0, 1);
                this.menu.setItems(newState, items, count);
                break;
            case 11:
                // Confirmation shown before continuing: select continues from levelReached, while
                // back restarts from level 1 and saves that reset.
                text = GameAssets.strings.get(82);
                // Lines are counted from the header height in rowGap steps; for example, header.h
                // 100 and rowGap 10 give (100 - 20) / 10 = 8.
                lines = (this.menu.header.h - (GameState.rowGap << 1)) / GameState.rowGap;
                this.assets.textPane.setText(text, lines);
                this.menu.setup(newState, null, null, -1, -1, 0, -1, -1, 2, 3);
                break;
            case 12:
                this.assets.stop();
                // Text for main-menu item 19; selecting it starts BackgroundTask on a new thread.
                text = GameAssets.strings.get(45);
                lines = (this.menu.header.h - (GameState.rowGap << 1)) / GameState.rowGap;
                this.assets.textPane.setText(text, lines);
                this.menu.setup(newState, null, null, -1, -1, 0, -1, 0, 2, 3);
        }

    }

    /**
     * With false, drops both image references. drawBackground reloads the background on demand,
     * but the corner image is reloaded only by setActive.
     */
    public final void onVisibilityChanged(boolean interrupted) {
        if(!interrupted) {
            if(this.backgroundImage != null) {
                this.backgroundImage = null;
            }

            if(this.cornerImage != null) {
                this.cornerImage = null;
            }
        }

    }

    /**
     * With false, loads any missing image, reloads the title font every time, then rebuilds the
     * current state and restores the row stored in GameState.menuSelection.
     */
    public final void setActive(boolean resumed) {
        if(!resumed) {
            if(this.backgroundImage == null) {
                this.backgroundImage = ImageLoader.load(4096);
            }

            if(this.cornerImage == null) {
                this.cornerImage = ImageLoader.load(9216);
            }

            ImageLoader.release();
            if(GameAssets.titleFont != null) {
                GameAssets.titleFont = null;
            }

            GameAssets.titleFont = ImageLoader.load(19456);

            this.context.loading = false;
            this.menu.init(7, 13);
            // reinit false keeps the stored entry, so the selection survives deactivation.
            this.changeState(currentState, false);
            // paint copies the selection into GameState.menuSelection on each frame of a list
            // state, which is the value restored here.
            this.menu.entries[currentState].selected = GameState.menuSelection;
        }
    }

    /**
     * Draws in layers: a white fill, the centered background, and the corner image for states 0,
     * 1, 7 and 8. It then draws the state's content and soft keys, and last the cheat overlay in
     * state 7.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, GameState.width, GameState.height);
        if(currentState != 0 && currentState != 7) {
            this.drawBackground(graphics);
            if(currentState == 1 || currentState == 8) {
                // The corner image is anchored bottom-right by subtracting its size from the
                // screen size while using a top-left anchor.
                graphics.drawImage(this.cornerImage, GameState.width - this.cornerImage.getWidth(), GameState.height - this.cornerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        } else {
            // Score data is refreshed on every paint of states 0 and 7.
            this.context.scores.refresh();
            this.drawBackground(graphics);
            graphics.drawImage(this.cornerImage, GameState.width - this.cornerImage.getWidth(), GameState.height - this.cornerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        }

        if(currentState != 5 && currentState != 6) {
            MenuScreen menuScreen = this.menu;
            if(currentState != -1) {
                if(currentState != 2 && currentState != 3) {
                    if(currentState == 11) {
                        // Centers the text vertically above the footer: screen height minus the
                        // visible footer minus the text height, halved. Subtraction binds tighter
                        // than the shift, so the whole difference is halved; for example, 320
                        // high, footer 40 with inset 10, and 5 lines of 16 give (320 - 30 - 80) >>
                        // 1 = 105.
                        menuScreen.assets.textPane.paint(graphics, GameState.height - (Layout.footerHeight - Layout.footerInset) - menuScreen.assets.textPane.lineCount * menuScreen.assets.font.height() >> 1, true);
                        // Resets any clip the text pane narrowed, so later drawing covers the
                        // whole screen.
                        graphics.setClip(0, 0, GameState.width, GameState.height);
                    } else if(currentState == 12) {
                        menuScreen.assets.textPane.paint(graphics, GameState.height - (Layout.footerHeight - Layout.footerInset) - menuScreen.assets.textPane.lineCount * menuScreen.assets.font.height() >> 1, true);
                        graphics.setClip(0, 0, GameState.width, GameState.height);
                    } else if(currentState != 4 && currentState != 9) {
                        GameState.menuSelection = menuScreen.entries[currentState].selected;
                        int count = menuScreen.count;
                        // A first item with text id -2 means the list draws no rows.
                        if(menuScreen.items[0].textId == -2) {
                            count = 0;
                        }

                        // Rows follow menu.order; the first -1 slot, or an item with text id -1,
                        // ends the list.
                        for(int row = 0; row < count && menuScreen.order[row] != -1 && menuScreen.items[menuScreen.order[row]].textId != -1; ++row) {
                            int index = menuScreen.order[row];
                            menuScreen.assets.font.use(GameAssets.bodyFont);
                            if(menuScreen.items[index].textId != -1 && menuScreen.items[index].textId != -2) {
                                String text = GameAssets.strings.get(menuScreen.items[index].textId);
                                int width = menuScreen.assets.font.stringWidth(text.toUpperCase());
                                // Centered text; for example, screen width 240 and text width 100
                                // give x = 70.
                                int x = GameState.width - width >> 1;
                                menuScreen.assets.font.draw(graphics, text.toUpperCase(), x, menuScreen.rows[row].y, Graphics.TOP | Graphics.LEFT);
                                // The selection is compared with the item index, not the row. It
                                // is marked by an 8-pixel dot 15 pixels left of the text and 2
                                // pixels below the row top.
                                if(menuScreen.entries[currentState].selected == index) {
                                    menuScreen.assets.font.use(GameAssets.bodyFont);
                                    graphics.setColor(16776960);
                                    graphics.fillArc((GameState.width - width >> 1) - 15, menuScreen.rows[row].y + 2, 8, 8, 0, 360);
                                }

                                // Strike out the option while there is no stored data for it
                                if(currentState == 1 && index == 1 && !menuScreen.context.scores.hasSavedData()) {
                                    // The strike uses the width of the same uppercased label and
                                    // sits half a character height below the row top.
                                    graphics.setColor(-9496821);
                                    GameCanvas.drawStrikeLine(graphics, x, menuScreen.rows[row].y + (menuScreen.assets.font.charHeight('R') >> 1), menuScreen.assets.font.stringWidth(text.toUpperCase()), 1);
                                }
                            }
                        }
                    } else {
                        // States 4 and 9 switch to the title font before their centered text;
                        // states 11 and 12 draw in whatever font is current.
                        menuScreen.assets.font.use(GameAssets.titleFont);
                        menuScreen.assets.textPane.paint(graphics, GameState.height - (Layout.footerHeight - Layout.footerInset) - menuScreen.assets.textPane.lineCount * menuScreen.assets.font.height() >> 1, true);
                        graphics.setClip(0, 0, GameState.width, GameState.height);
                    }
                } else {
                    // States 2 and 3 put the title one pixel under the menu top and start the text
                    // two row gaps below it.
                    menuScreen.header.y = Layout.menuTop + 1;
                    if(menuScreen.entries[currentState].titleId != -1) {
                        menuScreen.assets.font.use(GameAssets.bodyFont);
                        String title = GameAssets.strings.get(menuScreen.entries[currentState].titleId).toUpperCase();
                        int width = menuScreen.assets.font.stringWidth(title.toUpperCase());
                        menuScreen.assets.font.draw(graphics, title, GameState.width - width >> 1, menuScreen.header.y, Graphics.TOP | Graphics.LEFT);
                    }

                    menuScreen.assets.textPane.paint(graphics, menuScreen.header.y + (GameState.rowGap << 1), true);
                    graphics.setClip(0, 0, GameState.width, GameState.height);
                }

                // Soft-key labels come from the state's entry and are drawn for every state except
                // 5 and 6.
                menuScreen.context.drawSoftKeys(menuScreen.entries[currentState].leftKey, menuScreen.entries[currentState].rightKey, graphics);
            }
        } else if(!this.infoScreen.showDetails) {
            this.infoScreen.paint(graphics);
        } else {
            this.context.scores.paint(graphics, currentState);
        }

        // The cheat feedback is a 40-pixel band centered vertically, with its text starting 10
        // pixels above the middle.
        if(currentState == 7 && cheatMessageVisible) {
            graphics.setColor(12939054);
            graphics.fillRect(0, (GameState.height >> 1) - 20, GameState.width, 40);
            this.assets.font.use(GameAssets.titleFont);
            if(cheatText.equals("TRUE")) {
                this.assets.font.draw(graphics, "CHEAT ACTIVATE ", GameState.width >> 1, (GameState.height >> 1) - 10, Graphics.TOP | Graphics.HCENTER);
            } else if(cheatText.equals("LEVEL")) {
                // Appends the level that handleKeyPressed has already advanced.
                this.assets.font.draw(graphics, "CHEAT ACTIVATE " + cheatText + (GameState.level), GameState.width >> 1, (GameState.height >> 1) - 10, Graphics.TOP | Graphics.HCENTER);
            } else {
                this.assets.font.draw(graphics, "CHEAT ACTIVATE " + cheatText, GameState.width >> 1, (GameState.height >> 1) - 10, Graphics.TOP | Graphics.HCENTER);
            }

            // Counts paints, not time: the band stays for 21 paints, then the counter restarts.
            ++cheatFrames;
            if(cheatFrames > 20) {
                cheatMessageVisible = false;
                cheatFrames = 0;
            }
        }

    }

    private static boolean cheatMode = false;
    private static String cheatText;
    private static int cheatFrames;

    /**
     * In state 7 this first feeds the cheat logic from assets.isKeyPressed. It then always
     * dispatches keyCode: 1/18 up, 6/24 down, 2/20 and 5/22 mode toggles in state 5, 21 and 27
     * select, 29 back; other codes do nothing.
     */
    public final void handleKeyPressed(int keyCode) {
        if(currentState == 7) {
            if(cheatMode) {
                // In cheat mode, key 10 advances the level and wraps from 12 to 1, while key 3
                // flips the health cheat.
                if(this.assets.isKeyPressed((byte)10)) {
                    cheatMessageVisible = true;
                    cheatText = "LEVEL";
                    GameState.level += 1;
                    if(GameState.level > 12) {
                        GameState.level = 1;
                    }
                } else if(this.assets.isKeyPressed((byte)3)) {
                    cheatMessageVisible = true;
                    if(!healthCheat) {
                        healthCheat = true;
                        cheatText = "HEALTH TRUE";
                    } else {
                        healthCheat = false;
                        cheatText = "HEALTH FALSE";
                    }
                }
            } else {
                // Collect the typed sequence; it starts with '*' and is checked when '#' is typed
                if(this.assets.isKeyPressed((byte)10)) {
                    // Key 10 adds '*' at any point; digits and '#' are recorded only once the
                    // buffer has content.
                    if(this.cheatInput == null) {
                        this.cheatInput = new StringBuffer();
                    }

                    this.cheatInput.append('*');
                }

                if(this.cheatInput != null && this.cheatInput.length() > 0) {
                    if(this.assets.isKeyPressed((byte)3)) {
                        this.cheatInput.append('#');
                        // Matching happens only on '#'. A failed attempt stays in the buffer and
                        // later keys append to it until a back action discards it.
                        if(this.cheatInput.toString().compareTo(Layout.cheatCode) == 0) {
                            cheatMode = true;
                            cheatMessageVisible = true;
                            cheatText = "TRUE";
                        }
                    } else if(this.assets.isKeyPressed((byte)16)) {
                        this.cheatInput.append('0');
                    } else if(this.assets.isKeyPressed((byte)17)) {
                        this.cheatInput.append('1');
                    } else if(this.assets.isKeyPressed((byte)18)) {
                        this.cheatInput.append('2');
                    } else if(this.assets.isKeyPressed((byte)19)) {
                        this.cheatInput.append('3');
                    } else if(this.assets.isKeyPressed((byte)20)) {
                        this.cheatInput.append('4');
                    } else if(this.assets.isKeyPressed((byte)21)) {
                        this.cheatInput.append('5');
                    } else if(this.assets.isKeyPressed((byte)22)) {
                        this.cheatInput.append('6');
                    } else if(this.assets.isKeyPressed((byte)23)) {
                        this.cheatInput.append('7');
                    } else if(this.assets.isKeyPressed((byte)24)) {
                        this.cheatInput.append('8');
                    } else if(this.assets.isKeyPressed((byte)25)) {
                        this.cheatInput.append('9');
                    }
                }
            }
        }

        switch(keyCode) {
            case 1:
                // Text pages 2 and 3 scroll their pane; every other state moves the selection.
                if(currentState != 2 && currentState != 3) {
                    this.menu.moveUp(currentState);
                    return;
                }

                this.assets.textPane.scroll(true);
                return;
            case 2:
                switch(currentState) {
                    case 0:
                        return;
                    case 1:
                        return;
                    case 2:
                        return;
                    case 3:
                        return;
                    case 4:
                        return;
                    case 5:
                        // In state 5, the left and right keys both flip GameState.mode between 0
                        // and 1 and set their own pressed flag; any other mode value is left
                        // unchanged.
                        leftPressed = true;
                        if(GameState.mode == 0) {
                            GameState.mode = 1;
                        } else if(GameState.mode == 1) {
                            GameState.mode = 0;
                        }
                        return;
                    case 6:
                        return;
                    case 7:
                        return;
                    case 8:
                        return;
                    case 9:
                        return;
                    case 10:
                        return;
                    default:
                        return;
                }
            case 3:
            case 4:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 19:
            case 23:
            case 25:
            default:
                break;
            case 5:
                switch(currentState) {
                    case 0:
                        return;
                    case 1:
                        return;
                    case 2:
                        return;
                    case 3:
                        return;
                    case 4:
                        return;
                    case 5:
                        rightPressed = true;
                        if(GameState.mode == 0) {
                            GameState.mode = 1;
                        } else if(GameState.mode == 1) {
                            GameState.mode = 0;
                        }
                        return;
                    case 6:
                        return;
                    case 7:
                        return;
                    case 8:
                        return;
                    case 9:
                        return;
                    case 10:
                        return;
                    default:
                        return;
                }
            case 6:
                if(currentState != 2 && currentState != 3) {
                    this.menu.moveDown(currentState);
                    return;
                }

                this.assets.textPane.scroll(false);
                return;
            case 18:
                if(currentState != 2 && currentState != 3) {
                    this.menu.moveUp(currentState);
                    return;
                }

                this.assets.textPane.scroll(true);
                return;
            case 20:
                switch(currentState) {
                    case 0:
                        return;
                    case 1:
                        return;
                    case 2:
                        return;
                    case 3:
                        return;
                    case 4:
                        return;
                    case 5:
                        leftPressed = true;
                        if(GameState.mode == 0) {
                            GameState.mode = 1;
                        } else if(GameState.mode == 1) {
                            GameState.mode = 0;
                        }
                        return;
                    case 6:
                        return;
                    case 7:
                        return;
                    case 8:
                        return;
                    case 9:
                        return;
                    case 10:
                        return;
                    default:
                        return;
                }
            case 21:
                // Key 21 selects, except on text pages 4, 9, 11 and 12, which respond only to key
                // 27.
                if(currentState != 9 && currentState != 4 && currentState != 11 && currentState != 12) {
                    this.handleMenuAction();
                    return;
                }
                return;
            case 22:
                switch(currentState) {
                    case 0:
                        return;
                    case 1:
                        return;
                    case 2:
                        return;
                    case 3:
                        return;
                    case 4:
                        return;
                    case 5:
                        rightPressed = true;
                        if(GameState.mode == 0) {
                            GameState.mode = 1;
                        } else if(GameState.mode == 1) {
                            GameState.mode = 0;
                        }
                        return;
                    case 6:
                        return;
                    case 7:
                        return;
                    case 8:
                        return;
                    case 9:
                        return;
                    case 10:
                        return;
                    default:
                        return;
                }
            case 24:
                if(currentState != 2 && currentState != 3) {
                    this.menu.moveDown(currentState);
                    return;
                }

                this.assets.textPane.scroll(false);
                return;
            case 27:
                // Key 27 selects in every state.
                this.handleMenuAction();
                return;
            case 29:
                // Back first resets GameState.counter and clears InfoScreen's detail view,
                // whatever the state.
                GameState.counter = 0;
                this.infoScreen.showDetails = false;
                this.infoScreen.content = null;

                // Backing out of continue confirmation 11 starts a fresh game: progress returns to
                // level 1 with 2 lives and 16 health, is saved, and play begins.
                if(currentState == 11) {
                    GameState.levelReached = 1;
                    GameState.level = 1;
                    GameState.mode = 0;
                    GameState.lives = 2;
                    GameState.health = 16;
                    GameState.progress = 0;
                    GameState.stage = 1;
                    GameState.bonus = 0;
                    GameState.checkpointScore = 0;
                    this.context.scores.saveData();
                    AppCore.switchTo(2, true);
                    return;
                }

                // Otherwise moves to the entry's back target, keeping its stored selection, and
                // abandons any cheat entry and cheat mode.
                if(this.menu.canGoBack(currentState)) {
                    this.changeState(this.menu.backTarget(currentState), false);
                    if(this.cheatInput != null) {
                        this.cheatInput = null;
                        cheatMode = false;
                    }
                }
        }

    }

    /**
     * Runs the selected entry's action for the current state. It then follows the entry's target
     * state, unless the action has already started play, which stateChanged records.
     */
    private void handleMenuAction() {
        int stateChanged = 0;
        switch(currentState) {
            case 0:
                break;
            case 1:
                // Text ids -1 and -2 mark empty slots and trigger no action.
                if(this.menu.items[this.menu.entries[currentState].selected].textId != -1 && this.menu.items[this.menu.entries[currentState].selected].textId != -2) {
                    switch(this.menu.items[this.menu.entries[currentState].selected].textId) {
                        case 10:
                            // Picking label 10 turns sound off and makes the entry show 11;
                            // picking 11 turns sound on and plays sound 4 as feedback.
                            GameState.soundMode = 11;
                            GameAssets.soundOn = false;
                            this.assets.stop();
                            break;
                        case 11:
                            GameState.soundMode = 10;
                            GameAssets.soundOn = true;
                            this.assets.stop();
                            this.assets.play((byte)4);
                            break;
                        case 12:
                            // While nothing is saved, the clear-data entry returns before the move
                            // to state 9.
                            if(!this.context.scores.hasSavedData()) {
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 4:
                GameAssets.exitGame();
                break;
            case 7:
                // Reached only without a continue point. It starts at levelReached (1 or less)
                // with mode 0, 2 lives and 16 health, and restores bonus from checkpointScore.
                if(GameState.levelReached <= 1 && this.menu.items[this.menu.entries[currentState].selected].textId != -1 && this.menu.items[this.menu.entries[currentState].selected].textId != -2
                        && this.menu.items[this.menu.entries[currentState].selected].textId == 21) {
                    GameState.mode = 0;
                    GameState.lives = 2;
                    GameState.health = 16;
                    GameState.progress = 0;
                    GameState.stage = 1;
                    if(!cheatMode) {
                        GameState.level = GameState.levelReached;
                        GameState.bonus = GameState.checkpointScore;
                    } else {
                        if(this.cheatInput.length() > 0) {
                            this.cheatInput.delete(0, this.cheatInput.length());
                        }

                        this.cheatInput = null;
                        cheatMode = false;
                        GameState.bonus = GameState.checkpointScore;
                    }
                    AppCore.switchTo(2, true);
                }
                break;
            case 9:
                // The data is wiped and then saved, so the cleared state persists.
                this.context.scores.clearData();
                this.context.scores.saveData();
                break;
            case 10:
                // Play is started here, so no menu transition follows.
                stateChanged = 1;
                GameState.mode = 1;
                GameState.health = 16;
                GameState.stage = 1;
                GameState.progress = 0;
                GameState.lives = 2;
                // The selected row index becomes the world number; for example, the second row
                // gives world 1.
                GameState.world = (byte)this.menu.entries[currentState].selected;
                GameState.score = 0;
                System.out.println("SCore in Environment" + GameState.score);
                AppCore.switchTo(2, true);
                break;
            case 11:
                GameState.mode = 0;
                GameState.lives = 2;
                GameState.health = 16;
                GameState.progress = 0;
                GameState.stage = 1;
                // Same start as the direct path from state 7, but here level comes from
                // levelReached, which can be above 1.
                if(!cheatMode) {
                    GameState.level = GameState.levelReached;
                    GameState.bonus = GameState.checkpointScore;
                } else {
                    if(this.cheatInput.length() > 0) {
                        this.cheatInput.delete(0, this.cheatInput.length());
                    }

                    this.cheatInput = null;
                    cheatMode = false;
                    GameState.bonus = GameState.checkpointScore;
                }
                AppCore.switchTo(2, true);
                break;
            case 12:
                (new Thread(new BackgroundTask(this))).start();
                break;
            default:
                break;
        }

        // Only a move to a different state resets that state's entry; re-entering the same state,
        // as the sound toggle does, keeps the selection.
        if(stateChanged == 0 && this.menu.canSelect(currentState)) {
            int nextState = this.menu.selectTarget(currentState);
            this.changeState(nextState, nextState != currentState);
        }
    }

    /**
     * Loads the background on first use or after onVisibilityChanged dropped it, then draws it
     * centered on the screen.
     */
    private void drawBackground(Graphics g) {
        if(this.backgroundImage == null) {
            this.backgroundImage = ImageLoader.load(4096);
        }

        g.drawImage(this.backgroundImage, GameState.width >> 1, GameState.height >> 1, Graphics.VCENTER | Graphics.HCENTER);
    }
}
