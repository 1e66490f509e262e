package unnamed;

/**
 * Skill effect shown in battle, plus the skill texts of /skill.tbd. Skill i plays the animation
 * /action/<animNames[i]>.an with the frame image /action/<imageNames[i]>.p. FightScene moves the
 * frame itself and reads anim.actions[0, 1, 2 or 4].
 */
class MagicData extends Sprite {
    // Filled by GameCanvas.loadSkillTable, one entry per skill row: the name, the description box
    // text, the message shown when the skill is chosen on the map but cannot be cast there, and
    // a short tag.
    static String[] names;
    static String[] descriptions;
    static String[] effects;
    static String[] notes;

    // Effect files of skills 0..29 (FightScene has effect code for those ids only).
    static final String[] animNames = { "fx0", "fx1", "fx2", "fx3", "fx4", "fx5", "fx6", "fx7", "fx8", "fx9", "fx10",
            "fx11", "fx12", "fx13", "fx14", "fx15", "fx16", "fx17", "fx18", "fx19", "fx20", "fx21", "fx22", "fx23",
            "fx24", "fx25", "fx26", "fx27", "fx28", "fx29" };
    static final String[] imageNames = animNames;

    MagicData(int skillId, int startAction) {
        super(skillId);
        load(animNames[skillId], imageNames[skillId], null);
        setAction(startAction);
    }
}
