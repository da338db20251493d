/**
 * Holds the game's state as public static fields that every class reads and writes directly: life
 * and maxLife both start at 200, nine slotOwners entries start at 0, and timers, flags and
 * counters start at their declared or default values. The non-static fields (type, hp, active,
 * guarded, stage, target, startTime, subStage, upgraded) belong to each object separately.
 * ITEM_DATA is a fixed table of sixteen rows with seven ints each. Nothing in this class changes
 * these values itself.
 */
final public class GameData {

    public static int life = 200;
    public static int maxLife = 200;
    public static int pressWindow = 300;
    public static int riseTime = 3;
    public static int damage = 1;
    public static int lives = 0;

    /**
     * Nine target slots, all free at start.
     */
    public static int[] slotOwners = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    public int type;
    public static final int[][] ITEM_DATA = {
        {5, 0, 0, 0, 0, -10, 1},
        {10, 0, 0, 0, 0, -15, 2},
        {2, 0, 0, -20, 0, 0, 3},
        {10, 0, 0, 0, 0, -25, 1},
        {15, 0, -3, 0, 0, 0, 4},
        {20, 0, 0, 0, 0, -15, 1},
        {20, 0, 0, -20, 0, -30, 1},
        {1000, 0, 0, 0, 0, -40, 100},
        {0, -50, 0, 0, 0, 0, 1},
        {25, 0, 0, -30, 0, -35, 4},
        {20, 0, 5, 0, -30, 0, 1},
        {0, -50, -50, 0, 0, 0, 3},
        {50, 0, -30, 0, 0, -50, 8},
        {40, 0, 0, 5, 0, -30, 1},
        {0, -100, 0, 0, 0, 0, 1},
        {3500, 0, 0, -30, 0, 0, 210}
    };

    
    public static int gold;
    public static int powerPresses;

    public static long lastStepTime;
    public static int boardPickupAt;
    public static int reopenDelay;
    public static int score;
    public static int elapsed;

    public static int selectedHole;
    public static int weaponLevel;
    public static long pressTime;

    public static int upTime;
    public static int hiddenPickupAt;

    public static boolean boardPickupPending;
    public static boolean pressActive;
    public static boolean powerMode = false;
    public static int hiddenType;
    public static boolean hiddenPickupPending = false;
    public static int pressPhase;
    public int hp;
    public boolean active;
    public boolean guarded;
    public int stage;
    public boolean upgraded;
    public long startTime;
    public int target;
    public int subStage;
}
