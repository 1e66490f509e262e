package unnamed;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas
extends FullCanvas
implements Runnable {
    boolean paused = false;
    boolean suspended = false;
    /**
     * Stays -1 until loadResources sets it to 0 at the end of construction.
     */
    public static byte currentScreenIndex = -1;
    static byte backScreenIndex = 0;
    Thread gameThread;
    public static MainMenu player;
    static byte currentTab;
    byte animFrame;
    static byte musicVolume;
    final int baseY = 2;
    static int panelX;
    static int panelY;
    static int screenWidth;
    static int frameCounter2;
    static int frameCount2;
    static int timer;
    static int checksumD;
    static int baseValue = 50;
    int scrollOffset = 0;
    int cursor = 60;
    int lineIndex = 0;
    int charIndex = 0;
    static boolean allStoriesUnlocked;
    String statusText = "";
    private boolean ready;
    int hp = 1;
    boolean hasGiftPack = true;
    /**
     * npcNames and npcDialogs are parallel, with 22 entries each. An entry at one index belongs to
     * the entry at the same index in the other.
     */
    String[] npcNames = new String[]{"开启2倍经验", "开启5倍经验", "开启2倍金钱掉落", "开启5倍金钱掉落", "开启大礼包", "开启永久飞毯", "开启游戏全剧情", "使用一击必杀", "全角色等级提升2级", "购买《骑士》幸福大礼包", "短信复活", "购买地之极", "购买水之极", "购买火之极", "购买金之极", "购买光之极", "购买暗之极", "购买木板", "购买遇敌开关功能", "购买金币", "开启传送门", "开启智力宝箱"};
    String[] npcDialogs = new String[]{"将战斗经验调整为2倍！", "将战斗经验调整到5倍！", "将金钱掉落调整到2倍！", "将金钱掉落调整为初始设定值的5倍！", "将荣获超值大礼包", "开启开启永久飞毯的功能", "开启游戏的所有剧情", "使用一击必杀瞬间消灭所有怪物~", "所有角色提升2个等级", "随机得到5个物品道具", "全体队员满状态复活继续战斗", "购买地之极", "购买水之极", "购买火之极", "购买金之极", "购买光之极", "购买暗之极", "购买木板2块", "购买遇敌开关功能可随时设置是否战斗", "一次购买金币（20000G）", "传送回魔法镇", "开启智力宝箱，得到宝箱中的配方"};
    String lastMessage = "";
    static String bgmPath;
    Image bgImage;
    Image bgImageB;
    static Image backImage2;
    static Image tileImage;
    static Image bannerImage;
    final int homeX;
    int markerX;
    int targetX;
    static short[] npcIds;
    static int[][] armParams;
    static short[][] armData;
    int armCount;
    /**
     * These column counts must match the row layout of enemy.tbd, item.tbd and skill.tbd, or every
     * later field is read misaligned.
     */
    static byte enemyColumns = 7;
    static byte armColumns = 13;
    static byte skillColumns = 9;
    static int mapIndex;
    Image arrowImage;
    static int cameraX;
    static String[] itemNames;
    static String[] itemDescriptions;
    boolean[][] skillLearned;
    int coins = 500;
    int[][] skillLevels = new int[9][3];
    int[][] enemyStats = new int[5][2];
    int[][] enemyDrops = new int[5][2];
    static int[] itemCounts2;
    static int[] armLevel;
    static byte[] armFlags;
    static int[] armValue;
    MessageBox messageBox;
    FightScene audioPlayer;
    ImageSet inputHandler;
    boolean enabled = true;
    boolean inMenu = true;
    boolean enemyToggleOwned = false;
    boolean enemyToggleOn = false;
    int cursorColumn = 0;
    int cursorRow = 0;
    int hpLimit = 50;
    int itemPage = 30;
    int lastKey = 0;
    boolean busyFlag = false;
    boolean equipArmorMode = false;
    boolean isSkillMode = false;
    String[] areaNames = new String[]{"返回游戏", "读取进度", "储存进度", "音量设置", "游戏帮助", "回主菜单"};
    public static String[] missionNames;
    public static String[] armorNames;
    public static String[] sideMissionNames;
    public static String[] sideMissionTexts;
    public static int[] missionStates;
    public static int[] altTaskStates;
    int lastSelection = 0;
    public static String[] tips = new String[]{"别在我的坟前哭。脏了我轮回的路。", "我这人从不记仇,一般有仇当场我就报了。", "人物有不同的性格，性格相克会影响互相的攻击力和防御力。", " 怒气值可通过战斗获得，也可以从商人那里购买怒气丸来获得怒气。", "张小盒性格的改变会让整个团队的战斗力发生相应改变。", "做支线任务可以获得飞毯、技能等各种奖励。不要错过哦！", "性格值可以购买勇气汉堡和寂寞可乐来改变。", "每一个成功的奥特曼背后，都有一个默默挨打的小怪兽。", "人生就像刷牙，一手握着杯具，一手握着洗具。", "英雄不问出路，流氓不看岁数。", "80后的重要任务是制造08后。"};
    public static int frameCount = 0;
    public static MapView mapLoader;
    public static Image cursorImage;
    public static boolean hideWorld = false;
    public static boolean extraFlagA = false;
    public static boolean extraFlagB = false;
    public static int bannerX = -60;
    public static int bannerTimer = 0;
    public boolean actionPending;
    public int selectedIndex = -1;
    int scrollX;
    int scrollY;
    int scrollStep;
    static boolean debugMode;
    String leftSoftKey;
    String rightSoftKey;
    String footerText;
    int actionTimer;
    public String deviceId;
    public String appKey;
    public String descText;

    public GameCanvas() {
        this.initFields();
        this.initTables();
        this.messageBox = new MessageBox(this);
        // The fight scene must exist before loadSkillTable runs, because that loader allocates its
        // roleSkills array.
        this.audioPlayer = new FightScene(this);
        this.inputHandler = new ImageSet(this);
        frameCount2 = 56;
        timer = 96;
        panelX = 32;
        panelY = 56;
        screenWidth = 176;
        frameCounter2 = 208;
        // horizontal centre of the screen, shifted a little to the left
        int center = (screenWidth >> 1) - 3;
        // With screenWidth 176 all three start at 85 (176 / 2 - 3).
        this.homeX = center;
        this.targetX = center;
        this.markerX = center;
        checksumD = baseValue;
        this.gameThread = new Thread(this);
        // The thread starts before any table or image below is loaded, so those fields are still
        // null while the constructor continues.
        this.gameThread.start();
        this.loadItemTable();
        this.loadNpcTable();
        this.loadEnemyTable();
        this.loadSkillTable();
        this.loadMissionTable();
        this.loadResources();
    }

    /**
     * Integer division truncates, e.g. 2999 ms elapsed gives 2.
     */
    long elapsedSeconds(long startMillis) {
        return (System.currentTimeMillis() - startMillis) / 1000L;
    }

    void loadSettings() {
        try {
            int n2;
            // Record layout: one byte of volume, then one boolean. saveSettings must write them in
            // the same order.
            RecordStore recordStore = RecordStore.openRecordStore("GameSet", true);
            if (recordStore.getNumRecords() > 0) {
                // A fresh record store gives its first added record the id 1, so only record 1 is
                // ever read.
                byte[] arrby = recordStore.getRecord(1);
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(arrby);
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                musicVolume = dataInputStream.readByte();
                allStoriesUnlocked = dataInputStream.readBoolean();
            } else {
                musicVolume = 0;
                allStoriesUnlocked = false;
            }
            recordStore.closeRecordStore();
            // Music starts only for a positive volume. Zero means silent.
            n2 = musicVolume > 0 ? 1 : 0;
            if (n2 != 0) {
                playSceneMusic(1);
            }
        }
        catch (Exception ex) {
            DrawUtil.handleException(ex);
        }
    }

    void saveSettings() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("GameSet", true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeByte(musicVolume);
            dataOutputStream.writeBoolean(allStoriesUnlocked);
            byte[] arrby = byteArrayOutputStream.toByteArray();
            // Overwrites record 1 once it exists, so the store never grows past one record.
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, arrby, 0, arrby.length);
            } else {
                recordStore.addRecord(arrby, 0, arrby.length);
            }
            recordStore.closeRecordStore();
            byteArrayOutputStream.close();
            dataOutputStream.close();
        }
        catch (Exception ex) {
            DrawUtil.handleException(ex);
        }
    }

    protected void hideNotify() {
        // The player is stopped and dropped only when music is on. When volume is zero it is left
        // untouched, and showNotify restarts it under the same condition.
        if (musicVolume != 0) {
            player.stop();
            player = null;
        }
    }

    protected void showNotify() {
        if (musicVolume != 0) {
            playSceneMusic(1);
        }
    }

    void loadItemTable() {
        DataInputStream stream = null;
        try {
            // Row layout: short column 0, UTF name, shorts for columns 1 to 12, UTF description.
            // The count comes first as an int.
            stream = new DataInputStream(this.getClass().getResourceAsStream("/item.tbd"));
            this.armCount = stream.readInt();
            System.out.println("dev_readArmList_armNum==" + this.armCount);
            armData = new short[this.armCount][armColumns];
            itemNames = new String[this.armCount];
            itemDescriptions = new String[this.armCount];
            // These four arrays are only sized here and keep their zero defaults.
            itemCounts2 = new int[this.armCount];
            armLevel = new int[this.armCount];
            armFlags = new byte[this.armCount];
            armValue = new int[this.armCount];
            for (int i2 = 0; i2 < this.armCount; ++i2) {
                armData[i2][0] = stream.readShort();
                itemNames[i2] = stream.readUTF();
                for (int j2 = 1; j2 < armColumns; ++j2) {
                    armData[i2][j2] = stream.readShort();
                }
                itemDescriptions[i2] = stream.readUTF();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    void loadNpcTable() {
        DataInputStream stream = null;
        try {
            // Layout: int count, then per NPC a short id, three UTF strings and three bytes.
            stream = new DataInputStream(this.getClass().getResourceAsStream("/npc.tbd"));
            int n2 = stream.readInt();
            npcIds = new short[n2];
            Sprite.names = new String[n2];
            Sprite.talks = new String[n2];
            Sprite.descriptions = new String[n2];
            Sprite.types = new byte[n2];
            Sprite.groups = new byte[n2];
            Sprite.modes = new byte[n2];
            int i2 = 0;
            while (i2 < n2) {
                npcIds[i2] = stream.readShort();
                Sprite.names[i2] = stream.readUTF();
                Sprite.talks[i2] = stream.readUTF();
                Sprite.descriptions[i2] = stream.readUTF();
                Sprite.types[i2] = stream.readByte();
                Sprite.groups[i2] = stream.readByte();
                Sprite.modes[i2] = stream.readByte();
                ++i2;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    void loadEnemyTable() {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(this.getClass().getResourceAsStream("/enemy.tbd"));
            // The count is stored before the arrays are built, so a failure further on can leave
            // it out of step with them.
            Fighter.enemyCount = stream.readInt();
            armParams = new int[Fighter.enemyCount][enemyColumns];
            Fighter.enemyNames = new String[Fighter.enemyCount];
            Fighter.enemyDescriptions = new String[Fighter.enemyCount];
            Fighter.enemyNotes = new String[Fighter.enemyCount];
            Fighter.enemyTexts = new String[Fighter.enemyCount];
            Fighter.enemyValues = new int[Fighter.enemyCount];
            for (int i2 = 0; i2 < Fighter.enemyCount; ++i2) {
                // Row layout: int column 0, UTF name, ints for columns 1 to 6, then UTF
                // description, UTF note, int value and UTF text.
                armParams[i2][0] = stream.readInt();
                Fighter.enemyNames[i2] = stream.readUTF();
                for (int j2 = 1; j2 < enemyColumns; ++j2) {
                    armParams[i2][j2] = stream.readInt();
                }
                Fighter.enemyDescriptions[i2] = stream.readUTF();
                Fighter.enemyNotes[i2] = stream.readUTF();
                Fighter.enemyValues[i2] = stream.readInt();
                Fighter.enemyTexts[i2] = stream.readUTF();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    void loadSkillTable() {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(this.getClass().getResourceAsStream("/skill.tbd"));
            FightScene.skillCount = stream.readInt();
            FightScene.skillTable = new short[FightScene.skillCount][skillColumns];
            // Both per-role arrays have three rows and one column per skill, so their width
            // follows the skill count read from the file.
            this.audioPlayer.roleSkills = new byte[3][FightScene.skillCount];
            this.skillLearned = new boolean[3][FightScene.skillCount];
            MagicData.names = new String[FightScene.skillCount];
            MagicData.descriptions = new String[FightScene.skillCount];
            MagicData.effects = new String[FightScene.skillCount];
            MagicData.notes = new String[FightScene.skillCount];
            for (int i2 = 0; i2 < FightScene.skillCount; ++i2) {
                // Row layout: short column 0, UTF name, shorts for columns 1 to 8, then three UTF
                // strings.
                FightScene.skillTable[i2][0] = stream.readShort();
                MagicData.names[i2] = stream.readUTF();
                for (int j2 = 1; j2 < skillColumns; ++j2) {
                    FightScene.skillTable[i2][j2] = stream.readShort();
                }
                MagicData.descriptions[i2] = stream.readUTF();
                MagicData.effects[i2] = stream.readUTF();
                MagicData.notes[i2] = stream.readUTF();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    void loadMissionTable() {
        DataInputStream stream = null;
        try {
            stream = new DataInputStream(this.getClass().getResourceAsStream("/mission.tbd"));
            int n2 = stream.readInt();
            missionNames = new String[n2];
            armorNames = new String[n2];
            // The state arrays are only sized here, so every mission starts at state 0.
            missionStates = new int[n2];
            for (int i2 = 0; i2 < n2; ++i2) {
                missionNames[i2] = stream.readUTF();
                armorNames[i2] = stream.readUTF();
            }
            // mission2.tbd holds the side missions in the same count-then-pairs layout. It is not
            // read if the first file fails.
            stream = new DataInputStream(this.getClass().getResourceAsStream("/mission2.tbd"));
            int n3 = stream.readInt();
            sideMissionNames = new String[n3];
            sideMissionTexts = new String[n3];
            altTaskStates = new int[n3];
            for (int j2 = 0; j2 < n3; ++j2) {
                sideMissionNames[j2] = stream.readUTF();
                sideMissionTexts[j2] = stream.readUTF();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    void loadResources() {
        bgImage = this.loadImage("logo01", 0, null);
        bgImageB = this.loadImage("logo02", 0, null);
        backImage2 = this.loadImage("back", 0, null);
        tileImage = this.loadImage("tile", 1, null);
        bannerImage = this.loadImage("bgframe", 1, null);
        arrowImage = this.loadImage("arrow_l", 1, null);
        mapIndex = 0;
        bgmPath = "/mofashijie.mid";
        // Set last, once the images, map index and music path are in place.
        currentScreenIndex = 0;
    }
}
