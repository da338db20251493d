/*
 * Runs a keypad game in which items pop up in nine holes and are hit with keys 1 to 9, on a fixed
 * 176 by 208 canvas. A thread calls update and then paint about every 80 ms, and the state field
 * picks which screen each of them handles. keyPressed turns a digit into a pending press in
 * GameData, and update resolves that press against the holes array. It then applies score, gold
 * and life from GameData.ITEM_DATA and drives each hole's rise, stay-up and sink timer. Most game
 * values are static GameData fields shared by the input, logic and drawing code, and images are
 * loaded one per paint during the splash screen. The high-score table and a won flag are kept in
 * one RMS record, which run loads before the first update and returnToMenu rewrites.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Implements Runnable so the canvas itself is the game thread's body; start and stop swap
 * gameThread, which run checks to decide when to end.
 */
public final class GameCanvas extends FullCanvas implements Runnable
{
	private final ashmanMIDlet midlet;
  
	private Thread gameThread = null;
	private static boolean repaintEnabled = true;
	
	/**
	 * The nine holes in keypad order: index i is hole number i+1, drawn at column i%3 and row i/3,
	 * so index 4 is key 5 in the middle.
	 */
	private GameData[] holes = new GameData[9];
	/**
	 * Set for levels 7 and 15 by startRound, clearRound and the left soft key on the bonus board.
	 * activateHole clears it when it puts the level's own type on hole 1.
	 */
	private boolean specialPending = false;
	
	private static ScoreForm highScoreScreen;
	/**
	 * Three-place table, best first; getRank and addHighScore keep it sorted in descending order,
	 * and saveRecord and loadRecord write and read it in this order.
	 */
	private static String[] highScoreNames = new String[3];
	private static int[] highScores = new int[3];
	private static final String[] defaultNames = { "empty", "empty", "empty", "empty", "empty", "empty", "empty", "empty", "empty", "empty" };
	/**
	 * 1 to 3 after a game ends with a placing score, else 0; it is passed to the score form with
	 * the name, level and score.
	 */
	private static int scoreRank;
	/**
	 * These two bytes are the first two fields of the stored record; completedFlag becomes 1 when
	 * saveRecord runs after a level 7 win.
	 */
	private static byte lastLevel = 0;
	private static byte completedFlag = 0;
	private static String playerName;
	/**
	 * RMS id of the record found or created by loadRecord; saveRecord(true) overwrites the record
	 * with this id.
	 */
	private static int recordId;
	
	
	/**
	 * Set by killing the special on level 7, or restored from a stored completedFlag of 1; while
	 * set, the Load Game menu entry starts at level 8.
	 */
	private static boolean gameWon = false;
	/**
	 * Last key code. handleDigit rewrites '1' to '9' in place as 1 to 9, and keyReleased sets it
	 * back to 0.
	 */
	private static int pendingKey = 0;
	/**
	 * Counts the images loaded so far by drawLoading; update leaves the splash state when it
	 * reaches 76, the length of images.
	 */
	public static int imageLoadIndex ;
	/**
	 * One of the byte constants below. update and paint both switch on it, so a state with no case
	 * in either one just idles.
	 */
	private static int state = 0;
	private static int gameAction;
	/**
	 * Ticks spent on the level intro after GO; startRound runs when it is 0 and play starts once
	 * it passes 20.
	 */
	private int waitTicks;
	
	/**
	 * Set once elapsed passes 40000. From then on no closed hole reopens, and the round completes
	 * when every hole is inactive.
	 */
	private static boolean endingPhase;
	private static Random random = new Random ();
	/**
	 * Scratch layout values that each drawing method overwrites before it uses them, so what they
	 * hold between calls carries no meaning.
	 */
	private int boardX;
	private int boardY;
	private int cellWidth;
	private int cellHeight;
	private static int level = 0;
	
	/**
	 * Gates the full redraw in drawLoading and drawTitle; it is set again whenever a screen change
	 * needs it.
	 */
	private boolean needsRedraw = true;
	public static int centerX;
	public static int centerY;
	
	public static int screenWidth;
	public static int screenHeight;
	
	/**
	 * Toggled by the right soft key in the game. While it is set, update returns before any hit or
	 * timer work, and paint adds the STOP band.
	 */
	private static boolean paused;
	/**
	 * Set by the left soft key on the game-over or complete screen; update stays in GAME_OVER
	 * until it is true.
	 */
	private static boolean readyToFinish;
	
	
	/**
	 * Screen states. ENTERING_NAME has no case in update, paint or drawSoftKeys, so the canvas
	 * idles there while the score form is shown, until returnToMenu sets MENU.
	 */
	private static final byte SPLASH = 0;
	private static final byte MENU = 1;
	private static final byte HELP = 2;
	private static final byte CREDITS = 3;
	private static final byte GAME = 4;
	private static final byte GAME_OVER = 5;
	private static final byte COMPLETE = 6;
	private static final byte BOARD = 7;
	private static final byte INFO = 8;
	private static final byte ENTER_NAME = 9;
	private static final byte ENTERING_NAME = 10;
	private static final byte LOAD_INFO = 11;
	private static final byte HIGHSCORE = 12;
	
	/**
	 * Indexed by file number: drawLoading fills entry n from the numbered PNG. Hole types double
	 * as image indices, and type + 30 gives the guarded look.
	 */
	private static Image[] images = new Image[76];
	/**
	 * 0 to 5, an index into menuItems; handleKeyAction wraps it at both ends.
	 */
	private static int menuIndex = 0;
	/**
	 * False until the right soft key is pressed on the intro screen, and it stays true afterwards.
	 * A Retry therefore starts the round without another GO, while Next and resetGame clear it.
	 */
	private boolean levelIntroActive = false;
	/**
	 * Flipped on each drawTimerBar call so that the marker alternates between two images.
	 */
	private boolean blinkFlag;
  // ----------------------------------------------------------------
	static
	{
		// Loaded ahead of the rest because drawLoading draws entry 31 from the very first splash
		// frame, long before its turn in the sequence, which loads it again.
		images[31] = loadImage ("/Image31.png");
	}


    // ----------------------------------------------------------------
    GameCanvas (ashmanMIDlet midlet)
    {
        
        // The score form is created once and reused for every name entry.
        highScoreScreen = new ScoreForm (this);
        // Default player name until loadRecord reads the stored one.
        byte[] nameBytes = new byte[]{'k', 'i', 'm'};
		playerName = new String (nameBytes);
		// Only the first three default names are used, matching the three-place table; loadRecord
		// replaces them when a record exists.
		for (int i = 0; i < 3; i++) {
			highScoreNames[i] = defaultNames[i];
			highScores[i] = 0;
		}
        new DigitFont (screenWidth, screenHeight);
      
        this.midlet = midlet;
      
      // All nine holes exist before the thread starts, since update and updateOccupied read every
      // one of them on each tick.
      for(int i=0; i<9;i++){
      	    holes[i] = new GameData();
      	}
      	// Fixed screen size, so the center is 88 by 104.
      	screenWidth = 176;
		screenHeight = 208;
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
       paused = false;
    }

    // ----------------------------------------------------------------
    private final static Image loadImage (String imageName)
    {
        // Returns null on any failure to create the image, after logging the name and the
        // exception.
        Image image = null;

        try
        {
            image = Image.createImage (imageName);
        }

        catch (Exception x)
        {
            System.out.println ("[CANVAS] Error loading image: " + imageName);
            System.out.println (x);
        }

        return image;
    }

    // ----------------------------------------------------------------
    public final synchronized void start ()
    {
        // A new Thread on each call; run keeps looping only while its own thread is the one stored
        // in gameThread.
        gameThread = new Thread (this);
        gameThread.start ();
       
    }

    // ----------------------------------------------------------------
    public final synchronized void stop ()
    {
        // run compares gameThread once per frame, so the loop ends after the current frame and its
        // wait of at most 80 ms.
        gameThread = null;
        
    }

    // ----------------------------------------------------------------
    public final void quit ()
    {
        midlet.exit ();
    }


    // ----------------------------------------------------------------
    private final static void log (String s)
    {
        System.out.println (s);
    }

    // This is the main game loop.  It calls update(), repaint() and
    // schedules itself for execution every 80 milliseconds
    // ----------------------------------------------------------------
    public final void run ()
    {
        // Loading the record before the first update means the high scores, player name and won
        // flag are in place before the menu can be used.
        recordId = loadRecord();
        Thread thread = Thread.currentThread ();

        // Ends when stop clears gameThread or a later start replaces it with a newer thread.
        while (thread == gameThread)
        {
            // Timing starts before update, so the 80 ms budget covers both update and the forced
            // paint.
            long begTime = System.currentTimeMillis ();

            update ();

            if (repaintEnabled)
            {
                repaint ();
                serviceRepaints ();
            }

            // delay for some time
            long delta;

            // Frames aim at 80 ms. If update and paint took 30 ms, delta is 50 and the thread
            // waits 50 ms; with 10 ms or less left it only yields.
            if ((delta = 80L - (System.currentTimeMillis () - begTime)) > 10)
            {
                synchronized (this)
                {
                    try
                    {
                        wait (delta);
                    }

                    catch (Exception e)
                    {
                    }
                }
            }

            else
            {
                Thread.yield ();
            }
        }
    }

    // states: 0 - boot screen;
    //         1 - main menu;
    //         2 - instructions screen
    //         3 - credits screen
    //         4 - game screen
    //
    // ----------------------------------------------------------------
    public final void update ()
    {
        // Rebuilding slotOwners first, on every tick and in every state, keeps it in step with
        // holes that closed or changed type since the last tick.
        updateOccupied(); 

        switch (state)
        {
            // --------------------
            case SPLASH:

                // drawLoading loads one image per paint, so the splash lasts about 76 frames.
                if (imageLoadIndex == 76)
                {
                    state = MENU;
                    needsRedraw = true;
                    return;
                }

                break;

            // --------------------
            case MENU:
                return;

            // --------------------
            case HELP:
                return;

            // --------------------
            case CREDITS:
                return;

            // --------------------
            case GAME:

                if (paused)
                {
                    return;
                }
                int hole;
                // A hit is resolved only on the tick where isHitPending sees pressPhase 1. The hole
                // index is 0-based because handleDigit stores the 1-based hole number in
                // GameData.selectedHole.
                if(isHitPending()){
                    hole = GameData.selectedHole-1;
                    log("hole="+hole);
                    // Only an active hole takes damage; pressing a closed hole costs life instead,
                    // in the else branch further down.
                    if(holes[hole].active){
                    log("hp hit before"+holes[hole].hp);                    
                    // While the GameData.powerMode flag from type 29 is set, every hit takes a
                    // fixed 8 hp and ignores guarded. Otherwise a guarded hole takes no damage,
                    // and any other hole loses GameData.damage hp (1, 3, 5 or 7, set by types 17 to
                    // 20).
                    if(GameData.powerMode){
                        holes[hole].hp -= 8;
                    }
                    else if( !holes[hole].guarded )
                    	holes[hole].hp -= GameData.damage;
                    
                    log("hp hit after"+holes[hole].hp);
                    // A kill: hp at or below 0 closes the hole, and the type then decides the
                    // reward.
                    if(holes[hole].hp<=0){
                        holes[hole].active = false;                        
                        int type;
                        // Types below 16 index rows of GameData.ITEM_DATA. Column 0 is added to
                        // the score and column 1 to GameData.life on a kill. Columns 2 and 3
                        // apply on a hit that does not kill, columns 4 and 5 when the hole times
                        // out in stage 2, and column 6 is the starting hp. Types 16 and up are
                        // pickups handled by applyEffect.
                        if(holes[hole].type<16){
                            type = holes[hole].type;
                            // Type 7 gives a flat 30 score on every level but 7. On level 7 it pays
                            // from the table and ends the level.
                            if(holes[hole].type==7 && level!=7)                            
                                GameData.score+=30;                        
                            else
                                GameData.score+=( GameData.ITEM_DATA[type][0]);
                            GameData.life+=GameData.ITEM_DATA[type][1];
                            // The target-bearing types 5, 7 and 15 give no pickup; updateOccupied
                            // releases their slot at once, so the key mapping changes on this same
                            // tick.
                            if(holes[hole].type==5 || holes[hole].type==7 || holes[hole].type==15){
                                updateOccupied();
							
                                if (holes[hole].type==7){
									if (level==7){
										// gameWon unlocks Load Game; it only reaches storage when
										// saveRecord next runs.
										gameWon = true;
										state = COMPLETE;
										return;
									}
								}
								else if (holes[hole].type==15){
									// Killing the special completes level 15 as well, but sets no
									// flag.
									if (level==15){
										state = COMPLETE;
										return;
									}
								}
                            }
                            else{
                                // Pickup roll on other kills, from 0 to 7. A 1 or 4 shows type 24
                                // (life +10) if the bar is below full and type 16 (gold +1)
                                // otherwise; a 2 or 3 shows type 16; the other four values leave
                                // the hole closed, so half of these kills reveal a pickup.
                                int ran = (random.nextInt() & 0x7fffffff)%8;                                
                                if(ran==1 || ran==4){
                                    if(GameData.life<GameData.maxLife){
                                        holes[hole].type = 24;                                         
                                        holes[hole].upgraded = false; 
                                    }
                                    else{
                                        holes[hole].type = 16;    
                                        holes[hole].upgraded = false;                                         
                                    }
                                    // The revealed pickup keeps its spent hp of 0 or less and its
                                    // stage and timer, so the next hit on it kills again, whatever
                                    // the damage, and goes to applyEffect.
                                    holes[hole].active = true;                                                                        
                                }                                
                                else if(ran==2||ran==3){
                                    holes[hole].type = 16;                                                                        
                                    holes[hole].upgraded = false;                                         
                                    holes[hole].active = true;                                                                        
                                }
                            }
                        }
                        else{
                            applyEffect(hole);    
                        }                        
                    }
                    else{
                        // A hit that does not kill pays columns 2 and 3 only on guarded holes or
                        // plain ones. An upgraded hole whose guard is down gives nothing, and
                        // neither does any hit while powerMode is set.
                        if( !GameData.powerMode ){
                            if(holes[hole].guarded || !holes[hole].upgraded){            
                                 int type = holes[hole].type;                                 
                                 // Both adjustments are clamped: gold never goes below 0 and
                                 // the bar never rises above GameData.maxLife.
                                 GameData.gold+=(GameData.ITEM_DATA[type][2]);                                                                          
							if(GameData.gold<0) GameData.gold = 0;     
                                 GameData.life+=GameData.ITEM_DATA[type][3];                                
                                 if(GameData.life>GameData.maxLife) GameData.life = GameData.maxLife;
                                                  
                            }
                        }                         
                    }
                    }
                    else{
                        // Pressing an empty hole costs 10 from the bar, except while the powerMode
                        // flag is set.
                        if( !GameData.powerMode )
							GameData.life-=10;   
                    }
                    // Moving to pressPhase 2 makes the next isHitPending call end this press, so
                    // one key press resolves at most one hit.
                    GameData.pressPhase++;
                    GameData.pressTime = System.currentTimeMillis();                 
                }
                // Checked after the press, so a wrong press that takes life below 0 ends the game
                // on the same tick; a life of exactly 0 keeps playing.
                if (GameData.life < 0)
				{
					state = GAME_OVER;
					updateOccupied();
					return;
				}
                // Each hole's timer runs on every unpaused tick, after any hit has been resolved.
                for(int i=0; i<9; i++){
                    updateHole(i);
                }
                long currentTime = System.currentTimeMillis ();
                // Elapsed grows by 100 on each tick that comes at least 100 ms after the last step.
                // drawTimerBar treats 40000 as full, so a round lasts at least 400 steps, which is
                // 40 s or more.
                if (currentTime - GameData.lastStepTime > 100)
                {
                    GameData.elapsed += 100;
                    GameData.lastStepTime = currentTime;
                	// On each step after the time has run out, the round completes only once no
                	// hole is active. The return also skips the time-out check below for that
                	// step.
                	if (endingPhase)
					{
						for (int i = 0; i < 9; i++)
						{
							if (holes[i].active)
							{
								return;
							}
						}

						state = COMPLETE;
					}

					// At the first step past 40000 the ending phase starts, so COMPLETE can only
					// come on a later step. Levels 7 and 15 go to game over instead, since only
					// killing their special completes them.
					if (GameData.elapsed > 40000)
					{
						endingPhase = true;
						if (level ==7 || level == 15){
						state = GAME_OVER;
						return;	
					}
					}

				}
                break;

            // --------------------
            case GAME_OVER:
				
                // Stays on the game-over screen until the left soft key sets readyToFinish.
                if (!readyToFinish)
                    return;
                // Closes the holes and drops any pending press before leaving the game screens.
                clearRound ();

                // A rank of 1 to 3 leads to name entry; 0 leads back to the menu.
                scoreRank = getRank(GameData.score);
                if (scoreRank > 0)
				{
					// The score form is shown on the next tick by the ENTER_NAME case.
					state = ENTER_NAME;
				}
				else
				{
					state = MENU;
				}
               break;

            // --------------------
            case COMPLETE:
               return;

            // --------------------
            case INFO:

                // Until GO is pressed the intro screen just waits; the round is prepared on the
                // first tick after it.
                if (levelIntroActive)
                {
                    if (waitTicks == 0)
                        startRound ();

                    // At 80 ms per tick, the 21 ticks give about 1.7 s of the LEVEL banner before
                    // play starts.
                    if (++waitTicks > 20)
                    {
                        // Reset so that the next intro calls startRound again on its first tick.
                        waitTicks = 0;
                        needsRedraw = true;
                        state = GAME;
                    }

                    return;
                }

                break;
            
            case BOARD:
            	updateBoard();
           
				return;

            case ENTER_NAME:
				// ENTERING_NAME is set right after, so the form is pushed once per finished game.
				highScoreScreen.showResult(playerName, lastLevel, GameData.score, scoreRank);
									
				Display.getDisplay(midlet).setCurrent(highScoreScreen);
				state = ENTERING_NAME;
				return;
          
        }
       
    }

    /**
     * A press lives only for GameData.pressWindow ms after GameData.pressTime.
     * pressPhase 0 arms the press and restarts the window, 1 reports the hit (the caller then moves
     * it to 2), and 2 ends the press. Each press that ends while the powerMode flag is set counts
     * GameData.powerPresses down, and the flag clears once that drops below 0; starting from 50, it
     * lasts 51 presses.
     */
    public boolean isHitPending(){
        if (GameData.pressActive)
        {
            // Once the window has passed, pressActive stays set but the press does nothing more;
            // the next digit key replaces it.
            if((GameData.pressWindow+GameData.pressTime)>(System.currentTimeMillis())){
                switch(GameData.pressPhase ){
                 case 0:
                     GameData.pressPhase++;  
                     GameData.pressTime = System.currentTimeMillis();                                                            
                     break;
                 case 1:
                     // Keeps returning true until the caller advances pressPhase. The game screen
                     // does so at once; updateBoard does not, but payToClear closes the hole it
                     // pays for, so a repeat report finds nothing active.
                     return true;
                 case 2:
                     GameData.pressActive = false;
                     if(GameData.powerMode){
                        GameData.powerPresses--;                            
                     }
                     if(GameData.powerPresses<0){
                        GameData.powerMode = false;                         
                     }                      
                     break;
                }                  
            }
        }        
        return false;    
    }


    /**
     * Starts a new game at the current level with a score of 0, on the intro screen whose GO leads
     * to startRound. Callers set level, weaponLevel, gold and lives before calling it.
     */
    public void resetGame()
    {
        System.gc();
        waitTicks = 0;
        needsRedraw = true;
       paused = false;
        levelIntroActive = false;     
        state = INFO;
        GameData.score=0;              
        updateOccupied();  
               
    }
    
    /**
     * Prepares a round. It first picks the elapsed time at which the single type 28 pickup may
     * appear: 0 to 39000 in steps of 1000, so a roll of 12 means once elapsed reaches 12000. With
     * a one in six chance it also arms a type 27 pickup that turns into one of types 17 to 20, 29
     * or 30.
     */
    public void startRound(){ 
        GameData.boardPickupPending = true;
        int ran = (random.nextInt() & 0x7fffffff) % 40;
        GameData.boardPickupAt = ran*1000;
        ran = (random.nextInt() & 0x7fffffff) % 6;
        // A roll of 2 out of 0 to 5 arms the hidden pickup, so one round in six has one.
        if(ran==2){            
            GameData.hiddenPickupPending = true;         
            ran = (random.nextInt() & 0x7fffffff) % 6;
            switch(ran){
              case 0:
                  GameData.hiddenType = 17;                                    
                  break;  
              case 1:
                  GameData.hiddenType = 18;                                    
                  break; 
			  case 2:
                  GameData.hiddenType = 19;                                    
                  break; 
              case 3:
                  GameData.hiddenType = 20;                                    
                  break; 
			  case 4:
                  GameData.hiddenType = 29;                                    
                  break; 
              case 5:
                  GameData.hiddenType = 30;                                    
                  break; 
			 
            }
            // Same 0 to 39000 range as the type 28 pickup, rolled separately.
            ran = (random.nextInt() & 0x7fffffff) % 40;
            GameData.hiddenPickupAt = ran*1000;
        }
        // As compared in updateHole, GameData.reopenDelay is the delay in ms before a closed hole
        // may reopen. GameData.riseTime is the time a hole spends rising and sinking, and
        // GameData.upTime is the time per step it stays up.
        switch(level){
          case 0:
          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
            GameData.reopenDelay = 2000;
            GameData.riseTime = 500;
            GameData.upTime = 2000;            
            break;  
          case 7:
          // Levels 7 and 15 fall through to the default timings after giving hole 1 the special's
          // starting hp. activateHole sets no hp for the special, so this is the hp the fight
          // starts with.
          case 15:  
              specialPending = true;
              holes[1].hp = GameData.ITEM_DATA[level][6];            
          default:
              GameData.reopenDelay = 1500;	
			  GameData.riseTime = 500;
			  GameData.upTime = 1500;        
              
            break;  
        }
		     
        // Each round resets the bar to maxLife and the clock to 0, while score, gold and weapon
        // carry over.
        endingPhase = false;
        GameData.life = GameData.maxLife;
        GameData.elapsed=0;
        readyToFinish= false;
        // clearRound closes every hole and, on levels 7 and 15, arms the special again.
        clearRound();    
    }
    
    /**
     * Chooses what a hole shows, in this order of priority: the level's special type on hole 1,
     * then the type 28 pickup once elapsed reaches its threshold, then the type 27 pickup, and
     * otherwise a random normal type. Pickups get 1 hp, so a single hit triggers them.
     */
    public void activateHole(int holeIndex){ 
        int type;
        
        if(specialPending && holeIndex==1){
            holes[1].type = level;
            specialPending = false;
        }
        else if(GameData.boardPickupPending && GameData.boardPickupAt <= GameData.elapsed ){
            holes[holeIndex].type = 28;
            GameData.boardPickupPending = false;
            holes[holeIndex].hp = 1;
        }
        else if(GameData.hiddenPickupPending && GameData.hiddenPickupAt <= GameData.elapsed){
            holes[holeIndex].type = 27;
            GameData.hiddenPickupPending = false;
            holes[holeIndex].hp = 1;
        }
        else{
        	// Normal types run from 0 to level, so on level 3 a roll gives 0, 1, 2 or 3. Rolling
        	// the level's own special on levels 7 or 15 gives type 2 instead, so the special only
        	// comes through hole 1.
        	type = (random.nextInt() & 0x7fffffff) % (level+1);        
			if(type==7 || type==15){
			    if(level==type){
			        type = 2;
			    }
			}            
       		holes[holeIndex].type = type;
        	holes[holeIndex].hp = GameData.ITEM_DATA[type][6];
        	// On levels past 7 a rolled type 7 gets a fixed 6 hp instead of its table value.
        	if(holes[holeIndex].type==7){
           	 holes[holeIndex].hp = 6;
       		 }
        }        
        // Every activation restarts the rise at stage 0 and subStage 0, timed from now.
        long currentTime = System.currentTimeMillis ();
        holes[holeIndex].stage = 0;        
        holes[holeIndex].subStage = 0;
        holes[holeIndex].active = true;        
        // Types 3, 6, 9, 10, 12 and 13 are upgraded and get a guard phase; 5 and 7 get a target
        // slot; 15 gets both a target and the upgrade.
        switch(holes[holeIndex].type){
            case 3:
            case 6:
            case 9:
            case 10:
            case 12:
            case 13:
            	holes[holeIndex].upgraded = true;
            	holes[holeIndex].guarded = false;
            	break;            
            case 5:            
            case 7:
                assignTarget(holeIndex) ;                                                                                                          
                holes[holeIndex].guarded = false;                                                                                         
            	holes[holeIndex].upgraded = false;  
              break;
            case 15:
                assignTarget(holeIndex) ;                                                                                                          
            	holes[holeIndex].upgraded = true;
            	holes[holeIndex].guarded = false;
            	break; 
            default:
                holes[holeIndex].upgraded = false;  
            	holes[holeIndex].guarded = false;
			break;
        }
        holes[holeIndex].startTime = currentTime;             
    }

    /**
     * Picks a random free slot, one that no hole targets, as this hole's 1-based target. When an
     * active hole is retargeted, its own slot still counts as taken, so the target moves. With
     * slots 2 and 5 taken, the list is 1, 3, 4, 6, 7, 8, 9 and a roll of 2 gives target 4; with no
     * free slot the target stays as it was.
     */
    public void assignTarget(int holeIndex){ 
        int n = 0 ;
        int[] nums = new int[9];
        for(int i=0; i<9; i++){
            if(   GameData.slotOwners[i]==0  ){
                nums[i] = 1;                
                n++;
            }
            else{
                nums[i] = 0;                  
            }            
        } 
        int[] numsLeft = new int[n];
        int a = 0;
        for(int i=0; i<9; i++){
            if( nums[i] == 1 ){
                numsLeft[a] = i+1;                
                a++;
            }
        } 
        if(n==0) return;
        int ran = (random.nextInt() & 0x7fffffff) % n;              
		holes[holeIndex].target  =numsLeft[ran];               
        // Rebuilt at once so the key mapping sees the new target on this tick.
        updateOccupied();                                         
    }
    
    /**
     * Rebuilds GameData.slotOwners: entry k holds the 1-based index of the hole targeting slot
     * k+1, or 0 when that slot is free. Every active hole of type 5, 7 or 15 must have a target
     * from 1 to 9, or the index below is out of range.
     */
    public void updateOccupied(){ 
        for(int i=0; i<9; i++){
            GameData.slotOwners[i]=0;
        }
        for(int i=0; i<9; i++){
            if(holes[i].active){
                if( holes[i].type==5 ||  holes[i].type==7    ||    holes[i].type == 15){
                    GameData.slotOwners[holes[i].target-1]= i+1;    
                }   
            }
        }
    }
    
    /**
     * Bonus board: each hole gets a fixed pickup type, in the same order as the images in
     * drawBoard. Setting stage 1 here lets updateBoard accept presses at once.
     */
    public void fillBonusHoles(){      
        holes[0].type = 18;
		holes[1].type   = 19;
		holes[2].type = 20;
        holes[3].type = 25;
		holes[4].type = 26;
		holes[5].type   = 30;   	
        holes[6].type = 21;
		holes[7].type  = 22;
		holes[8].type = 23;  
        // hp is left as it was, since payToClear does not read it.
        for(int i=0; i<9; i++){
            holes[i].stage = 1;
            holes[i].active = true;        
        }
        updateOccupied();        
    }
    
    /**
     * Presses on the bonus board are ignored until GameData.reopenDelay ms after hole 0's start
     * time, unless the holes are already at stage 1.
     */
    public void updateBoard(){             
        if(holes[0].stage!=1){
            if((System.currentTimeMillis () - holes[0].startTime) < GameData.reopenDelay)
                return;
            for(int i=0; i<9; i++){
                holes[i].stage = 1;
            }
        }
        // fillBonusHoles uses no target types, so slotOwners is empty and getSelectedHole returns
        // the pressed key as the hole.
        if(isHitPending()){
			payToClear(GameData.selectedHole-1);
        }
    }
  
  /**
   * Clearing a bonus hole costs a fixed amount of gold, set per hole, and the balance must be
   * strictly greater than the fee. Hole index 2 costs 150, so it needs at least 151.
   */
  public void payToClear(int holeIndex){
		if(holes[holeIndex].active ){
			int fees = 0;				
			switch(holeIndex){
				case 0:
					fees = 50;
					break;
				case 1:
					fees = 100;
					break;
				case 2:
					fees = 150;
					break;
				case 3:
				case 6:
					fees = 20;
					break;
				case 4:
					fees = 5;
					break;
				case 8:
					fees = 60;
					break;
				case 7:
					fees = 40;
					break;
				case 5:
					fees = 50;
					break;
			}
			// The effect is applied before the fee is taken, and the hole then closes, so each
			// bonus item can be bought once per board.
			if(GameData.gold>fees){
				applyEffect(holeIndex);
				GameData.gold-=fees;
				holes[holeIndex].active = false;
			}
		}	
   }
    
    
    
  /**
   * Applies a pickup by type. Weapon, life, gold, press window, lives, max life and power take
   * effect at once; type 27 turns into its hidden type in place, and type 28 opens the bonus
   * board. Types with no case do nothing.
   */
  public void applyEffect(int holeIndex){
  	switch(holes[holeIndex].type){    		
			case 30:
				// Max life grows by 50 only while it is below 300.
				if(GameData.maxLife<300){   
					GameData.maxLife+=50;                          
			}                    
			break;  
			case 16:
			GameData.gold++;
			break;  
			// Types 17 to 20 set weaponLevel 0 to 3, which picks the selector and HUD images, and
			// set the damage per hit to 1, 3, 5 or 7.
			case 17:
				GameData.weaponLevel = 0;
				GameData.damage = 1;
			break;  
			case 18:
				GameData.weaponLevel = 1;
				GameData.damage = 3;
			break;  
			case 19:
				GameData.weaponLevel = 2;
				GameData.damage = 5;
			break;  
			case 20:
				GameData.weaponLevel = 3;
				GameData.damage = 7;
			break; 
			case 21:
				// Types 21 to 24 add 50, 100, 150 or 10 to the bar, each capped at maxLife.
				GameData.life+=50;
				if(  GameData.life > GameData.maxLife){
					GameData.life  = GameData.maxLife;
				}
			break; 
			case 22:
				GameData.life+=100;
				if(  GameData.life > GameData.maxLife){
					GameData.life  = GameData.maxLife;
				}                                    
			break; 
			case 23:
				GameData.life+=150;
				if(  GameData.life > GameData.maxLife){
					GameData.life = GameData.maxLife;
				}
			break; 
			case 24:
				GameData.life+=10;
				if(  GameData.life > GameData.maxLife){
					GameData.life  = GameData.maxLife;
				}
			break; 
			case 25:
				// Sets how long a press stays live, as isHitPending checks it, to 600 ms.
				GameData.pressWindow = 600; 
			break; 
			case 26:
				GameData.lives++;
			break; 
			case 27:   
				// The hole reopens as its hidden type with the same spent hp, so the next hit
				// collects it.
				holes[holeIndex].type = GameData.hiddenType;
				holes[holeIndex].active = true;
			break; 
			case 28:
				// Leaves the game screen; the left soft key on the board later clears the round
				// and goes back to play.
				state = BOARD;   
				fillBonusHoles();
			break; 
			case 29:
				// Type 29 sets the powerMode flag for the next 51 ended presses (see isHitPending).
				GameData.powerMode = true;
				GameData.powerPresses = 50;
			break;                     
		} 
	}

	/**
	 * Closes all holes and drops any press; it is used when a round starts and when play is left.
	 * startTime is not touched, so each hole's reopen delay still counts from its last start.
	 */
	public void clearRound ()
	{
		for (int i = 0; i < 9; ++i)
		{
			holes[i].active = false;
			holes[i].stage = 0;
		}

		GameData.pressActive= false;
		GameData.pressPhase = 0;

		// Arms the special again for levels 7 and 15, so it comes back on hole 1 after the board
		// or a retry.
		if (level == 7 || level ==15){
			specialPending = true;
			
		}
	}

	/**
	 * Per-tick timer of one hole. Stage 0 rises for GameData.riseTime ms, stage 1 stays up for
	 * GameData.upTime ms per sub-step, and stage 2 sinks for GameData.riseTime ms; then the hole
	 * stays closed for GameData.reopenDelay ms.
	 */
	public void updateHole (int holeIndex)
	{
		long currentTime = System.currentTimeMillis ();
		if (!holes[holeIndex].active)
		{
			// A closed hole tries to reopen once per reopenDelay: one roll in eight opens it, and
			// either way startTime restarts the wait.
			if ((currentTime - holes[holeIndex].startTime) < GameData.reopenDelay)
				return;

			if (endingPhase)
				return;
			int ran = (random.nextInt() & 0x7fffffff) % 8;
			// A pending special opens hole 1 as soon as any closed hole's delay has passed,
			// whatever this hole's roll gives.
			if(specialPending) activateHole(1);         
			if (ran==1)


               activateHole(holeIndex);

			holes[holeIndex].startTime = currentTime;
			return;
		}

		// Stages 0 and 2 each last riseTime, and stage 1 lasts upTime per sub-step.
		if (holes[holeIndex].stage != 1
			&& (currentTime - holes[holeIndex].startTime) < GameData.riseTime) {
				return;
			}
			if (holes[holeIndex].stage == 1 && (currentTime - holes[holeIndex].startTime) < GameData.upTime)
			{
				return;
			}

			holes[holeIndex].startTime = currentTime;

			if (holes[holeIndex].stage == 0)
			{
				holes[holeIndex].stage = 1;
			}
			else if (holes[holeIndex].stage == 2){
				// Sinking has finished, so the hole was missed: columns 4 and 5 of ITEM_DATA
				// apply, with gold clamped at 0 and life not clamped.
				int type;
				if((type=holes[holeIndex].type)<16){
					GameData.gold+=(GameData.ITEM_DATA[type][4]);
					if(GameData.gold<0) GameData.gold = 0;
					GameData.life+=GameData.ITEM_DATA[type][5];
					if( holes[holeIndex].type==5 || holes[holeIndex].type == 7 || holes[holeIndex].type == 15 ){
						updateOccupied();                          
					}
				}
				holes[holeIndex].active = false;
			}
			else{
				// First upTime at the top: type 7 and 15 holes move to a new target and upgraded
				// holes raise their guard, then the hole stays up for another upTime.
				if(holes[holeIndex].subStage==0){
					holes[holeIndex].subStage=1;                 
					if( holes[holeIndex].type==7 || holes[holeIndex].type==15 ){
						assignTarget(holeIndex);
					}

					if(holes[holeIndex].upgraded){
						holes[holeIndex].guarded = true;
					}
					return;
				}
				// Second upTime for upgraded holes: the guard drops and type 15 moves its target
				// once more, giving one more upTime before the sink.
				if(holes[holeIndex].upgraded && holes[holeIndex].subStage==1){
					holes[holeIndex].subStage=2;
					if(holes[holeIndex].type==15){
						assignTarget(holeIndex);
					}                   
					holes[holeIndex].guarded = false;
					return;
				}
				// The level's special does not sink: its subStage loops back to 0, so it keeps
				// cycling at the top until it is killed or the round ends.
				if(level==7 && holes[holeIndex].type == 7){
					holes[holeIndex].subStage = 0;
					return;
				}
				if(level==15 && holes[holeIndex].type ==15){
					holes[holeIndex].subStage = 0;
					return;
				}
				if(holes[holeIndex].upgraded){
					holes[holeIndex].guarded = false;
				}
				// Totals on levels 0 to 6: a plain hole is visible 500 + 2 × 2000 + 500 = 5000 ms,
				// and an upgraded one 500 + 3 × 2000 + 500 = 7000 ms.
				holes[holeIndex].stage =2;                 
			}
	}

   /**
    * Maps the pressed key (1 to 9) to the 1-based hole the press acts on. While the powerMode flag
    * is set, the key is taken as it is. A key whose slot is a target goes to the hole that owns
    * it. A key on a hole of type 5, 7 or 15 goes to that hole's target number. Otherwise the key
    * itself is the hole.
    */
   public int getSelectedHole(){
       if(GameData.powerMode)
       	    return GameData.selectedHole;
       int hole;
       // Example: hole 3 is type 5 with target 7, so slotOwners[6] is 3. Key 7 then hits hole 3,
       // while key 3 goes to hole 7.
       if(GameData.slotOwners[GameData.selectedHole-1]!=0){
           hole = GameData.slotOwners[GameData.selectedHole-1];       
       }
       else if( holes[GameData.selectedHole-1].type==5 || holes[GameData.selectedHole-1].type==7  || holes[GameData.selectedHole-1].type == 15 ){
           hole = holes[GameData.selectedHole-1].target;                       
       }
       else
           hole =  GameData.selectedHole; 
       
       return hole;
       
   }

    // ----------------------------------------------------------------
    public final void returnToMenu (boolean saveName)
    {
        if (saveName)
        {

            playerName = ScoreForm.getPlayerName();
            saveRecord (true);
        }

        state = MENU;
        Display.getDisplay(midlet).setCurrent(this);
    }
	/**
	 * Rank 1 to 3 for a score strictly above the third entry, 0 otherwise. With scores 500, 300
	 * and 100, a score of 350 gives 2, while 100 ties the last entry and gives 0.
	 */
	private static final int getRank(int score)
	{
		int rank = 0;

		
		if (score > highScores[2])
		{
			for (int i = 0; i < 3; i++)
			{
				if (score > highScores[i])
					return i + 1;
			}
		}

		return rank;
	}

	// ----------------------------------------------------------------
	public static final void addHighScore(String name, byte difficulty, int score)
	{
		int rank;

		if ((rank = getRank(score)) > 0)
		{
			// Shifts the entries at and below the new rank down one place and drops the last. For
			// rank 2, entry 2 takes entry 1, and entry 1 then gets the new name and score.
			for (int i = 2; i >= rank; --i)
			{
				highScoreNames[i] = highScoreNames[i - 1];

				
				highScores[i] = highScores[i- 1];
			}

			rank -=1;
			highScoreNames[rank] = name;

			
			highScores[rank] = score;
		}
	}
    // ----------------------------------------------------------------
    public final void paint (Graphics g)
    {
        // Draws the screen for the current state and then the soft-key labels; the paused game
        // returns early after drawing its own labels.
        switch (state)
        {
            // ---------------------

            case  LOAD_INFO:
                g.drawImage (images[52], 0, 0, Graphics.TOP | Graphics.LEFT);
                drawOutlinedText (g, "LOAD GAME INFO", centerX, 0, Graphics.TOP | Graphics.HCENTER);
                drawLines (g, loadInfoLines);

                break;

                // ---------------------
            case HIGHSCORE:
                g.drawImage (images[52], 0, 0, Graphics.TOP | Graphics.LEFT);
                drawOutlinedText (g, "HIGH SCORE", centerX, 0, Graphics.TOP | Graphics.HCENTER);

                // Three rows 20 px apart from y 20, with names centred at x 30 and scores at x
                // 100.
                int h= 20;
                for (int i = 0; i < 3; i++)
                {
                    drawOutlinedText (g, highScoreNames[i], 30, h, Graphics.TOP | Graphics.HCENTER);
                    drawOutlinedText (g, "" + highScores[i], 100, h, Graphics.TOP | Graphics.HCENTER);
                    h+=20;
                }
                break;



                // ---------------------
            case SPLASH:
                drawLoading (g);
                break;

                //***************************************************************************

            case MENU:
                drawTitle (g);

                break;

                // ---------------------
            case HELP:
                g.drawImage (images[52], 0, 0, Graphics.TOP | Graphics.LEFT);
                drawOutlinedText (g, "HELP", centerX, 0, Graphics.TOP | Graphics.HCENTER);
                drawLines (g, helpLines);

                break;

                // ---------------------
            case CREDITS:
                g.drawImage (images[52], 0, 0, Graphics.TOP | Graphics.LEFT);
                drawOutlinedText (g, "CREDIT LIST", centerX, 0, Graphics.TOP | Graphics.HCENTER);
                drawLines (g, creditLines);
                break;

            case GAME:
                drawBackground (g);
                drawTimerBar (g);
                drawScoreBar (g);
                drawStats (g);
                drawHud (g);
                drawSelector (g);

                if (paused)
                {


                    // A band across the middle with STOP over the frozen game.
                    g.setClip (0, 0, screenWidth, screenHeight);
                    g.setColor (0xae661c);
                    g.fillRect (0, centerY - 4, screenWidth, 20);
                    drawOutlinedText (g, "STOP", centerX, centerY - 2,
                        Graphics.TOP | Graphics.HCENTER);

                    needsRedraw = false;
                    drawSoftKeys (g);
                    return;
                }

                break;

            // ---------------------
            case GAME_OVER:
                drawGameOver (g);
                break;

            // ---------------------
            case COMPLETE:
                drawComplete (g);

                break;

            // ---------------------
            case BOARD:
                drawBoard (g);

                break;

            // ---------------------
            case INFO:
                drawLevelIntro (g);

                break;

        }
        drawSoftKeys (g);
    }
    
    
    //***************************************************************************


    private final static String[] helpLines =
    {
        "Play with 1-9 numerical",
        "keys on the cell-phone",
        "that the family presses",
        "correspondingly in 9 ",
        "checks of the game. ",
        "Different game elements",
        "will present each level,",
        "the player must make ",
        "relative judgement and ",
        "response.When player's ",
        "life value is 0, the game",
        "is over"
    };

    private final static String[] creditLines =
    {

        "GAME DESIGN:",
        "              BY ALEX",
        "PROGRAM:",
        "              BY ALEX & KIM",
		
        "GRAPHICS:",
        "              BY ROBIN",
		
        "COPYRIGHT EXAMPLESOFT",
        "                2004",
        "  ALL RIGHT RESERVED"
    };

    private final static String[] loadInfoLines =
    {

        "LOAD GAME allows ",
        "player may play from ",
        "the 9th level of the ",
        "game, the condition ",
        "appearing is to pass ",
        "the 8th level in the ",
        "game. Please continue ",
        "efueling.",
        "",
        "Good luck to you! "

    };
    /**
     * Draws one string per row, 14 px apart from y 14, each drawn twice in white one pixel apart
     * horizontally.
     */
    private final void drawLines (Graphics g, String[] text)
    {
        int i;
        int y = 14;
        int x = 0;
        g.setFont (Font.getFont (Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

        for (i = 0; i < text.length; i++)
        {
            String line = text[i];

            g.setColor (0xFFFFFF);
            g.drawString (line, x + 5, y, Graphics.TOP | Graphics.LEFT);
            g.setColor (0xFFFFFF);
            g.drawString (line, x + 4, y, Graphics.TOP | Graphics.LEFT);
            y += 14;
        }
    }
        // ----------------------------------------------------------------
    private final void drawLoading (Graphics g)
    {
        // Loads exactly one image per paint, so the work of loading happens inside paint and the
        // bar advances between images.
        if (imageLoadIndex < 76)
        {
            // load the next image
            String s = "Image";

            // Pads to two digits: index 5 loads /Image05.png and index 31 loads /Image31.png.
            if (imageLoadIndex < 10)
                s = s + "0";

            String s1 = s + imageLoadIndex;

            images[imageLoadIndex] = loadImage ("/" + s1 + ".png");
            imageLoadIndex++;

            if (needsRedraw)
            {
                // draw background
                g.setColor (0x000000);
                g.setClip (0, 0, screenWidth, screenHeight);
                g.fillRect (0, 0, screenWidth, screenHeight);
                g.setColor (0xffffff);
                g.setClip (0, 0, screenWidth, screenHeight);
                g.fillRect (0, 0, screenWidth, screenHeight);

                // draw progress bar outline
                g.setColor (0x048e3c);
                g.fillRect ((screenWidth - 92) / 2, centerY + 4, 92, 6);

                drawOutlinedText (g, "LOADING......", centerX, centerY + 12,
                    Graphics.TOP | Graphics.HCENTER);
                g.drawImage (images[31], centerX-4, centerY, Graphics.BOTTOM
                    | Graphics.HCENTER);
            }

            // The fill grows 1.2 px per image; after the last one it is 76 × 6 / 5 = 91 px, which
            // starts one pixel inside the 92 px outline and reaches its right edge.
            int width = imageLoadIndex * 6 / 5;

            // draw filled portion of progress bar
            g.setColor (0xd4f294);
            g.fillRect (((screenWidth - 92) / 2) + 1, centerY + 5, width, 4);
        }
    }

    // ----------------------------------------------------------------
    private final void drawTitle (Graphics g)
    {
        // Redrawn only while needsRedraw is set. The menu label is drawn four times in the dark
        // colour at 1 px offsets around (88, 145) and once in the light colour there, giving an
        // outline.
        if (needsRedraw)
        {
            g.drawImage (images[32], 0, 0, Graphics.TOP | Graphics.LEFT);

            int y1 = 144;

            // draw menu items
            g.setColor (0xae661c);

            g.drawImage (images[38],89, 125, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage (images[41],89 , 151, Graphics.VCENTER | Graphics.HCENTER);

            g.drawString (menuItems[menuIndex],(87), y1,
            Graphics.BOTTOM | Graphics.HCENTER);

            g.drawString (menuItems[menuIndex],(89), y1+2,
            Graphics.BOTTOM | Graphics.HCENTER);

            g.drawString (menuItems[menuIndex],(89), y1,
            Graphics.BOTTOM | Graphics.HCENTER);

            g.drawString (menuItems[menuIndex],(87), y1+2,
            Graphics.BOTTOM | Graphics.HCENTER);                                               

            g.setColor (0xfcfba9);
            g.drawString (menuItems[menuIndex], (88), y1+1,
            Graphics.BOTTOM | Graphics.HCENTER);

        }

    }

  
    /**
     * The game screen without the selector, with GAME OVER and the remaining lives beside image
     * 26.
     */
    private final void drawGameOver (Graphics g)
    {
        drawBackground (g);
         drawScoreBar (g);
        drawStats (g);
        drawHud (g);
        drawTimerBar (g);
        g.setClip (0, 0, screenWidth, screenHeight);
        drawOutlinedText (g, "GAME OVER", centerX, centerY - 20,
            Graphics.TOP | Graphics.HCENTER);
        g.drawImage (images[26], centerX-20, centerY - 10, Graphics.TOP
            | Graphics.HCENTER);
        drawOutlinedText (g, " * " + GameData.lives, centerX + 13, centerY + 5, Graphics.TOP
            | Graphics.HCENTER);

    }
    

    // ----------------------------------------------------------------
    private final void drawComplete (Graphics g)
    {
        drawBackground (g);
       drawScoreBar (g);
        drawStats (g);
        drawHud (g);

        g.setClip (0, 0, screenWidth, screenHeight);
        drawOutlinedText (g, "COMPLETE", centerX, centerY-2 , Graphics.TOP
            | Graphics.HCENTER);
    }

    // ----------------------------------------------------------------
    private final void drawLevelIntro (Graphics g)
    {
        // The banner shows level + 1, so the internal level 0 reads LEVEL1.
        drawBackground (g);
        drawScoreBar (g);
        drawStats (g);
        drawHud (g);
        drawLevelBadge (g);

        if (levelIntroActive)
        {
            g.setClip (0, 0, screenWidth, screenHeight);
            g.setColor (0xae661c);
            g.fillRect (0, centerY - 4, screenWidth, 20);
            drawOutlinedText (g, ( "LEVEL" + (level + 1)), centerX, centerY - 2,
                Graphics.TOP | Graphics.HCENTER);
        }
    }

    // ----------------------------------------------------------------
    private final void drawBoard (Graphics g)
    {


        // Bonus board: active holes show the image of their fixed type and closed ones image 53.
        // The list matches fillBonusHoles, so each cell shows what payToClear would apply.
        drawBackground (g);
        drawScoreBar (g);
        drawStats (g);
        drawHud (g);
        g.drawImage (images[44] , 0, 32, Graphics.TOP | Graphics.LEFT);
        int[] imgs = new int[9];    
        imgs[0] = 18;
        imgs[1] = 19;
        imgs[2] = 20;
		imgs[3] = 25;
		imgs[4] = 26;
		imgs[5] = 30;
		imgs[6] = 21;
		imgs[7] = 22;
		imgs[8] = 23;        
        for (int i = 0; i < 9; i++){
            int x = i%3;
            int y = i/3;                        
            this.cellWidth = images[17].getWidth ();
            this.cellHeight = images[17].getHeight ();
            boardX = (screenWidth - (cellWidth* 3)) / 2;            
            // The bonus grid sits 14 px higher than the hole grid in drawHole, -17 against -3.
            boardY = (((screenHeight) - images[34].getHeight ())/3) -17 ;            
            int boardX_s[] =
            {
                boardX, boardX + cellWidth, boardX + cellWidth + cellWidth
            };
            int boardY_s[] =
            {
                boardY, boardY + cellHeight, boardY + cellHeight + cellWidth
            }; 
            
            g.setClip (boardX_s[x]+4 ,boardY_s[y]  ,cellWidth-8 , cellHeight);            
            if(holes[i].active ){
                g.drawImage (images[imgs[i]] , boardX_s[x] , boardY_s[y] ,  Graphics.TOP | Graphics.LEFT);
            }
            else{
                g.drawImage (images[53] , boardX_s[x] , boardY_s[y] ,  Graphics.TOP | Graphics.LEFT);
            }
        }                                    
    }
    private final void drawLevelBadge (Graphics g)
    {
        if (level == 0)
            return;
        // Level n from 1 to 15 shows image 60 + n. The table has 16 entries, and the Next key
        // stops at 15.
        int[] levels = { 0, 61, 62,
            63, 64, 65, 66, 67, 68, 69, 70, 71,
            72, 73, 74, 75 };
        int idx = levels[level];
        g.drawImage (images[idx], centerX, centerY+10, Graphics.VCENTER
            | Graphics.HCENTER);
    }

       private final void drawSelector (Graphics g)
    {                 
        // selectedHole 0 means no key has been pressed yet, so there is no selector to draw.
        if(GameData.selectedHole == 0) return ; 
        // Example: hole 5 gives column 1 and row 1, so the selector sits at (82, 102) on the fixed
        // 44 px grid from (38, 58).
        int x=  (GameData.selectedHole-1)%3;
        int y = (GameData.selectedHole-1)/3;                
        int[] imgs = new int[4];
        imgs[0] = 57;
        imgs[1] = 58;
        imgs[2] = 59;
		imgs[3] = 60;                    
		
		// The selector image follows weaponLevel, one of 0 to 3.
		this.cellWidth = images[imgs[GameData.weaponLevel]].getWidth();
		this.cellHeight = images[imgs[GameData.weaponLevel]].getHeight();
		boardX = 38;

		boardY = 58;                	
		
		int boardX_s[] =
		{
			boardX, boardX + 44, boardX + 44 + 44
		};
		int boardY_s[] =
		{
			boardY, boardY + 44, boardY + 44 + 44
		}; 
		     
		g.setClip (boardX_s[x]-5 ,boardY_s[y]  ,cellWidth+10 , cellHeight);
		if (GameData.pressActive && !GameData.powerMode)
		{
		 
			// The selector is drawn 5 px to the left except while pressPhase is 1, so it jumps on
			// the tick a hit lands.
			if (GameData.pressPhase ==0 || GameData.pressPhase == 2)
			{
			  
				g.drawImage(images[imgs[GameData.weaponLevel]] , boardX_s[x]-5 , boardY_s[y], Graphics.TOP | Graphics.LEFT);                    
			}
			else{
				g.drawImage(images[imgs[GameData.weaponLevel]] , boardX_s[x] , boardY_s[y], Graphics.TOP | Graphics.LEFT);
			}
		}
		
    }
    
	/**
	 * Draws the weapon frame and its bar, then all nine holes, then the bottom image again so it
	 * stays above the holes.
	 */
	private final void drawHud (Graphics g)
	{
		g.setClip (0, 0, screenWidth, screenHeight);
		int x = 86;
		int y = (16);
		g.setColor (0x00ffff);
		int barRect_widths[] =
		{
			5,
			15,
			25,
			35
		};
		int Frames[] =
		{
			17,
			18,
			19,
			20
		};
		if (!GameData.powerMode)
		{
			// weaponLevel 0 to 3 picks the HUD frame and a bar 5, 15, 25 or 35 px wide. The
			// powerMode flag shows its own frame and a 40 px bar.
			switch (GameData.weaponLevel)
			{

				case 0:
				case 1:
				case 2:
				case 3:
					
					g.drawImage (images[Frames[GameData.weaponLevel]], 130, -8, Graphics.TOP | Graphics.LEFT);
					g.fillRect (x, y, barRect_widths[GameData.weaponLevel], 11);
					break;
			}
		}
		else
		{
			g.drawImage (images[29], 130, -8, Graphics.TOP | Graphics.LEFT);
			g.fillRect (x, y, 40, 11);
		}
		g.drawImage (images[49], x, y, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < 9; i++)
		{
			drawHole (g, i);
		}

		g.setClip (0, 0, screenWidth, screenHeight);
		g.drawImage (images[37], (0), (screenHeight), Graphics.BOTTOM
			| Graphics.LEFT);
	}


 /**
  * Lays out one hole from the size of its own type's image, so the cell size and grid origin are
  * recomputed for each hole.
  */
 private final void drawHole (Graphics g, int i)
    {
        int x = i%3;
        int y = i/3;
        int width = images[46].getWidth ();
        
        cellWidth = images[ holes[i].type ].getWidth ();
        cellHeight = images[ holes[i].type ].getHeight ();
        boardX = (screenWidth - (cellWidth* 3)) / 2;            
        boardY = (((screenHeight) - images[34].getHeight ())/3) -3 ;       
        
        int boardX_s[] = {boardX, boardX + cellWidth, boardX + cellWidth + cellWidth}; 
        int boardY_s[] = {boardY, boardY + cellHeight, boardY + cellHeight + cellWidth};
        g.setClip (boardX_s[x]+4 ,boardY_s[y]  ,cellWidth-8 , cellHeight);        
        
        // A closed hole in the first two rows shows images 47 and 46 side by side; in the bottom
        // row it shows nothing unless it gets the powerMode hit overlay.
        if(!holes[i].active ){
            if(i<6)    {
                g.drawImage (images[47],boardX_s[x]  , boardY_s[y] , Graphics.TOP | Graphics.LEFT);
                g.drawImage (images[46],boardX_s[x]+width , boardY_s[y] , Graphics.TOP | Graphics.LEFT);
            }
            if( i == GameData.selectedHole-1 && GameData.pressPhase==1 && GameData.powerMode ){
                g.drawImage (images[51],boardX_s[x], boardY_s[y], Graphics.TOP | Graphics.LEFT);                  
            }            
            return;
        }
        int img = holes[i].type;
        // Upgraded holes use image type + 30 during their first up period, while their guard is
        // raised.
        if(holes[i].upgraded && holes[i].subStage==1){
            img+=30;
        }        
        int _x,_y;
        // Bottom-row holes sit lower, by half their height minus 5, until they are fully up.
        if(i<6){
            _x = boardX_s[x];
            _y = boardY_s[y];
        }
        else{
            if( holes[i].stage != 1){
                _x = boardX_s[x];
                _y = boardY_s[y]+(cellHeight/2)-5;
            }
            else{
                 _x = boardX_s[x];
                _y = boardY_s[y];                
            }
        }
        g.drawImage (images[img],_x, _y , Graphics.TOP | Graphics.LEFT);                
        
        // Target-bearing holes print their target number over their image.
        if( holes[i].active && (holes[i].type==5 || holes[i].type==7 || holes[i].type == 15 )){
            g.setColor (0xffffff);
            g.drawString (holes[i].target+"",_x+26 , _y+5 , Graphics.TOP | Graphics.LEFT);
        }
        // The hit overlay shows only while pressPhase is 1, the state in which update resolves the
        // hit: image 50 normally and 51 in powerMode.
        if( i == GameData.selectedHole-1 && GameData.pressPhase==1 ){
            if(!GameData.powerMode)
                g.drawImage (images[50],boardX_s[x], boardY_s[y], Graphics.TOP | Graphics.LEFT);
            else
                g.drawImage (images[51],boardX_s[x], boardY_s[y], Graphics.TOP | Graphics.LEFT);
            
        }
        
        // In the top two rows, the cover images are drawn spread 6 px outward over a hole that is
        // rising or sinking.
        if(i<6 && holes[i].stage != 1){
            g.drawImage (images[47],boardX_s[x]-6, boardY_s[y], Graphics.TOP | Graphics.LEFT);
            g.drawImage (images[46],boardX_s[x]+width+6 , boardY_s[y], Graphics.TOP | Graphics.LEFT);
        }

    }
   private final void drawTimerBar (Graphics g)
    {
        int timerMax = ( 40000);

        // The remaining time in px: at elapsed 20000 the bar is 134 - 67 = 67 px tall, and it
        // shrinks to 0 at 40000. The marker rides on its end and alternates between two images on
        // every paint.
        int i=   (GameData.elapsed*134)/timerMax  ;
        int y=134-i;
        g.setColor (0xffffff);
        g.fillRect (167, 42, 1, y);
        if (blinkFlag) {
              g.drawImage (images[55], 162, y+32, Graphics.TOP | Graphics.LEFT);

        }
       else {
            g.drawImage (images[56], 162, y+32, Graphics.TOP | Graphics.LEFT);            
       }
        blinkFlag=!blinkFlag;
       
    }

    /**
     * Image 35 sits below image 34 on the left and image 54 is right-aligned at the same height,
     * so both offsets depend on image 34's height.
     */
    private final void drawBackground (Graphics g)
    {
        g.setClip (0, 0, screenWidth, screenHeight);
        g.drawImage (images[34], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage (images[35], 0, images[34].getHeight (), Graphics.TOP | Graphics.LEFT);
		g.drawImage (images[54], screenWidth, images[34].getHeight (), Graphics.TOP | Graphics.RIGHT);
        g.drawImage (images[37], (0), (screenHeight), Graphics.BOTTOM
            | Graphics.LEFT);
    }
    private final void drawStats (Graphics g)
    {
        g.setClip (0, 0, screenWidth, screenHeight);
        int y = 32;

       
        // The level is shown as level + 1, as on the intro banner.
        DigitFont.drawNumber (g, 22, y, ( level + 1) + "");
        DigitFont.drawNumber (g, 75, y, (GameData.score + ""));
		DigitFont.drawNumber(g, 56, 20, GameData.gold + "");
		DigitFont.drawNumber(g, 162, 32, GameData.powerPresses + "");
    }

    private final void drawScoreBar (Graphics g){                

        this.cellWidth = images[48].getWidth ();
        this.cellHeight = images[48].getHeight ();
        int xs[] =
        {
            0,
            cellWidth,
            cellWidth * 2,
            cellWidth * 3,
            cellWidth * 4,cellWidth *5
        };
        
        // The red fill measures life in frames of 50: a life of 120 gives 2 full frames plus 20 ×
        // width / 50.
        int i = GameData.maxLife/50;

        int next = GameData.life/50;
        int rem = GameData.life%50;
        
        g.setColor (0xdc0000);
        
        g.fillRect (0, 0, (cellWidth * next)+(rem*cellWidth/50), cellHeight);

        // At least four frames are drawn; a maxLife of 250 or 300 draws five or six, the most xs
        // can place.
        if (i > 4)
        {
            for (int idx = 0; idx < i; idx++)
            {
                g.drawImage (images[48], xs[idx], 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        else
        {
            for (int idx = 0; idx < 4; idx++)
            {
                g.drawImage (images[48], xs[idx], 0, Graphics.TOP | Graphics.LEFT);
            }
        }

    }
    // ----------------------------------------------------------------
    private final void drawOutlinedText (Graphics g, String text, int x, int y, int flags)
    {

        // Black at four 1 px offsets and then white on top, so the text stands out on any
        // background.
        g.setFont (Font.getFont
            (Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor (0x000000); 
        g.drawString (text, x - 1, y, flags);
        g.drawString (text, x + 1, y, flags);
        g.drawString (text, x, y - 1, flags);
        g.drawString (text, x, y + 1, flags);
        g.setColor (0xFFFFFF);
        g.drawString (text, x, y, flags);   
   }

    // ----------------------------------------------------------------
    private final static String[] menuItems =
    {
        "START GAME",
        "LOAD GAME",
        "INSTRUCTION",
        "HIGH SCORE",
        "CREDIT LIST",
        "EXIT GAME"        };

    /**
     * Each key is handled here once, at the press. -6 is the left soft key and -7 the right one,
     * matching the labels in drawSoftKeys.
     */
    public final void keyPressed (int keyCode)
    {
        pendingKey = keyCode;
      
		// handleKeyAction runs first and handles menu navigation and digits. The soft keys are
		// handled below, and in the game they start no press because they are not digits.
		handleKeyAction (pendingKey);        
		if (pendingKey==-6)
        {

            // Left soft key outside the menu: it leaves the board and goes back to play, confirms
            // game over or completion, and from any other screen returns to the menu.
            if (state != MENU)
            {
                if (state == BOARD)
                {
                    clearRound ();
                    state = GAME;
					if (level==7 || level == 15){


                    specialPending = true;}
                    needsRedraw = true;
                    return;
                }
                else if (state == GAME_OVER)
                {
                    readyToFinish = true;
                    return;
                }
                else if (state == COMPLETE)
                {
                    // From the complete screen the left key goes through game over, so a finished
                    // run also reaches the high-score check.
                    state = GAME_OVER;
                    readyToFinish = true;

                    return;
                }

                state = MENU;
                
                clearRound ();
                needsRedraw = true;
                return;
            }

            // The left soft key on the menu acts as Select, with the same choices as
            // handleKeyAction.
            if (menuIndex == 0)
            {
                // A new game starts at level 0 with three lives, no gold and the first weapon.
                level = 0;
                GameData.weaponLevel = 0;
                GameData.gold = 0;
                GameData.lives = 3;
                resetGame ();
                return;
            }
            else if (menuIndex == 1)
            {
                loadGame ();
                return;
            }
            else if (menuIndex == 2)
            {
                state = HELP;
                return;
            }  
            else if (menuIndex == 3)
            {
                state = HIGHSCORE;
                return;
            }
            else if (menuIndex == 4)
            {
                state = CREDITS;
                return;
            }

            else if (menuIndex == 5)
            {
                quit ();
                return;
            }
        }
        else if (pendingKey == -7)  //keyb Right
        {
            switch (state)
            {   
                case GAME:
                    if (!paused)
                    {
                        paused = true;
                    }
                    else
                    {
                        paused = false;
                    }
                    
                    break;

               case GAME_OVER:
                    // Retry spends one of GameData.lives and replays the same level from its
                    // intro; with none left it does nothing, as drawSoftKeys shows no label.
                    if (GameData.lives <= 0) break;
                    GameData.lives = GameData.lives-1;
                    state = INFO;
                    break;

                case COMPLETE:
                    // Advances the level without resetGame, so score, gold and weaponLevel carry
                    // over. There is no level after 15, as drawSoftKeys shows no label.
                    if (level >= 15) break;
                    level += 1;
                    // clearRound runs before INFO so that no hole stays open into the next level's
                    // intro.
                    clearRound ();
                    levelIntroActive = false;
                    state = INFO;

                    break;

                // The right soft key on the menu quits, matching its Exit label.
                case MENU:

                    quit ();

                    break;

                // GO: update prepares the round on the next tick, and the case then falls into
                // default.
                case INFO:
                    levelIntroActive = true;

                default:
                    break;

            }
        }

        return;
    }

    /**
     * Menu navigation uses the game action or the 2, 8 and 5 keys; in the game and on the bonus
     * board every key goes to handleDigit.
     */
    public final void handleKeyAction (int keyCode)
    {
        gameAction = getGameAction (keyCode);

        switch (state)
        {
            //****************************************************************************************

            case MENU:

                if ((gameAction == FIRE) || (pendingKey == '5'))
                { 



                    if (menuIndex == 0)
                    {
                        level = 0;
                        GameData.weaponLevel = 0;
                        GameData.gold = 0;
						GameData.lives = 3;
						resetGame ();
                        return;
                    }
                    else if (menuIndex == 1)
                    {
                        loadGame ();

                        return;
                    }
                    else if (menuIndex == 2)
                    {
                        state = HELP;
                        return;
                    } 
                     else if (menuIndex == 3)
                    {
                        state = HIGHSCORE;
                        return;
                    }
                    else if (menuIndex == 4)
                    {
                        state = CREDITS;
                        return;
                    }
                    else if (menuIndex == 5)
                    {
                        quit ();
                        return;
                    }
                }
                else if ((gameAction == DOWN) || (pendingKey == '8'))
                {
                    menuIndex++;

                    if (menuIndex > 5)
                        menuIndex = 0;
                }
                else if ((gameAction == UP) || (pendingKey == '2'))
                {
                    menuIndex--;

                    if (menuIndex < 0)
                        menuIndex = 5;
                }
                break;

            //****************************************************************************************

            case BOARD:
            case GAME:
                
				handleDigit(keyCode );
                break;
            case HELP:
                return;
            case CREDITS:
                return;

         
        }   
    }
    /**
     * Keys '1' to '9' become hole numbers 1 to 9, which follow the keypad layout row by row. A
     * valid key starts a new press: the chosen hole goes to GameData.selectedHole, the window
     * restarts and pressPhase returns to 0.
     */
    public void handleDigit(int keyCode){
        switch (pendingKey){
            case '1':
            	pendingKey=1;
            	break;
            case '2':
            	pendingKey=2;
            	break;
            case '3':
            	pendingKey=3;
            	break;
            case '4':
            	pendingKey=4;
            	break;
            case '5':
            	pendingKey=5;
            	break;
            case '6':
            	pendingKey=6;
            	break;
            case '7':
            	pendingKey=7;
            	break;
            case '8':
            	pendingKey=8;
            	break;
            case '9':
            	pendingKey=9;
            	break;
        }   
        long currentTime = System.currentTimeMillis ();
        if( pendingKey>0 && pendingKey<10 ){            
            GameData.selectedHole = pendingKey;
            // The raw key is stored first because getSelectedHole reads GameData.selectedHole to
            // find the hole the press acts on.
            GameData.selectedHole = getSelectedHole();

            GameData.pressActive = true;
            GameData.pressTime = currentTime;
            GameData.pressPhase = 0;
        }    
    }

    // ----------------------------------------------------------------
    public final void keyReleased (int keyCode)
    {
        pendingKey = 0;
    }  
    /**
     * Continuing is unlocked only after level 7 has been won. It starts at level 8, shown as
     * LEVEL9, with 150 gold; otherwise the info screen is shown.
     */
    private final void loadGame()
    {

		if (gameWon)
		{
			level = 8;
			GameData.gold = 150;
			GameData.lives = 3;
			resetGame();
		}
		else
		{
			state = LOAD_INFO;
		}
	}
	// ----------------------------------------------------------------
	private final void drawSoftKeys(Graphics g)
	{
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

		switch (state)
		{
			case MENU:
				g.drawString("Select", 0, screenHeight, Graphics.BOTTOM
					| Graphics.LEFT);

				g.drawString("Exit", screenWidth, screenHeight, Graphics.BOTTOM
					| Graphics.RIGHT);

				break;

			case COMPLETE:

				// Below level 15 only Next shows; at level 15 the case falls through and shows
				// Back.
				if (level < 15)
				{
					g.drawString("Next", screenWidth, screenHeight, Graphics.BOTTOM
						| Graphics.RIGHT);

					break;
				}

			case CREDITS:
			case HELP:
			case HIGHSCORE:
			case BOARD:
			case LOAD_INFO:
				g.drawString("Back", 0, screenHeight, Graphics.BOTTOM
					| Graphics.LEFT);

				break;

			case INFO:
				g.drawString("Back", 0, screenHeight, Graphics.BOTTOM
					| Graphics.LEFT);
				
				g.drawString("GO", screenWidth, screenHeight, Graphics.BOTTOM
					| Graphics.RIGHT);

				break;

			case GAME:
				g.drawString("Back", 0, screenHeight, Graphics.BOTTOM
					| Graphics.LEFT);

				if (paused) {
					log("" + paused);
					g.drawString("Resume", screenWidth, screenHeight, Graphics.BOTTOM
						| Graphics.RIGHT);

				} else {
					log("" + paused);
					g.drawString("Stop", screenWidth, screenHeight, Graphics.BOTTOM
						| Graphics.RIGHT);

				}

				break;

			case GAME_OVER:
				g.drawString("Back", 0, screenHeight, Graphics.BOTTOM
					| Graphics.LEFT);

				// Retry is offered only while lives remain, matching the check in keyPressed.
				if (GameData.lives>0)
					g.drawString("Retry", screenWidth, screenHeight, Graphics.BOTTOM
					| Graphics.RIGHT);

				break;
		}
	}

    

    // ----------------------------------------------------------------
	private static final int saveRecord(boolean update)
	{
		int recIdx = recordId;

 
		try
		{
			RecordStore recordStore = RecordStore.openRecordStore("hitthedump", true);
			ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
			DataOutputStream dataOutStream = new DataOutputStream(byteOutStream);

			try
			{
				// gameWon is stored by setting completedFlag, which loadRecord reads back.
				if (gameWon)
					completedFlag = 1;
				dataOutStream.writeByte(completedFlag);
				dataOutStream.writeByte(lastLevel);
				dataOutStream.writeUTF(playerName);
				

				for (int i = 0; i < 3; i++)
				{
					dataOutStream.writeUTF(highScoreNames[i]);

					
					dataOutStream.writeInt(highScores[i]);
				}
			}
			catch (IOException e)
			{
				System.out.println(e.toString());
			}

			if (!update)
			{
				byte[] buf = byteOutStream.toByteArray();

				try
				{
					recIdx = recordStore.addRecord(buf, 0, buf.length);
				}
				catch (RecordStoreException e)
				{
					System.out.println(e.toString());
				}
			}
			else
			{
				byte[] buf = byteOutStream.toByteArray();

				try
				{
					recordStore.setRecord(recIdx, buf, 0, buf.length);
				}
				catch (RecordStoreException e)
				{
					System.out.println(e.toString());
				}
			}

			recordStore.closeRecordStore();
		}
		catch (RecordStoreException e)
		{
			System.out.println(e.toString());
		}

		return recIdx;
	}

	/**
	 * Reads every record in the store in enumeration order, so each later record overwrites the
	 * fields read from an earlier one, and returns the id of the last one read. An empty store
	 * gets a fresh record of the current values, and its id is returned.
	 */
	private static final int loadRecord()
	{
		int recIdx = 0;

		try
		{
			RecordStore recordStore = RecordStore.openRecordStore("hitthedump", true);
			byte[] buf = null;
			RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, true);
			int recordCount = recordEnumeration.numRecords();

			if (recordCount > 0)
			{
				while (recordEnumeration.hasNextElement())
				{
					recIdx = recordEnumeration.nextRecordId();
					buf = recordStore.getRecord(recIdx);

					try
					{
						ByteArrayInputStream byteInStream = new ByteArrayInputStream(buf);
						DataInputStream dataInStream = new DataInputStream(byteInStream);
						completedFlag = dataInStream.readByte();

						lastLevel = dataInStream.readByte();

						// The read order must match saveRecord: two bytes, the player name, then
						// the three name and score pairs.
						if (completedFlag == 1)
							gameWon = true;
						playerName = dataInStream.readUTF();
						

						for (int i = 0; i < 3; i++)
						{
							highScoreNames[i] = dataInStream.readUTF();

						
							highScores[i] = dataInStream.readInt();
						}
					}
					catch (IOException e)
					{
						System.out.println(e.toString());
					}
				}
			}
			else
			{
				recIdx = saveRecord(false);
			}

			// After a RecordStoreException the method returns the last id read, or 0 if none was
			// read.
			recordEnumeration.destroy();
			recordStore.closeRecordStore();
		}
		catch (RecordStoreException e)
		{
			System.out.println(e.toString());
		}

		return recIdx;
	}
}
