package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * The script engine and the message pop-ups.
 *
 * Script format (.s resources, UTF-8 text): one command per line, "name arg arg ...", the
 * arguments separated by spaces; the last argument of a command that takes text is the rest of
 * the line ("\n" in it breaks the line). Empty lines and lines starting with '#' are ignored. A
 * line ":name" is a label. "if VAR OP VALUE LABEL" (OP one of == != < > <= >=) jumps to LABEL
 * when variable VAR compares true with the number VALUE; "goto LABEL" always jumps. "wait MS"
 * pauses, "run PATH" continues with another script, "end" stops the script, and "control" stops
 * it and hands the map to the player (mode 5, as the end of a script does). Commands that open a
 * dialogue, pop-up, text page, choice list or camera pan stop the script (mode 4, or a screen other
 * than the map) until the canvas resumes it with reset(3) / setMode(3) or returns to the map.
 * A script that runs "map" is the scene script: a loaded game runs it again, the hero then
 * standing where the save left him. Named variables are saved with the game by their index in
 * VAR_NAMES; new names go at the end of that table so older saves stay readable.
 */
public class MessageBox {

    /**
     * 3 = the script runs (or, with no script left, hands over to the player), 4 = the script
     * waits (dialogue, battle, scripted walk, map loading), 5 = the player walks.
     */
    static byte mode = 3;
    /** The lines of the running script; step is the next one. */
    static Vector scriptLines = new Vector(90);
    /** Every script variable, in the order of VAR_NAMES. Saved as short count, int[count]. */
    static final String[] VAR_NAMES = {
        // used by the canvas
        "ST", "optionIndex", "level", "isGetFly", "zxrw1", "tankNum", "isSend",
        // used by the engine and the scripts
        "personality", "skillGiven", "innDone", "slimeKills"
    };
    static int[] flags = new int[VAR_NAMES.length];
    static int flagCount = VAR_NAMES.length;
    /** The scene script (see the class comment); the canvas saves it as sceneName. */
    static String currentScene;
    /** Loading screen 2: loadedCount of totalCount steps done. totalCount is never 0. */
    static int loadedCount;
    static int totalCount = 1;
    /** While set the loading screen stays black. */
    static boolean suspended;

    GameCanvas game;
    boolean loadedFromSave;
    /** Index of the next line of scriptLines. */
    int step;
    String text = " ";
    /** Map events; cleared whenever a map is entered. */
    Vector events = new Vector();

    /** Path of the running script. */
    private String scriptPath;
    /** End of a "wait", or 0. */
    private long waitUntil;
    /** Set by load(): the next "map" puts the hero where the save left him. */
    private boolean restoring;

    MessageBox(GameCanvas game) {
        this.game = game;
    }

    // ---------------------------------------------------------------- variables

    static int getVar(String name) {
        int i = varIndex(name);
        return i < 0 ? 0 : flags[i];
    }

    static void setVar(String name, int value) {
        int i = varIndex(name);
        if (i < 0) {
            System.out.println("MessageBox: unknown variable " + name);
            return;
        }
        flags[i] = value;
    }

    private static int varIndex(String name) {
        for (int i = 0; i < VAR_NAMES.length; i++) {
            if (VAR_NAMES[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- control

    void setMode(int m) {
        mode = (byte) m;
    }

    /** Same as setMode: reset(3) resumes a waiting script. */
    void reset(int m) {
        setMode(m);
    }

    /**
     * Loads the script resource and starts it from its first line. On the loading screen the
     * bar's total grows to cover its lines ("loading N" sets it outright).
     */
    void runScript(String path) {
        scriptLines.removeAllElements();
        step = 0;
        waitUntil = 0;
        scriptPath = path;
        Vector lines = readLines(path);
        if (lines == null) {
            System.out.println("MessageBox: no script " + path);
            return;
        }
        for (int i = 0; i < lines.size(); i++) {
            scriptLines.addElement(lines.elementAt(i));
        }
        // On the loading screen every line counts as one step of the bar.
        if (GameCanvas.screenState == 2 && loadedCount + lines.size() > totalCount) {
            totalCount = loadedCount + lines.size();
        }
        mode = 3;
    }

    /** Name of the script of map cell (tileX, tileY), or null. */
    String scriptAt(int tileX, int tileY) {
        if (game.map == null) {
            return null;
        }
        return game.map.scriptAt(tileX, tileY);
    }

    /** Before a new or loaded game is built: no script, variables 0, loading screen reset. */
    void prepare() {
        scriptLines.removeAllElements();
        step = 0;
        waitUntil = 0;
        restoring = false;
        scriptPath = null;
        currentScene = null;
        text = " ";
        events.removeAllElements();
        for (int i = 0; i < flags.length; i++) {
            flags[i] = 0;
        }
        loadedCount = 0;
        totalCount = 1;
        suspended = true;
        mode = 3;
        GameCanvas.pickRandomTip();
    }

    /**
     * Last step of startGame: the script of a new game (/start.s) or the scene of a loaded one
     * (queued by load) starts running.
     */
    void begin() {
        suspended = false;
        mode = 3;
    }

    /**
     * Rebuilds the scene after loadGame: the personality comes back from its variable and the
     * saved scene script runs again; its "map" command puts the hero at the saved position.
     */
    void load(String sceneName) {
        GameCanvas.heroActor.personality.type = getVar("personality");
        restoring = true;
        runScript(sceneName);
    }

    /**
     * One frame of the interpreter (screens 0, 2, 15 and 18). While mode is 3 it runs lines until
     * one waits or leaves the map; on the loading screen it runs one line per frame and counts it.
     * The end of the script hands the map to the player.
     */
    void update() {
        if (GameCanvas.inBattle || mode != 3) {
            return;
        }
        if (waitUntil != 0) {
            if (System.currentTimeMillis() < waitUntil) {
                return;
            }
            waitUntil = 0;
        }
        int count = 0;
        while (mode == 3 && waitUntil == 0 && (GameCanvas.screenState == 2 || GameCanvas.screenState == 18)) {
            if (step >= scriptLines.size()) {
                finish();
                return;
            }
            String line = (String) scriptLines.elementAt(step++);
            execute(line);
            if (GameCanvas.screenState == 2) {
                if (loadedCount < totalCount) {
                    loadedCount++;
                }
                return;
            }
            if (++count >= 200) {
                return;
            }
        }
    }

    /** The script is over: the player walks; the loading screen gives way to the map. */
    private void finish() {
        scriptLines.removeAllElements();
        step = 0;
        restoring = false;
        mode = 5;
        if (GameCanvas.screenState == 2) {
            loadedCount = totalCount;
            GameCanvas.screenState = 18;
        }
    }

    // ---------------------------------------------------------------- pop-ups

    /**
     * The pop-up message, screen 11, over the current screen (kept in nextState). ms > 0 closes it
     * after ms milliseconds, 0 waits for the back key. clear blacks out the background.
     */
    void showMessage(String message, int ms, boolean modal, boolean clear) {
        GameCanvas.nextState = GameCanvas.screenState;
        game.exp = ms;
        game.bonusCounter = 0;
        GameCanvas.itemNames2 = GameCanvas.wrapText(message, 180);
        game.shopMenu = new SelectionList(null, GameCanvas.itemNames2, 0, 0, GameCanvas.itemNames2.length, 1, 190);
        game.shopMenu.compact = true;
        game.shopMenu.hasBackground = true;
        game.shopMenu.centerX();
        game.shopMenu.centerY();
        game.clearBackground = clear;
        // Shown last, so that a paint of screen 11 never finds the previous text.
        GameCanvas.screenState = 11;
    }

    /** After a choice: shows that text as a dialogue, or with none resumes the script. */
    void showText(String message) {
        if (message == null || message.length() == 0) {
            setMode(3);
            return;
        }
        openDialogue("", message);
    }

    /** Dialogue screen 10: the speaker's name and the text, two lines a page. */
    private void openDialogue(String speaker, String message) {
        text = message;
        GameCanvas.dialogLines2 = GameCanvas.wrapText(message, 215);
        game.lineIndex = 0;
        game.pageMode = 0;
        game.charIndex2 = 0;
        game.isDialogOpen = false;
        game.helpText = speaker;
        game.backgroundImage = null;
        GameCanvas.flipLayout = false;
        GameCanvas.screenState = 10;
        mode = 4;
    }

    // ---------------------------------------------------------------- inventory

    void addItem(int itemId, int count, boolean notify) {
        GameCanvas.itemCounts2[itemId] += count;
        if (notify) {
            showMessage(gainText(GameCanvas.itemNames[itemId], count), 1000, true, false);
        }
    }

    /** Adds magic stones: elementMatrix[stoneIndex] is the number held of stone stoneIndex. */
    void addEquipment(int stoneIndex, int count, boolean notify) {
        GameCanvas.elementMatrix[stoneIndex] += count;
        if (notify) {
            showMessage(gainText(GameCanvas.elementNames[stoneIndex], count), 1000, true, false);
        }
    }

    /** Gold; a negative amount pays. */
    void addGold(int amount, boolean notify) {
        game.coins += amount;
        if (notify) {
            showMessage(amount >= 0 ? "得到" + amount + "金币" : "失去" + (-amount) + "金币", 1000, true, false);
        }
    }

    private static String gainText(String name, int count) {
        return count >= 0 ? "得到" + name + "×" + count : "失去" + name + "×" + (-count);
    }

    // ---------------------------------------------------------------- map entities

    /** The map entity with that name, or null. */
    Hero findByName(String name) {
        for (int i = 0; i < GameCanvas.entities.size(); i++) {
            Hero h = (Hero) GameCanvas.entities.elementAt(i);
            if (h.name != null && h.name.equals(name)) {
                return h;
            }
        }
        return null;
    }

    /**
     * Adds an entity to the map and returns it. onMap false: party member (role id, type is 1),
     * added to the party as well and placed on the hero. onMap true: a map entity of kind type
     * (Hero.type) at cell (tx, ty) facing dir, running script (a path, or null) when talked to or
     * touched. Monsters (kind 1) roam and chase, wanderers (kind 6) walk about, others stand.
     * The entity is placed only if Hero(id) gave it a sprite; callers that set one place it.
     */
    Hero addActor(String name, int id, int type, String script, int tx, int ty, int dir, boolean onMap) {
        Hero h = new Hero(id);
        h.name = name;
        GameCanvas.entities.addElement(h);
        if (!onMap) {
            h.type = 0;
            h.state = 0;
            h.posX = GameCanvas.heroActor.posX;
            h.posY = GameCanvas.heroActor.posY;
            h.setDirection(GameCanvas.heroActor.direction);
            GameCanvas.heroes.addElement(h);
            return h;
        }
        h.type = type;
        h.script = script;
        if (type == 1) {
            h.state = 1;
        } else if (type == 6) {
            h.state = 6;
            h.waitTime = 30;
        } else {
            h.state = 0;
        }
        if (h.sprite != null) {
            place(h, tx, ty, dir);
        }
        return h;
    }

    /** Puts the entity's base box in the middle of cell (tx, ty), facing dir. */
    private void place(Hero h, int tx, int ty, int dir) {
        TileMap map = game.map;
        h.posX = tx * map.tileWidth + (map.tileWidth - h.sprite.width) / 2;
        h.posY = ty * map.tileHeight + (map.tileHeight - h.sprite.height) / 2;
        h.setDirection(dir);
        h.standStill(dir);
    }

    // ---------------------------------------------------------------- the interpreter

    private void execute(String line) {
        if (line.length() == 0 || line.charAt(0) == '#' || line.charAt(0) == ':') {
            return;
        }
        String[] w = split(line, 2);
        String cmd = w[0];
        try {
            if (cmd.equals("say")) {
                w = split(line, 3);
                openDialogue(w[1].equals("-") ? "" : w[1], text(w[2]));
            } else if (cmd.equals("msg")) {
                w = split(line, 3);
                showMessage(text(w[2]), num(w[1]), true, false);
                mode = 4;
            } else if (cmd.equals("page")) {
                w = split(line, 4);
                openPage(w[1], num(w[2]), text(w[3]));
            } else if (cmd.equals("info")) {
                w = split(line, 3);
                openInfo(w[1], text(w[2]));
            } else if (cmd.equals("choice")) {
                game.listItems = splitList(w[1], '|');
                game.currentTitle = null;
                game.openListMenu();
                mode = 4;
            } else if (cmd.equals("set")) {
                w = split(line, 3);
                setVar(w[1], num(w[2]));
            } else if (cmd.equals("add")) {
                w = split(line, 3);
                setVar(w[1], getVar(w[1]) + num(w[2]));
            } else if (cmd.equals("if")) {
                w = split(line, 5);
                if (compare(getVar(w[1]), w[2], num(w[3]))) {
                    jump(w[4]);
                }
            } else if (cmd.equals("goto")) {
                jump(w[1]);
            } else if (cmd.equals("wait")) {
                waitUntil = System.currentTimeMillis() + num(w[1]);
            } else if (cmd.equals("run")) {
                runScript(w[1]);
            } else if (cmd.equals("end")) {
                scriptLines.removeAllElements();
                step = 0;
            } else if (cmd.equals("control")) {
                finish();
            } else if (cmd.equals("loading")) {
                totalCount = Math.max(1, num(w[1]));
                loadedCount = 0;
            } else if (cmd.equals("map")) {
                w = split(line, 6);
                enterMap(w[1], num(w[2]), num(w[3]), num(w[4]), w[5]);
            } else if (cmd.equals("npc")) {
                w = split(line, 7);
                int id = num(w[1]);
                addNpc(Sprite.names[id], id, Sprite.types[id], w);
            } else if (cmd.equals("monster")) {
                w = split(line, 7);
                int role = num(w[1]);
                addNpc(Fighter.enemyNames[role], role, 1, w);
            } else if (cmd.equals("join")) {
                join(num(w[1]));
            } else if (cmd.equals("walk")) {
                w = split(line, 5);
                walk(w);
            } else if (cmd.equals("pan")) {
                w = split(line, 4);
                game.loadProgress = num(w[1]);
                game.loadTotal = num(w[2]);
                game.loadIndex = num(w[3]);
                GameCanvas.screenState = 23;
                mode = 4;
            } else if (cmd.equals("banner")) {
                showBanner(text(w[1]));
            } else if (cmd.equals("weather")) {
                w = split(line, 3);
                game.bootStep = num(w[1]);
                game.loadStep = num(w[2]);
                game.particleFrames = null;
            } else if (cmd.equals("flash")) {
                game.flashing = true;
                game.flashTimer = num(w[1]);
            } else if (cmd.equals("fly")) {
                GameCanvas.restoreFlight = num(w[1]) != 0;
                // enterMap has already put a flying hero back on the carpet; here he lands.
                if (!GameCanvas.restoreFlight && GameCanvas.flightMode) {
                    game.setFlight(false);
                }
            } else if (cmd.equals("carpet")) {
                GameCanvas.extraFlagA = true;
            } else if (cmd.equals("battle")) {
                w = split(line, 7);
                battle(w);
            } else if (cmd.equals("boss")) {
                w = split(line, 8);
                FightScene fs = game.fightScene;
                fs.specialChance = num(w[1]);
                fs.enemySkills = w[2].equals("-") ? null : numList(w[2]);
                fs.healAmount = num(w[3]);
                fs.maxRounds = num(w[4]);
                fs.rageThreshold = num(w[5]);
                fs.difficulty = num(w[6]);
                fs.requiredTurns = num(w[7]);
            } else if (cmd.equals("note")) {
                FightScene.pendingMessages.add(text(w[1]));
            } else if (cmd.equals("skill")) {
                w = split(line, 3);
                game.fightScene.addSkill(num(w[1]), (byte) num(w[2]));
            } else if (cmd.equals("shop")) {
                int[] ids = numList(w[1].replace(' ', ','));
                int[] stock = null;
                if (ids.length > 1) {
                    stock = new int[ids.length - 1];
                    System.arraycopy(ids, 1, stock, 0, stock.length);
                }
                game.shop.open(ids[0], stock);
            } else if (cmd.equals("stones")) {
                game.openOptionMenu();
            } else if (cmd.equals("sms")) {
                if (num(w[1]) == 20) {
                    game.openInventory();
                } else {
                    game.openStatusPage();
                }
            } else if (cmd.equals("personality")) {
                int type = num(w[1]);
                GameCanvas.applyStatChange(GameCanvas.heroActor.personality.type, type);
                GameCanvas.heroActor.personality.type = type;
                setVar("personality", type);
            } else if (cmd.equals("quest")) {
                w = split(line, 3);
                GameCanvas.expTable[num(w[1])] = num(w[2]);
            } else if (cmd.equals("side")) {
                w = split(line, 3);
                GameCanvas.altTaskStates[num(w[1])] = num(w[2]);
            } else if (cmd.equals("item")) {
                w = split(line, 3);
                addItem(num(w[1]), num(w[2]), true);
            } else if (cmd.equals("stone")) {
                w = split(line, 3);
                addEquipment(num(w[1]), num(w[2]), true);
            } else if (cmd.equals("gold")) {
                addGold(num(w[1]), true);
            } else if (cmd.equals("title")) {
                GameCanvas.screenState = -1;
                DrawUtil.reset();
                game.clearGame(0);
            } else {
                System.out.println("MessageBox: unknown command in " + scriptPath + ": " + line);
            }
        } catch (RuntimeException e) {
            System.out.println("MessageBox: bad line in " + scriptPath + ": " + line);
            e.printStackTrace();
        }
    }

    /** map ID TX TY DIR NAME: enters map ID with the hero on cell (TX, TY) facing DIR. */
    private void enterMap(String id, int tx, int ty, int dir, String name) {
        currentScene = scriptPath;
        game.enterMap(id);
        Hero hero = GameCanvas.heroActor;
        if (restoring) {
            restoring = false;
            hero.posX = game.savedHeroX;
            hero.posY = game.savedHeroY;
            hero.setDirection(game.savedHeroDirection);
            GameCanvas.cameraX = game.savedPlayerX;
            GameCanvas.cameraY = game.savedPlayerY;
            game.barX = game.savedCameraX;
            game.barY = game.savedCameraY;
        } else {
            place(hero, tx, ty, dir);
            game.centerCamera();
        }
        // The followers start on the trail behind the hero.
        game.updateTrail();
        for (int i = 1; i < GameCanvas.heroes.size(); i++) {
            Hero member = (Hero) GameCanvas.heroes.elementAt(i);
            member.posX = game.heroTrail[i * 4][0];
            member.posY = game.heroTrail[i * 4][1];
            member.setDirection(game.heroTrail[i * 4][2]);
        }
        game.currentMap = name;
        game.savedMapName = name;
        showBanner(name);
    }

    private void showBanner(String name) {
        game.bannerText = name;
        GameCanvas.bannerX = -60;
        GameCanvas.bannerTimer = 0;
    }

    /**
     * npc ID SPRITE TX TY DIR SCRIPT (name and kind from the NPC table) and
     * monster ROLE SPRITE TX TY DIR SCRIPT (kind 1, named after /enemy.tbd row ROLE).
     */
    private void addNpc(String name, int id, int type, String[] w) {
        Hero h = addActor(name, id, type, w[6].equals("-") ? null : w[6], num(w[3]), num(w[4]), num(w[5]), true);
        h.setAnimation(w[2], new String[] {w[2]}, null);
        place(h, num(w[3]), num(w[4]), num(w[5]));
    }

    /** join ROLE: party role 1 or 2 joins (name from /enemy.tbd). */
    private void join(int role) {
        int n = game.memberNames == null ? 1 : game.memberNames.length;
        for (int i = 1; i < n; i++) {
            if (game.memberIds[i] == role) {
                return;
            }
        }
        String[] names = new String[n + 1];
        int[] ids = new int[n + 1];
        for (int i = 1; i < n; i++) {
            names[i] = game.memberNames[i];
            ids[i] = game.memberIds[i];
        }
        names[n] = Fighter.enemyNames[role];
        ids[n] = role;
        game.memberNames = names;
        game.memberIds = ids;
        addActor(names[n], role, 1, null, 0, 0, 0, false);
    }

    /** walk NAME DIR STEPS [wait|loop]: a scripted walk; NAME "hero" is the lead hero. */
    private void walk(String[] w) {
        Hero h = w[1].equals("hero") ? GameCanvas.heroActor : findByName(w[1]);
        h.moveDir = num(w[2]);
        h.stepCount = 0;
        h.stepLimit = num(w[3]) - 1;
        h.looping = w.length > 4 && w[4].equals("loop");
        h.scripted = true;
        h.scriptBusy = true;
        if (w.length > 4 && w[4].equals("wait")) {
            game.lastSceneName = h.name;
            mode = 4;
        }
    }

    /** page IMAGE MS TEXT: screen 24, the image over the typed text. */
    private void openPage(String image, int ms, String message) {
        GameCanvas.cursorImage = GameCanvas.loadImage(image, 0, null);
        int top = 40 + GameCanvas.cursorImage.getHeight() + 20;
        GameCanvas.mapLoader = new Army(message, 180, 320 - top - 30, GameCanvas.smallFont.getHeight(), 1,
                GameCanvas.smallFont);
        game.exp = ms;
        game.bonusCounter = 0;
        GameCanvas.nextState = GameCanvas.screenState;
        GameCanvas.screenState = 24;
        mode = 4;
    }

    /** info TITLE TEXT: screen 20, the title in a list above the text panel. */
    private void openInfo(String title, String message) {
        game.confirmDialog = new SelectionList(null, new String[] {title}, 0, 0, 1, 1, 120);
        game.confirmDialog.hasBackground = true;
        game.confirmDialog.centerX();
        game.confirmDialog.y = GameCanvas.panelY + 125 - game.confirmDialog.getContentHeight() - 10;
        game.currentScene = new Army(message, GameCanvas.panelWidth - 10, 70, GameCanvas.smallFont.getHeight(), 1,
                GameCanvas.smallFont);
        GameCanvas.screenState = 20;
    }

    /** battle STAGE POOL COUNT WIN REWARD EXP. The script ends here; WIN runs after a victory. */
    private void battle(String[] w) {
        FightScene fs = game.fightScene;
        fs.enemyPool = w[2].equals("-") ? null : numList(w[2]);
        fs.enemyCount = num(w[3]);
        fs.endingText = w[4].equals("-") ? null : w[4];
        fs.rewardIndex = num(w[5]);
        fs.expBase = num(w[6]);
        scriptLines.removeAllElements();
        step = 0;
        fs.enterStage(num(w[1]));
    }

    private void jump(String label) {
        String target = ":" + label;
        for (int i = 0; i < scriptLines.size(); i++) {
            if (target.equals(scriptLines.elementAt(i))) {
                step = i + 1;
                return;
            }
        }
        System.out.println("MessageBox: no label " + label + " in " + scriptPath);
    }

    private static boolean compare(int a, String op, int b) {
        if (op.equals("==")) {
            return a == b;
        } else if (op.equals("!=")) {
            return a != b;
        } else if (op.equals("<")) {
            return a < b;
        } else if (op.equals(">")) {
            return a > b;
        } else if (op.equals("<=")) {
            return a <= b;
        }
        return a >= b;
    }

    // ---------------------------------------------------------------- text helpers

    private static int num(String s) {
        return Integer.parseInt(s.trim());
    }

    /** "1,2,3" -> {1, 2, 3}. */
    private static int[] numList(String s) {
        String[] parts = splitList(s, ',');
        int[] v = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            v[i] = num(parts[i]);
        }
        return v;
    }

    private static String[] splitList(String s, char sep) {
        Vector v = new Vector();
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == sep) {
                String part = s.substring(start, i).trim();
                if (part.length() > 0) {
                    v.addElement(part);
                }
                start = i + 1;
            }
        }
        String[] r = new String[v.size()];
        v.copyInto(r);
        return r;
    }

    /** "\n" (backslash, n) in script text is a line break. */
    private static String text(String s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\\' && i + 1 < s.length() && s.charAt(i + 1) == 'n') {
                b.append('\n');
                i++;
            } else {
                b.append(s.charAt(i));
            }
        }
        return b.toString();
    }

    /**
     * Splits a line into at most parts words at spaces; the last word is the rest of the line.
     * Fewer words give a shorter array.
     */
    private static String[] split(String line, int parts) {
        Vector v = new Vector();
        int i = 0;
        int n = line.length();
        while (i < n && v.size() < parts - 1) {
            while (i < n && line.charAt(i) == ' ') {
                i++;
            }
            int start = i;
            while (i < n && line.charAt(i) != ' ') {
                i++;
            }
            if (i > start) {
                v.addElement(line.substring(start, i));
            }
        }
        while (i < n && line.charAt(i) == ' ') {
            i++;
        }
        if (i < n) {
            v.addElement(line.substring(i).trim());
        }
        String[] r = new String[v.size()];
        v.copyInto(r);
        return r;
    }

    /** The lines of a UTF-8 resource, trimmed, without empty lines and comments; null if missing. */
    private static Vector readLines(String path) {
        try {
            InputStream in = MessageBox.class.getResourceAsStream(path);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            String all = new String(out.toByteArray(), "UTF-8");
            Vector lines = new Vector();
            int start = 0;
            for (int i = 0; i <= all.length(); i++) {
                if (i == all.length() || all.charAt(i) == '\n') {
                    String l = all.substring(start, i).trim();
                    if (l.length() > 0 && l.charAt(0) == '\uFEFF') {
                        l = l.substring(1).trim();
                    }
                    if (l.length() > 0 && l.charAt(0) != '#') {
                        lines.addElement(l);
                    }
                    start = i + 1;
                }
            }
            return lines;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
