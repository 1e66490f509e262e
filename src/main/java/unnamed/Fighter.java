package unnamed;

/**
 * A battle unit built from one row of /enemy.tbd. Rows 0..2 are the heroes, the rest enemies
 * (row 8 the ambusher) and, from specialBase on, the special-effect units that fly to the
 * target while a unit with a special attacks from its place. Row r plays the animation
 * /action/f<r>.an with the frame image /action/f<r>.p. Actions: 0 idle, 1 walk in, 2 walk
 * back, 3 attack, 4 cast, 5 hurt, 6 die, 7 charged attack.
 */
class Fighter extends Sprite {
    // Filled by GameCanvas.loadEnemyTable. Per row: name, description, note (the money reward
    // as decimal digits), battle line, value (the exp reward). The int columns are read through
    // GameCanvas.getArmParams: 0 personality type, 1 level, 2 HP, 3 MP, 4 attack, 5 defence,
    // 6 speed.
    static int enemyCount;
    static String[] enemyNames;
    static String[] enemyDescriptions;
    static String[] enemyNotes;
    static String[] enemyTexts;
    static int[] enemyValues;

    // Row of the first special-effect unit.
    static int specialBase = 12;

    // Rows whose attack uses a special-effect unit; the unit of SPECIAL_ROWS[i] is row
    // specialBase + i (specialIndex = i + 1).
    private static final int[] SPECIAL_ROWS = { 2, 9 };

    int roleId;
    String name;
    // 0 HP, 1 MP, 2 attack, 3 defence, 4 speed, 5 rage, 6 max HP, 7 max MP.
    int[] stats;
    boolean dead;
    boolean actionDone;
    boolean hasSpecial;
    int specialIndex;
    // Turns left: 0 attack buff, 1 defence buff, 3..6 statuses 3..6.
    int[] statusTurns;
    boolean status3Active;
    boolean status4Active;
    boolean status5Active;
    boolean status6Active;
    // Bonuses on attack, defence and speed, taken back when they run out.
    int[] itemBonus;
    int[] itemBonusTurns;
    int[] skillBonus;
    int exp;
    int money;
    Personality personality;

    Fighter(int roleId) {
        super(roleId);
        this.roleId = roleId;
        name = enemyNames[roleId];
        stats = new int[8];
        stats[0] = stats[6] = GameCanvas.getArmParams(roleId, 2);
        stats[1] = stats[7] = GameCanvas.getArmParams(roleId, 3);
        stats[2] = GameCanvas.getArmParams(roleId, 4);
        stats[3] = GameCanvas.getArmParams(roleId, 5);
        stats[4] = GameCanvas.getArmParams(roleId, 6);
        exp = enemyValues[roleId];
        money = Integer.parseInt(enemyNotes[roleId]);
        statusTurns = new int[7];
        itemBonus = new int[3];
        itemBonusTurns = new int[3];
        skillBonus = new int[3];
        // The heroes share the party's personality, which applyStatChange switches.
        if (roleId < 3) {
            personality = GameCanvas.heroActor.personality;
        } else {
            personality = new Personality();
            personality.type = GameCanvas.getArmParams(roleId, 0);
        }
        for (int i = 0; i < SPECIAL_ROWS.length; i++) {
            if (SPECIAL_ROWS[i] == roleId) {
                hasSpecial = true;
                specialIndex = i + 1;
            }
        }
        load("f" + roleId, "f" + roleId, null);
    }

    void setAction(int newAction) {
        super.setAction(newAction);
        actionDone = false;
    }

    // Idle and walking loop; any other action stops on its last step and sets actionDone.
    void update() {
        if (frameTick < frameDelay) {
            frameTick++;
            return;
        }
        frameTick = 0;
        if (frame < anim.actions[action].frameCount - 1) {
            frame++;
        } else if (action <= 2) {
            frame = 0;
        } else {
            actionDone = true;
        }
    }
}
