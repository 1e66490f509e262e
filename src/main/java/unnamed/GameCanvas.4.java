package unnamed;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {
  boolean busy = false;
  boolean waiting = false;
  static byte prevScreenState;
  public static byte screenState = -1;
  static byte gameMode = 0;
  /**
   * The arguments are face system, style plain and size small (8) or large (16).
   */
  public static final Font smallFont = Font.getFont(0, 0, 8);
  public static final Font largeFont = Font.getFont(0, 0, 16);
  static final int smallFontHeight = smallFont.getHeight();
  Vector effectList = new Vector(20);
  byte chapter = 1;
  int stepCount;
  public static int storyValue;
  public static int storyStage;
  final int frameDelay;
  static int offsetX;
  static int offsetY;
  static int tickCount;
  static int frameCount;
  static int seed = -1996496005;
  int money;
  int keyHoldTime;
  String mapName;
  String savedMapName;
  static String taskText = "\u6682\u65e0\u4efb\u52a1";
  int menuIndex;
  byte mapType;
  int eventId;
  int cameraX;
  int cameraY;
  GameMap map;
  static Actor hero;
  static Vector actors = new Vector(40);
  static Vector party = new Vector(3);
  static int playerX;
  static int playerY;
  String sceneName;
  static boolean inputLocked;
  int savedPlayerX;
  int savedPlayerY;
  int savedHeroX;
  int savedHeroY;
  byte savedHeroDirection;
  int savedCameraX;
  int savedCameraY;
  static final String[][] HERO_ANIMATIONS = {{"r011"}, {"r0031"}, {"r0021"}};
  static final String[] HERO_SPRITES = {"r011", "r0031", "r0021"};
  static final String[] FLIGHT_SPRITES = {"ft_2", "ft_1"};
  static final String[][] FLIGHT_ANIMATIONS = {{"ft_2"}, {"ft_1"}};
  static int[][] heroStats = new int[3][9];
  static long[][] heroExp = new long[3][2];
  boolean[][] skillLearned;
  String[] memberNames;
  int[] memberIds;
  int gameFlags;
  int[][] statBonus;
  static byte[][] equipment = new byte[3][6];
  static int[] storyFlags;
  int scrollOffset;
  Image[] cachedImages;
  boolean mapReady;
  static int killCount = 0;
  Scene scene;
  SkillBook skills;
  public static Hashtable resourceCache = new Hashtable();
  boolean questDone;
  boolean shopUnlocked;
  boolean flyingNow;
  int dialogStep;
  static boolean keyReleasedFlag = false;
  int releasedKey;
  public static int[] itemCounts;
  public static int[] itemFlags;
  public static boolean flightMode = false;
  public static boolean restoreFlight = true;
  public static boolean menuOpen = false;
  public static boolean tutorialDone = false;
  public static boolean endingSeen = false;
  static boolean altSkin;

  // Reads the save record of the given slot back into the game state.
  void loadGame(int slot) {
    try {
      RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("knight").append(slot).toString(),
          true);
      // Opening with create set to true makes an empty store for an unused slot; an empty store
      // means no save, so the state goes back to 3 with nothing read.
      if (store.getNumRecords() <= 0) {
        Scene.state = 3;
        store.closeRecordStore();
        return;
      }
      Scene.state = 5;
      Scene.messages.removeAllElements();
      Loader.reset();
      scene.caption = " ";
      resetScene();
      byte[] record = store.getRecord(1);
      ByteArrayInputStream stream = new ByteArrayInputStream(record);
      DataInputStream input = new DataInputStream(stream);
      // Every read below must match saveGame's writes in type and order. One read out of step
      // shifts all later fields.
      short flagCount = input.readShort();
      for (int i = 0; i < flagCount; i++) {
        Scene.flags[i] = input.readInt();
      }
      playerX = input.readShort();
      playerY = input.readShort();
      hero.x = input.readShort();
      hero.y = input.readShort();
      hero.direction = input.readByte();
      chapter = input.readByte();
      taskText = input.readUTF();
      // The saved copies are taken only after the fields are read, so they hold the loaded values.
      savedPlayerX = playerX;
      savedPlayerY = playerY;
      sceneName = input.readUTF();
      gameFlags = input.readInt();
      for (int i = 0; i < storyFlags.length; i++) {
        storyFlags[i] = input.readInt();
      }
      // The per-member block is, in order: 6 equipment bytes, then a level byte and a learned flag
      // for each skill, then the point byte, 9 stat ints, 2 exp longs and 9 bonus shorts.
      for (int member = 0; member < 3; member++) {
        for (int j = 0; j < 6; j++) {
          equipment[member][j] = input.readByte();
        }
        for (int j = 0; j < SkillBook.count; j++) {
          skills.levels[member][j] = input.readByte();
          skillLearned[member][j] = input.readBoolean();
        }
        skills.points[member] = input.readByte();
        for (int j = 0; j < 9; j++) {
          heroStats[member][j] = input.readInt();
        }
        for (int j = 0; j < 2; j++) {
          heroExp[member][j] = input.readLong();
        }
        for (int j = 0; j < 9; j++) {
          // statBonus is indexed stat first, then member, unlike heroStats.
          statBonus[j][member] = input.readShort();
        }
      }
      int memberCount = input.readInt();
      memberIds = new int[memberCount];
      memberNames = new String[memberCount];
      // Index 0 is the hero, so names and ids are stored only from 1. memberIds[0] stays 0 and
      // memberNames[0] stays null.
      for (int i = 1; i < memberCount; i++) {
        memberNames[i] = input.readUTF();
        memberIds[i] = input.readInt();
      }
      cameraX = input.readInt();
      cameraY = input.readInt();
      mapName = input.readUTF();
      savedMapName = mapName;
      money = input.readInt();
      mapType = input.readByte();
      shopUnlocked = input.readBoolean();
      eventId = input.readInt();
      killCount = input.readInt();
      altSkin = input.readBoolean();
      questDone = input.readBoolean();
      stepCount = input.readInt();
      skills.mode = input.readInt();
      skills.enabled = input.readBoolean();
      skills.w = input.readInt();
      skills.x = input.readInt();
      skills.y = input.readInt();
      skills.z = input.readInt();
      storyValue = input.readInt();
      storyStage = input.readInt();
      hero.mount.type = input.readInt();
      hero.mount.active = input.readInt();
      for (int i = 0; i < itemCounts.length; i++) {
        itemCounts[i] = input.readInt();
      }
      for (int i = 0; i < itemFlags.length; i++) {
        itemFlags[i] = input.readInt();
      }
      savedHeroX = hero.x;
      savedHeroY = hero.y;
      savedHeroDirection = hero.direction;
      savedCameraX = cameraX;
      savedCameraY = cameraY;
      SkillBook.unlocked = input.readBoolean();
      tutorialDone = input.readBoolean();
      endingSeen = input.readBoolean();
      scene.load(sceneName);
      input.close();
      Object clearedInput = null;
      Object clearedBuffer = null;
      store.closeRecordStore();
      Object clearedStore = null;
      Loader.reset();
      Scene.state = 3;
    } catch (Exception e) {}
  }

  // Writes the game state into the save record of the given slot, in the order loadGame reads it.
  void saveGame(int slot) {
    try {
      // The slot's store is dropped and rebuilt, so the one record added below gets id 1, which
      // loadGame reads.
      RecordStore.deleteRecordStore(new StringBuffer().append("knight").append(slot).toString());
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(stream);
      output.writeShort(Scene.flagCount);
      for (int i = 0; i < Scene.flagCount; i++) {
        output.writeInt(Scene.flags[i]);
      }
      // writeShort keeps only the low 16 bits, so positions outside -32768..32767 come back
      // changed.
      output.writeShort(playerX);
      output.writeShort(playerY);
      output.writeShort(hero.x);
      output.writeShort(hero.y);
      output.writeByte(hero.direction);
      output.writeByte(chapter);
      output.writeUTF(taskText);
      output.writeUTF(sceneName);
      output.writeInt(gameFlags);
      for (int i = 0; i < storyFlags.length; i++) {
        output.writeInt(storyFlags[i]);
      }
      for (int member = 0; member < 3; member++) {
        for (int j = 0; j < 6; j++) {
          output.writeByte(equipment[member][j]);
        }
        for (int j = 0; j < SkillBook.count; j++) {
          output.writeByte(skills.levels[member][j]);
          output.writeBoolean(skillLearned[member][j]);
        }
        output.writeByte(skills.points[member]);
        for (int j = 0; j < heroStats[member].length; j++) {
          output.writeInt(heroStats[member][j]);
        }
        for (int j = 0; j < heroExp[member].length; j++) {
          output.writeLong(heroExp[member][j]);
        }
        for (int j = 0; j < 9; j++) {
          output.writeShort(statBonus[j][member]);
        }
      }
      // The count is party.size(), but the entries come from memberNames and memberIds, so both
      // must hold at least that many entries.
      output.writeInt(party.size());
      for (int i = 1; i < party.size(); i++) {
        output.writeUTF(memberNames[i]);
        output.writeInt(memberIds[i]);
      }
      output.writeInt(cameraX);
      output.writeInt(cameraY);
      // savedMapName is written, not mapName; loadGame sets both from this value.
      output.writeUTF(savedMapName);
      output.writeInt(money);
      output.writeByte(mapType);
      output.writeBoolean(shopUnlocked);
      output.writeInt(eventId);
      output.writeInt(killCount);
      output.writeBoolean(altSkin);
      output.writeBoolean(questDone);
      output.writeInt(stepCount);
      output.writeInt(skills.mode);
      output.writeBoolean(skills.enabled);
      output.writeInt(skills.w);
      output.writeInt(skills.x);
      output.writeInt(skills.y);
      output.writeInt(skills.z);
      output.writeInt(storyValue);
      output.writeInt(storyStage);
      output.writeInt(hero.mount.type);
      output.writeInt(hero.mount.active);
      for (int i = 0; i < itemCounts.length; i++) {
        output.writeInt(itemCounts[i]);
      }
      for (int i = 0; i < itemFlags.length; i++) {
        output.writeInt(itemFlags[i]);
      }
      output.writeBoolean(SkillBook.unlocked);
      output.writeBoolean(tutorialDone);
      output.writeBoolean(endingSeen);
      // The record name is "knight" plus the slot, e.g. slot 2 gives "knight2".
      RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("knight").append(slot).toString(),
          true);
      byte[] bytes = stream.toByteArray();
      store.addRecord(bytes, 0, bytes.length);
      store.closeRecordStore();
      stream.close();
      output.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    scene.showMessage("\u6e38\u620f\u5df2\u4fdd\u5b58", 0, true, false);
  }

  /**
   * Checking also creates an empty store for the slot if none exists.
   */
  boolean hasSave(int slot) {
    boolean exists = false;
    try {
      RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("knight").append(slot).toString(),
          true);
      if (store.getNumRecords() > 0) {
        exists = true;
      } else {
        exists = false;
      }
      store.closeRecordStore();
    } catch (Exception e) {}
    return exists;
  }

  void reloadSkins() {
    hero.releaseAnimation();
    for (int i = 0; i < memberNames.length; i++) {
      // The cached walk sprite of each member is dropped so the next load reads it again. Entry i
      // uses "/action/r00" plus i+1.
      resourceCache.remove(new StringBuffer().append("/action/r00").append(i + 1).append(".p").toString());
      resourceCache.remove(new StringBuffer().append("/action/r00").append(i + 1).append(".an").toString());
    }
    hero.animation = loadAnimation(HERO_SPRITES[0], HERO_ANIMATIONS[0], null);
    if (memberNames != null) {
      // Party index i takes HERO_SPRITES[i], so the party order must match that array.
      for (int i = 1; i < memberNames.length; i++) {
        ((Actor) party.elementAt(i)).releaseAnimation();
        ((Actor) party.elementAt(i)).animation = loadAnimation(HERO_SPRITES[i], HERO_ANIMATIONS[i], null);
      }
    }
  }

  // Switches the hero between the flight sprite and the walking sprite.
  public void setFlight(boolean flying) {
    if (flying) {
      flightMode = true;
      flyingNow = true;
      // Index 0 is the hero, so only the followers change state: 4 while flying and 0 on landing.
      for (int i = 1; i < party.size(); i++) {
        ((Actor) party.elementAt(i)).state = 4;
      }
      hero.releaseAnimation();
      if (altSkin) {
        // The cache entry of the sprite being left is dropped before the new one is loaded.
        resourceCache.remove("/action/r011.p");
        resourceCache.remove("/action/r011.an");
        hero.animation = loadAnimation(FLIGHT_SPRITES[1], FLIGHT_ANIMATIONS[1], null);
      } else {
        resourceCache.remove("/action/r001.p");
        resourceCache.remove("/action/r001.an");
        hero.animation = loadAnimation(FLIGHT_SPRITES[0], FLIGHT_ANIMATIONS[0], null);
      }
    } else {
      flightMode = false;
      flyingNow = false;
      hero.releaseAnimation();
      if (altSkin) {
        resourceCache.remove("/action/ft_1.p");
        resourceCache.remove("/action/ft_1.an");
        hero.animation = loadAnimation(HERO_SPRITES[0], HERO_ANIMATIONS[0], null);
      } else {
        resourceCache.remove("/action/ft_2.p");
        resourceCache.remove("/action/ft_2.an");
        hero.setAnimation(Actor.defaultSprites[0], Actor.defaultAnimations[0], null);
      }
      for (int i = 1; i < party.size(); i++) {
        ((Actor) party.elementAt(i)).state = 0;
      }
    }
  }

  // Experience needed for the next level, by the member's current level (stat index 8).
  long expToNextLevel(int member) {
    long exp;
    if (heroStats[member][8] == 0) {
      exp = 100L;
    } else if (heroStats[member][8] == 1) {
      exp = 300L;
    } else if (heroStats[member][8] < 9) {
      // Levels 2 to 8: level 2 gives 120*4/8+400 = 460, and level 8 gives 120*10/2+400 = 1000. All
      // of these use int division.
      exp = 120 * (heroStats[member][8] + 2) / (10 - heroStats[member][8]) + 400;
    } else if (heroStats[member][8] == 9) {
      exp = 1300L;
    } else if (heroStats[member][8] < 19) {
      // Levels 10 to 18: level 10 gives 1200*13/10+700 = 2260, and level 18 gives 13300.
      exp = 1200 * (heroStats[member][8] + 3) / (20 - heroStats[member][8]) + 700;
    } else if (heroStats[member][8] == 19) {
      exp = 15500L;
    } else if (heroStats[member][8] < 29) {
      // Levels 20 to 28: level 20 gives 4000*20/10+1000 = 9000, and level 28 gives 57000.
      exp = 4000 * heroStats[member][8] / (30 - heroStats[member][8]) + 1000;
    } else if (heroStats[member][8] == 29) {
      exp = 170000L;
    } else if (heroStats[member][8] <= 49) {
      // Levels 30 to 49: level 30 gives 50000, and level 49 gives 20000*59/1+10000 = 1190000.
      exp = 20000 * (heroStats[member][8] + 10) / (50 - heroStats[member][8]) + 10000;
    } else {
      // Level 50 gives 80000*60/1+10000 = 4810000. At 51 the divisor is zero.
      exp = 80000 * (heroStats[member][8] + 10) / (51 - heroStats[member][8]) + 10000;
    }
    return exp;
  }

  // Raises the member's level and scales its base stats; equipment bonuses are removed first and reapplied after.
  void levelUp(int member) {
    // This is computed before the level rises, so it is the cost of the level just reached. Exp
    // already gathered is reset to 0, not carried over.
    heroExp[member][1] = expToNextLevel(member);
    heroExp[member][0] = 0L;
    heroStats[member][8]++;
    int[] growth = new int[5];
    // Only slots 0 to 4 are taken off and put back, so the growth below scales base values and not
    // bonuses.
    for (int i = 0; i < 5; i++) {
      applyEquipment(member, equipment[member][i], -1);
    }
    int divisor = 100;
    // The bracket is picked by the new level. Example: a level-5 member 0 with stat 6 at 250 ends
    // at 250*108/100 = 270.
    if (heroStats[member][8] < 40) {
      switch (member) {
        case 0:
          growth[0] = 108;
          growth[1] = 104;
          growth[2] = 106;
          growth[3] = 106;
          growth[4] = 100;
          break;
        case 1:
          growth[0] = 104;
          growth[1] = 108;
          growth[2] = 105;
          growth[3] = 103;
          growth[4] = 100;
          break;
        case 2:
          growth[0] = 103;
          growth[1] = 103;
          growth[2] = 108;
          growth[3] = 103;
          growth[4] = 100;
          break;
        default:
          break;
      }
    } else if (heroStats[member][8] < 50) {
      for (int i = 0; i < 5; i++) {
        growth[i] = 101;
      }
    } else if (heroStats[member][8] < 60) {
      for (int i = 0; i < 5; i++) {
        growth[i] = 108;
      }
      divisor = 105;
    }
    heroStats[member][6] = heroStats[member][6] * growth[0] / divisor;
    heroStats[member][7] = heroStats[member][7] * growth[1] / divisor;
    heroStats[member][2] = heroStats[member][2] * growth[2] / divisor;
    heroStats[member][3] = heroStats[member][3] * growth[3] / divisor;
    heroStats[member][4] = heroStats[member][4] * growth[4] / divisor;
    for (int i = 0; i < 5; i++) {
      applyEquipment(member, equipment[member][i], 1);
    }
    // Stats 0 and 1 are set after the equipment is put back, so they include its bonuses.
    heroStats[member][0] = heroStats[member][6];
    heroStats[member][1] = heroStats[member][7];
  }

  boolean enterMap(String mapId) {
    scene.events.removeAllElements();
    menuOpen = false;
    dialogStep = 0;
    scene.setMode(4);
    playerY = 0;
    playerX = 0;
    cameraY = 0;
    cameraX = 0;
    clearMapActors();
    effectList.removeAllElements();
    mapReady = false;
    playerY = 0;
    playerX = 0;
    scrollOffset = 0;
    flyingNow = false;
    dialogStep = 0;
    restoreFlight = true;
    Scene.setVariable("level", heroStats[0][8]);
    cachedImages = null;
    sceneName = Scene.currentScene;
    // The hero is added before the members, so it is element 0 in both actors and party.
    actors.addElement(hero);
    party.addElement(hero);
    if (map == null) {
      // The map is built once at 240 by 320 and reloaded on later calls.
      map = new GameMap(new StringBuffer().append("/map").append(mapId).toString(), 240, 320, true);
    } else {
      map.load(new StringBuffer().append("/map").append(mapId).toString(), false);
    }
    if (memberNames != null) {
      for (int i = 1; i < memberNames.length; i++) {
        scene.addActor(memberNames[i], memberIds[i], 1, null, 0, 0, 0, false);
      }
    }
    hero.init();
    if (altSkin) {
      reloadSkins();
    }
    if (hero.mount.active != 0) {
      hero.mount.attach(true, hero.mount.type, true);
      for (int i = 0; i < party.size(); i++) {
        Actor member = (Actor) party.elementAt(i);
        // Party members 1 and 2 ride in mount slots 3 and 6.
        if (i == 1) {
          member.mount.setSlot(3);
        } else if (i == 2) {
          member.mount.setSlot(6);
        }
      }
    }
    if (restoreFlight && flightMode) {
      System.out.println(" \u5f00\u98de\u673a~~~");
      setFlight(true);
    }
    scene.setMode(3);
    return true;
  }

  public void keyPressed(int keyCode) {
    Input.press(keyCode);
    Input.update();
  }

  public void keyReleased(int keyCode) {
    keyReleasedFlag = true;
    this.releasedKey = keyCode;
    // The hold timer is reset only while screenState is 3.
    if (screenState == 3) {
      keyHoldTime = 0;
    }
  }

  public static boolean isOkPressed() {
    if (Input.isPressed(9, true)) {
      return true;
    }
    return false;
  }

  public static boolean isBackPressed() {
    if (Input.isPressed(10, true)) {
      return true;
    }
    return false;
  }

  public static boolean isSelectPressed() {
    if (!isOkPressed() && !Input.isPressed(4, true) && !Input.isPressed(16, true)) {
      return false;
    }
    return true;
  }

  public static boolean isUpPressed() {
    // Each direction has three key codes. inputLocked blocks directions and the menu key, but OK,
    // back and select still work.
    if (!Input.isPressed(0, true) && !Input.isPressed(13, true) && !Input.isPressed(14, true) || inputLocked) {
      return false;
    }
    return true;
  }

  public static boolean isDownPressed() {
    if (!Input.isPressed(1, true) && !Input.isPressed(19, true) && !Input.isPressed(18, true) || inputLocked) {
      return false;
    }
    return true;
  }

  public static boolean isLeftPressed() {
    if (!Input.isPressed(2, true) && !Input.isPressed(15, true) && !Input.isPressed(12, true) || inputLocked) {
      return false;
    }
    return true;
  }

  public static boolean isRightPressed() {
    if (!Input.isPressed(3, true) && !Input.isPressed(17, true) && !Input.isPressed(20, true) || inputLocked) {
      return false;
    }
    return true;
  }

  public static boolean isMenuPressed() {
    if (Input.isPressed(22, true) && !inputLocked) {
      return true;
    }
    return false;
  }
}
