/*
 * Runs a small submarine game on a Canvas. A Timer runs an SHAnimateTimerTask every 100 ms, and
 * each repaint makes paint advance the game state and then draw it, so game speed follows the
 * repaint rate. showNotify sets up a centred play area about 100 pixels square and derives every
 * movement limit and release point from its corner, and paint relies on that geometry. Key
 * handlers move the sub or request a missile, and they flag the task to replay the key on each
 * tick until it is released. Life and score live in fields shared by paint and the key handlers;
 * at zero life gameOver swaps the repeating timer for one delayed repaint, and reStartSA starts a
 * repeating timer again and resets the game flags.
 */
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SHAnimationCanvas  extends Canvas implements CommandListener
{
  /**
   * Source of the two coin flips in paint: which side the ship enters from and which of two points
   * the next mine drops at.
   */
  private Random random;
  /**
   * Receives the final score when Close is chosen.
   */
  private SeaHunter midlet;
  private Command cmClose, cmStart;
  
  /**
   * Centred on bckgrndX/bckgrndY and drawn only while supportColor is true.
   */
  Image bck = null;
  /**
   * Always points at subLeft or subRight; keyPressed swaps it to face the last horizontal move.
   */
  Image sub = null;
  Image subLeft = null;
  Image subRight = null;
  /**
   * Set to enemyShipLeft or enemyShipRight whenever the ship re-enters, to match shipDirection.
   */
  Image enemyShip = null;
  Image enemyShipLeft = null;
  Image enemyShipRight = null;
  Image subMissile = null;
  Image shipEx = null;
  Image depthCharge = null;
  Image depthChargeEx = null;
  Image seaMine = null;
  Image mineEx = null;
  
  /**
   * Replaced by gameOver and reStartSA. tt is the task currently scheduled on it, and the key
   * handlers write their repeat flags into that task.
   */
  private Timer tm;
  private Timer m_scheduler;
  private SHAnimateTimerTask tt;
  
  private int width;
  private int height;
  /**
   * How far the screen height falls short of 100; for example an 80-pixel-high screen gives 20,
   * and a taller one gives 0.
   */
  private int heightDiff;
  int bckgrndX, bckgrndY;
   
  /**
   * Margin on each side that centres the play area; for a 176-pixel width, (176 - 100) / 2 = 38.
   */
  int actualSizeX;
  int actualSizeY;
  int startClipX = 0, xSize = 0;
  int startClipY = 0, ySize = 0;
  /**
   * Edges of the clip rectangle; every other position is an offset from upperY or leftX.
   */
  int upperY, lowerY;
  int rightX, leftX;
  
  // Positions the submarine and the enemy ships.
  int subX, subY;
  /**
   * Limits the key handlers check before moving the sub by 2 pixels, so the sub can end up to 2
   * pixels past each one.
   */
  int subLeftSide, subRightSide;
  int subUpperSide, subLowerSide;
  int gameAction;
  
  int enemyShipX, enemyShipY;
  int shipDirection;  // 0 (left), 1 (right).
  int subMissileX, subMissileY;
  /**
   * displaySubMiss means a missile is in flight. launchMissile is the FIRE request, and paint
   * turns it into a missile only when none is flying.
   */
  boolean displaySubMiss = false;
  boolean launchMissile = false;
  
  // Ship to missile checking
  int shipDistX, shipDistY;
  /**
   * Set when a missile hits the ship. It makes the ship movement test fail on the next frame,
   * which clears it and respawns the ship, so the explosion shows for a single frame.
   */
  boolean displayShipEx = false;
  int shipExX, shipExY;
  
  // Depth Charge positions.
  int depthChargeX1, depthChargeY1;
  /**
   * Five independent charge slots, one for each release point, so up to five charges can fall at
   * once.
   */
  int depthChargeX2, depthChargeY2;
  int depthChargeX3, depthChargeY3;
  int depthChargeX4, depthChargeY4;
  int depthChargeX5, depthChargeY5;
  
  // Where ships release depth charges.
  int release1, release2, release3, release4, release5;
  
  // Whether each depth charge is currently falling.
  boolean displayDepthCh1 = false;
  boolean displayDepthCh2 = false;
  boolean displayDepthCh3 = false;
  boolean displayDepthCh4 = false;
  boolean displayDepthCh5 = false;
  
  // To display the explosion once the life of the depth charge has come
  // to an end.
  int exDist1, exDist2, exDist3, exDist4, exDist5;
  /**
   * A charge's explosion flag is raised when it reaches its depth and cleared after being drawn
   * once.
   */
  boolean displayChEx1 = false;
  boolean displayChEx2 = false;
  boolean displayChEx3 = false;
  boolean displayChEx4 = false;
  boolean displayChEx5 = false;
  
  /**
   * Lowered by 20 for a depth charge hit and by 10 for mine contact or a nearby mine blast. It can
   * go below zero.
   */
  int theLife = 100;
  /**
   * Cached text, rebuilt in paint only when changeDisplay is set, so Integer.toString is not
   * called on every frame.
   */
  String stringTheLife = "100";
  int scorePosX, scorePosY;
  int theScore = 0;
  String stringTheScore = "0";
  boolean changeDisplay = false;
  
  // Sea Mine Settings
  int seaMineX, seaMineY;
  /**
   * True while a mine is live; only one mine exists at a time.
   */
  boolean displaySeaMine = false;
  
  // Sea mine & Depth Charge checking
  int mineDistX, mineDistY;
  
  // Sea mine & Submarine checking
  int subDistX, subDistY;
  
  // When the sea mine explodes.
  boolean mineExplode = false;
  /**
   * Where the mine explosion image is drawn, copied from the mine's last position.
   */
  int mineExX, mineExY;
  
  /**
   * X position where the ship drops the next mine. During paint it briefly holds the coin flip 0
   * or 1 before that is mapped to mineReleaseLeft or mineReleaseRight.
   */
  int releaseMine;
  /**
   * Depth at which a released mine stops sinking; it is reset to the sub's depth each time a mine
   * explodes.
   */
  int mineFloatLevel;
  int missileTopLimit, shipLeftLimit, shipRightLimit,mineReleaseLeft, mineReleaseRight;
  /**
   * Ship X values that trigger each drop, 10 pixels before the release point in the direction of
   * travel. The ship moves in 2-pixel steps from an edge 20 pixels outside, so it lands on each of
   * them exactly; for example, moving right it goes from leftX-20 to shipRel1 = leftX in 10 steps.
   */
  int shipRel1, shipRel2, shipRel3, shipRel4, shipRel5;
  
  /* Special Font to display the Score. */
  Font theFont;
  
  /**
   * When false, paint skips the background image; nothing shown here changes it.
   */
  boolean supportColor = true;


  /**
   * Size is read once here. showNotify uses these values to build the layout.
   */
  public SHAnimationCanvas(SeaHunter parent)
  {
        midlet = parent;
        width = getWidth();
        height = getHeight();
          
        random = new Random();
        cmClose = new Command("Close",Command.SCREEN,1);
        addCommand(cmClose);
        setCommandListener(this);
        initialiseItems();
        
        tm = new Timer();
        tt = new SHAnimateTimerTask(this);
        
        // The first tick runs at once, and then one runs every 100 ms; each one asks for a
        // repaint.
        tm.schedule(tt, 0, 100);
  }
  
/**
 * Recomputes the layout each time the canvas is shown. This also resets the sub, ship and release
 * points to their start positions.
 */
protected void showNotify()
{  
    theFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    // Short screens are treated as 100 pixels high, so the top of the play area stays at the
    // screen's top edge.
    if(height < 100)
      heightDiff = 100 - height;
    else
      heightDiff = 0;
      
    // An odd width adds the spare pixel to the play area; a width of 177 gives a margin of 38 and
    // an xSize of 101.
    actualSizeX = (width - 100) / 2;
    startClipX = 0 + actualSizeX;
    xSize = width - (actualSizeX * 2);
    
    // For an 80-pixel-high screen: (80 + 20 - 100) / 2 = 0, so startClipY is 0 and ySize is 80.
    actualSizeY = (height + heightDiff - 100) / 2;
    startClipY = 0 + actualSizeY;
    ySize = height - (actualSizeY * 2);
    
    bckgrndX = width / 2;
    // Moves the background centre down by half the shortfall, so the picture lines up as if the
    // screen were 100 high and its bottom is cut off.
    bckgrndY = (height / 2) + (heightDiff / 2);
    
    upperY = startClipY;
    lowerY = startClipY + ySize;
    leftX = startClipX; 
    rightX = startClipX + xSize;
    
    subLeftSide = leftX + 13;
    subRightSide = leftX + 88;
    subUpperSide = upperY + 30;
    // Raises the sub's lowest depth by the shortfall so it stays inside the shorter clip; with a
    // shortfall of 20 the limit is upperY + 70.
    subLowerSide = upperY + (90 - heightDiff);
    
    subX = leftX + 50;
    subY = subUpperSide + 10;
    
    // The ship starts off-screen at the left travel limit and heads right, matching the
    // right-facing image chosen in initialiseItems.
    enemyShipX = leftX - 20;
    enemyShipY = upperY + 12;
    shipDirection = 1;
    
    // Release points are spaced 20 pixels apart across the play area, listed in the order a
    // right-moving ship reaches them.
    release1 = leftX + 10;
    release2 = leftX + 30;
    release3 = leftX + 50;
    release4 = leftX + 70;
    release5 = leftX + 90;
    
    shipRel1 = release1 - 10;
    shipRel2 = release2 - 10;
    shipRel3 = release3 - 10;
    shipRel4 = release4 - 10;
    shipRel5 = release5 - 10;
    
    // A missile counts as gone once it climbs 5 pixels above the top edge.
    missileTopLimit = upperY - 5;
    // The ship travels from 20 pixels left of the area to 20 pixels past its right edge, and is
    // respawned once it leaves that range.
    shipLeftLimit = leftX - 20;
    shipRightLimit = leftX + 120;
    // The two candidate drop points for mines after the first one.
    mineReleaseLeft = leftX + 40;
    mineReleaseRight = leftX + 60;
    
    scorePosY = upperY;
    scorePosX = leftX + 5;
    
    // The first mine sinks to the sub's starting depth.
    seaMineY = subY;
    releaseMine = leftX + 40;
    mineFloatLevel = subY;
}

  /**
   * Loads every sprite in one try block, so a failed load leaves that image and all the ones after
   * it null, and the error is only printed.
   */
  public void initialiseItems()
  {
    try
		{
      bck = Image.createImage("/bck.png");
      subLeft = Image.createImage("/sub_Left1.png");
      subRight = Image.createImage("/sub_Right1.png");
      enemyShipLeft = Image.createImage("/en_Ship_Left.png");
      enemyShipRight = Image.createImage("/en_Ship_Right.png");
      subMissile = Image.createImage("/ver_missile.png");
      shipEx = Image.createImage("/ex_Ship.png");
      depthCharge = Image.createImage("/barrel.png");
      depthChargeEx = Image.createImage("/smallEX.png");
      mineEx = Image.createImage("/EX.png");
      seaMine = Image.createImage("/mine.png");
		} catch (Exception err)
		{
         System.out.println("error with image load: " + err);
		}
      
      // Start poses: the sub faces left and the ship faces right, its first direction of travel.
      sub = subLeft;
      enemyShip = enemyShipRight;  
  }
  
  
  
  /**
   * The order in each frame is: move the ship and drop charges or a mine, move the charges, the
   * missile and the mine and resolve hits, then draw everything, the status text and any game-over
   * screen. The whole frame runs while holding the Graphics lock.
   */
  public void paint(Graphics graphics) {
    synchronized (graphics) {
        graphics.setColor(0x0);
        graphics.fillRect(0,0,width,height);
        
        // The screen is cleared black first, so the margins outside the clip stay black.
        graphics.setClip(startClipX, startClipY, xSize, ySize);
        if(supportColor)
          graphics.drawImage(bck,bckgrndX,bckgrndY,Graphics.HCENTER|Graphics.VCENTER);
        
        // Outside its travel range, or right after being hit, the ship respawns instead of moving.
        if(enemyShipX >= shipLeftLimit && enemyShipX <= shipRightLimit && displayShipEx != true)
        {
            // The ship moves 2 pixels per frame in its current direction.
            if(shipDirection == 0)
              enemyShipX -= 2;
            else if(shipDirection == 1)
              enemyShipX += 2;
              
            // The if-else chain allows at most one charge release per frame. Reaching a trigger
            // again restarts that slot even if its previous charge is still falling.
            if(enemyShipX == shipRel1)      // Ship has reached a release point: drop a depth charge.
            {
              displayDepthCh1 = true;
              depthChargeX1 = release1;     // Specifies the start position for the depth charge.
              depthChargeY1 = enemyShipY;
              // The charge is set to explode at the sub's depth at drop time, so moving the sub up
              // or down afterwards can dodge it.
              exDist1 = subY;
            }
            else if(enemyShipX == shipRel2)
            {
              displayDepthCh2 = true;
              depthChargeX2 = release2;
              depthChargeY2 = enemyShipY;
              exDist2 = subY;
            }
            else if(enemyShipX == shipRel3)
            {
              displayDepthCh3 = true;
              depthChargeX3 = release3;
              depthChargeY3 = enemyShipY;
              exDist3 = subY;
            }
            else if(enemyShipX == shipRel4)
            {
              displayDepthCh4 = true;
              depthChargeX4 = release4;
              depthChargeY4 = enemyShipY;
              exDist4 = subY;
            }
            else if(enemyShipX == shipRel5)
            {
              displayDepthCh5 = true;
              depthChargeX5 = release5;
              depthChargeY5 = enemyShipY;
              exDist5 = subY;
            }
              
            // Now to sort out the Sea Mine... 
            if(enemyShipX == releaseMine & (displaySeaMine != true))
            {
              // A mine drops only when the ship passes releaseMine and no mine is already live.
              displaySeaMine = true;
              seaMineX = releaseMine;
              seaMineY = enemyShipY;
            }
        }
        else
        {
          // The unsigned shift clears the sign bit, so the remainder is always 0 or 1 even when
          // nextInt returns a negative value.
          shipDirection = (random.nextInt() >>> 1) % 2;
          
          // The ship explosion is cleared here, so from this frame on the respawned ship is drawn.
          if(displayShipEx == true)
            displayShipEx = false;
            
          if(shipDirection == 0)
          {
            // Entering from the right reverses the release order, so release1 is still the first
            // point reached. Triggers sit 10 pixels to the right; for example, shipRel1 = leftX +
            // 100 is reached after 10 steps from leftX + 120.
            enemyShipX = shipRightLimit;
            enemyShip = enemyShipLeft;
            release1 = leftX + 90;
            release2 = leftX + 70;
            release3 = leftX + 50;
            release4 = leftX + 30;
            release5 = leftX + 10;
            
            shipRel1 = release1 + 10;
            shipRel2 = release2 + 10;
            shipRel3 = release3 + 10;
            shipRel4 = release4 + 10;
            shipRel5 = release5 + 10;
          }
          else if(shipDirection == 1)
          {
            enemyShipX = shipLeftLimit;
            enemyShip = enemyShipRight;
            release1 = leftX + 10;
            release2 = leftX + 30;
            release3 = leftX + 50;
            release4 = leftX + 70;
            release5 = leftX + 90;
            
            shipRel1 = release1 - 10;
            shipRel2 = release2 - 10;
            shipRel3 = release3 - 10;
            shipRel4 = release4 - 10;
            shipRel5 = release5 - 10;
          }
        }
        
        /***********************************************************************************************
        *   Addressing the depth charges to ensure that they move down the play screen.                *
        *   Also addressing whether one or more of the depth charges have hit the submarine.           *
        *   Also checking whether the depth charges have set off the sea mine.                         *
        ***********************************************************************************************/
        if(displayDepthCh1 == true)
        {
          // It uses >= because the gap between the drop height and the target depth can be odd,
          // and the charge falls 2 pixels at a time. For example, a gap of 28 pixels takes 14
          // frames.
          if(depthChargeY1 >= exDist1)
          {
            // If overlap then life is -20! and the Depth Charge is deleted from the game.
            subDistX = Math.abs(depthChargeX1 - subX); 
            subDistY = Math.abs(depthChargeY1 - subY);
            // Damage applies when the charge is within 20 pixels of the sub on both axes.
            if(subDistX < 20 & subDistY < 20)
            {
              theLife -= 20;
              changeDisplay = true;
            }
            
            // A depth charge exploding near the sea mine sets the mine off too.
            if(displaySeaMine == true)
            {
              // Therefore check to see if the the depth charge is potentially nearby.
              mineDistX = Math.abs(depthChargeX1 - seaMineX);
              mineDistY = Math.abs(depthChargeY1 - seaMineY);
              // This only raises mineExplode; the mine section later in the same frame does the
              // blast work.
              if(mineDistX < 15 & mineDistY < 15)
              {
                mineExplode = true;
              }
            }
            
            // Frees the slot for the next drop; the explosion image is drawn once at the charge's
            // final position.
            displayDepthCh1 = false;
            displayChEx1 = true;
          }
          else
            depthChargeY1 += 2;
        }
        
        if(displayDepthCh2 == true)
        {
          // Slot 2 behaves the same as slot 1.
          if(depthChargeY2 >= exDist2)
          {
            // If overlap then life is -20! and the Depth Charge is deleted from the game.
            subDistX = Math.abs(depthChargeX2 - subX); 
            subDistY = Math.abs(depthChargeY2 - subY);
            if(subDistX < 20 & subDistY < 20)
            {
              theLife -= 20;
              changeDisplay = true;
            }
            
            /**********************
            *  Sea Mine checking. *
            **********************/
            if(displaySeaMine == true)
            {
              // Therefore check to see if the the depth charge is potentially nearby.
              mineDistX = Math.abs(depthChargeX2 - seaMineX); 
              mineDistY = Math.abs(depthChargeY2 - seaMineY); 
              if(mineDistX < 15 & mineDistY < 15)
              {
                mineExplode = true;
              }
            }
            
            displayDepthCh2 = false;
            displayChEx2 = true;
          }
          else
            depthChargeY2 += 2;
        }
        
        if(displayDepthCh3 == true)
        {
          // Slot 3 behaves the same as slot 1.
          if(depthChargeY3 >= exDist3)
          {
            // If overlap then life is -20! and the Depth Charge is deleted from the game.
            subDistX = Math.abs(depthChargeX3 - subX); 
            
            subDistY = Math.abs(depthChargeY3 - subY); 
            if(subDistX < 20 & subDistY < 20)
            {
              theLife -= 20;
              changeDisplay = true;
            }
            /**********************
            *  Sea Mine checking. *
            **********************/
            if(displaySeaMine == true)
            {
              // Therefore check to see if the the depth charge is potentially nearby.
              mineDistX = Math.abs(depthChargeX3 - seaMineX); 
              
              mineDistY = Math.abs(depthChargeY3 - seaMineY); 
              if(mineDistX < 15 & mineDistY < 15)
              {
                mineExplode = true;
              }
            }
            
            displayDepthCh3 = false;
            displayChEx3 = true;
          }
          else
            depthChargeY3 += 2;
        }
        
        if(displayDepthCh4 == true)
        {
          // Slot 4 behaves the same as slot 1.
          if(depthChargeY4 >= exDist4)
          {
            // If overlap then life is -20! and the Depth Charge is deleted from the game.
            subDistX = Math.abs(depthChargeX4 - subX); 
            subDistY = Math.abs(depthChargeY4 - subY);
            if(subDistX < 20 & subDistY < 20)
            {
              theLife -= 20;
              changeDisplay = true;
            }
            /**********************
            *  Sea Mine checking. *
            **********************/
            if(displaySeaMine == true)
            {
              // Therefore check to see if the the depth charge is potentially nearby.
              mineDistX = Math.abs(depthChargeX4 - seaMineX); 
              mineDistY = Math.abs(depthChargeY4 - seaMineY); 
              if(mineDistX < 15 & mineDistY < 15)
              {
                mineExplode = true;
              }
            }
            
            displayDepthCh4 = false;
            displayChEx4 = true;
          }
          else
            depthChargeY4 += 2;
        }
        
        if(displayDepthCh5 == true)
        {
          // Slot 5 behaves the same as slot 1.
          if(depthChargeY5 >= exDist5)
          {
            // If overlap then life is -20! and the Depth Charge is deleted from the game.
            subDistX = Math.abs(depthChargeX5 - subX); 
            
            subDistY = Math.abs(depthChargeY5 - subY); 
            if(subDistX < 20 & subDistY < 20)
            {
              theLife -= 20;
              changeDisplay = true;
            }
            /**********************
            *  Sea Mine checking. *
            **********************/
            if(displaySeaMine == true)
            {
              // Therefore check to see if the the depth charge is potentially nearby.
              mineDistX = Math.abs(depthChargeX5 - seaMineX); 
              mineDistY = Math.abs(depthChargeY5 - seaMineY); 
              if(mineDistX < 15 & mineDistY < 15)
              {
                mineExplode = true;
              }
            }
            
            displayDepthCh5 = false;
            displayChEx5 = true;
          }
          else
            depthChargeY5 += 2;
        }
        
        // The missile starts at the sub's current position; while one is flying, further FIRE
        // requests wait.
        if(launchMissile == true & (displaySubMiss != true))
        {
          subMissileX = subX;
          subMissileY = subY;
          displaySubMiss = true;
        }
        
        if(displaySubMiss == true)
        {
          // First check to see if the missile has hit the seamine.
          if(displaySeaMine == true)
          {
            // A missile must come within 5 pixels of the mine on both axes to set it off.
            mineDistX = Math.abs(subMissileX - seaMineX);
            mineDistY = Math.abs(subMissileY - seaMineY);
            if(mineDistX < 5 & mineDistY < 5)
            {
              mineExplode = true;
              displaySubMiss = false;
              launchMissile = false;
            }
          }
          
          // The hit box is 20 pixels across and 10 pixels high around the ship; a hit adds 10
          // points.
          shipDistX = Math.abs(subMissileX - enemyShipX);
          shipDistY = Math.abs(subMissileY - enemyShipY);
          if(shipDistX < 20 & shipDistY < 10)     // Missile hits Ship!
          {
            displayShipEx = true;
            shipExX = enemyShipX;
            shipExY = enemyShipY;
            displaySubMiss = false;
            launchMissile = false;
            changeDisplay = true;
            theScore += 10;
          }
          else if(subMissileY < missileTopLimit)   // Missile has moved off screen
          {
            // Otherwise the missile climbs 3 pixels per frame.
            displaySubMiss = false;
            launchMissile = false;
          }
          else
            subMissileY -= 3;
        }
        
        /**************************************************************************
        *  A released sea mine sinks to its float level.  Should it hit your      *
        *  submarine your life will be reduced by 10.                             *
        **************************************************************************/
        if(displaySeaMine == true)
        {
          // The mine sinks 1 pixel per frame until it reaches its float level, and then stays
          // there.
          if(seaMineY < mineFloatLevel)
          {
            seaMineY += 1;
          }
          
          subDistX = Math.abs(seaMineX - subX);
          subDistY = Math.abs(seaMineY - subY);
          if(subDistX < 12 & subDistY < 5)
          {
            // Contact means within 12 pixels across and 5 pixels vertically. That zone lies inside
            // the 25-pixel blast zone below, so contact also takes the blast's 10, 20 in all.
            theLife -= 10;
            changeDisplay = true;
            mineExplode = true;
          }
        }
        
        if(mineExplode == true)
        {
          // Reached by contact with the sub, a nearby charge explosion or a missile hit. The mine
          // is removed and the next one is set up here.
          mineFloatLevel = subY;      // The next mine sinks to the submarine's current depth.
          releaseMine = (random.nextInt() >>> 1) % 2;
          displaySeaMine = false;       // Take the seamine off the screen and pick where the next one drops.
          if(releaseMine == 0)
            releaseMine = mineReleaseLeft;
          else if(releaseMine == 1)
            releaseMine = mineReleaseRight;
            
          // Need to instruct the explosion material to appear immediately!
          mineExX = seaMineX;
          // The explosion image uses the mine's position from this frame.
          mineExY = seaMineY;
          
          /************************************************************************
           * Check to see if the explosion really has any major effects on the    *
           * submarine, using a larger field effect zone for the detection of the *
           * Sea Mine explosion.                                                  *
           ************************************************************************/
          mineDistX = Math.abs(subX - seaMineX);
          mineDistY = Math.abs(subY - seaMineY);
          // The blast zone is 25 pixels on both axes around the mine.
          if(mineDistX < 25 & mineDistY < 25)
          {
            theLife -= 10;
            changeDisplay = true;
          }
        }
        
        // A mine that explodes this frame is drawn as its explosion image, not as the mine.
        if(displaySeaMine == true & (mineExplode != true))      
          graphics.drawImage(seaMine,seaMineX,seaMineY,Graphics.HCENTER|Graphics.VCENTER); 
        
        if(displaySubMiss == true)
          graphics.drawImage(subMissile,subMissileX,subMissileY,Graphics.HCENTER|Graphics.VCENTER); 
        
        // The sub is drawn after the mine and missile so it appears on top of them.
        graphics.drawImage(sub,subX,subY,Graphics.HCENTER|Graphics.VCENTER);
        
        // The mine explosion shows for exactly one frame.
        if(mineExplode == true)
        {
          graphics.drawImage(mineEx,mineExX,mineExY,Graphics.HCENTER|Graphics.VCENTER);
          mineExplode = false;
        }
        
        // Until the next frame respawns the ship, its explosion image replaces it.
        if(displayShipEx == true)
          graphics.drawImage(shipEx,shipExX,shipExY,Graphics.HCENTER|Graphics.VCENTER); 
        else
          graphics.drawImage(enemyShip,enemyShipX,enemyShipY,Graphics.HCENTER|Graphics.VCENTER); 
              
        // Each slot draws either its falling charge or, for one frame, its explosion at the spot
        // where it stopped.
        if(displayDepthCh1 == true)
        {
          graphics.drawImage(depthCharge,depthChargeX1,depthChargeY1,Graphics.HCENTER|Graphics.VCENTER); 
        }
        else if(displayChEx1 == true)
        {
          graphics.drawImage(depthChargeEx,depthChargeX1,depthChargeY1,Graphics.HCENTER|Graphics.VCENTER); 
          displayChEx1 = false;
        }
        
        if(displayDepthCh2 == true)
        {
          graphics.drawImage(depthCharge,depthChargeX2,depthChargeY2,Graphics.HCENTER|Graphics.VCENTER); 
        }
        else if(displayChEx2 == true)
        {
          graphics.drawImage(depthChargeEx,depthChargeX2,depthChargeY2,Graphics.HCENTER|Graphics.VCENTER); 
          displayChEx2 = false;
        }
        
        if(displayDepthCh3 == true)
        {
          graphics.drawImage(depthCharge,depthChargeX3,depthChargeY3,Graphics.HCENTER|Graphics.VCENTER); 
        }
        else if(displayChEx3 == true)
        {
          graphics.drawImage(depthChargeEx,depthChargeX3,depthChargeY3,Graphics.HCENTER|Graphics.VCENTER); 
          displayChEx3 = false;
        }
        
        if(displayDepthCh4 == true)
        {
          graphics.drawImage(depthCharge,depthChargeX4,depthChargeY4,Graphics.HCENTER|Graphics.VCENTER); 
        }
        else if(displayChEx4 == true)
        {
          graphics.drawImage(depthChargeEx,depthChargeX4,depthChargeY4,Graphics.HCENTER|Graphics.VCENTER); 
          displayChEx4 = false;
        }
        
        if(displayDepthCh5 == true)
        {
          graphics.drawImage(depthCharge,depthChargeX5,depthChargeY5,Graphics.HCENTER|Graphics.VCENTER); 
        }
        else if(displayChEx5 == true)
        {
          graphics.drawImage(depthChargeEx,depthChargeX5,depthChargeY5,Graphics.HCENTER|Graphics.VCENTER); 
          displayChEx5 = false;
        }
        
        if(changeDisplay == true)
        {
          // Negative life keeps the last non-negative text; for example, 10 minus 20 leaves "10"
          // on screen.
          if(theLife >= 0)
            stringTheLife = Integer.toString(theLife);
            
          stringTheScore = Integer.toString(theScore);
          changeDisplay = false;
        }
        
        graphics.setColor(0x0);
        graphics.setFont(theFont);
        // Drawn in black at the top-left of the play area, inside the clip.
        graphics.drawString("L : " + stringTheLife + "% " + "  Pts " + stringTheScore ,scorePosX,scorePosY,Graphics.TOP|Graphics.LEFT);
              
        if(theLife <= 0)
        {
          graphics.drawImage(mineEx,subX,subY,Graphics.HCENTER|Graphics.VCENTER);
          graphics.drawString("Game Over !",scorePosX+20,scorePosY+40,Graphics.TOP|Graphics.LEFT);
          // Life stays at zero or below, so each delayed repaint runs one more frame and calls
          // gameOver again, which schedules the next repaint ten seconds later until reStartSA
          // resets life.
          gameOver();
        }
    }
  }
  
  public void gameOver()
  {
      // A cancelled Timer accepts no new tasks, so a new Timer and task are created for the
      // delayed repaint.
      tt.cancel();
      tm.cancel();
      tm = new Timer();
      tt = new SHAnimateTimerTask(this);
      tm.schedule(tt, 10000);                  // single repaint after ten seconds.
  }
  
  /**
   * Restarts ticking at 100 ms and clears life, score and every object flag. Positions of the sub
   * and ship are left as they were.
   */
  public void reStartSA()
  {
      tm = new Timer();
      tt = new SHAnimateTimerTask(this);
      tm.schedule(tt, 0, 100);
      
      displaySubMiss = false;
      launchMissile = false;
      displayShipEx = false; 
      displayDepthCh1 = false;
      displayDepthCh2 = false;
      displayDepthCh3 = false;
      displayDepthCh4 = false;
      displayDepthCh5 = false;
      displayChEx1 = false;
      displayChEx2 = false;
      displayChEx3 = false;
      displayChEx4 = false;
      displayChEx5 = false;      
      theLife = 100;
      stringTheLife = "100";
      theScore = 0;
      stringTheScore = "0";
      changeDisplay = false;
      displaySeaMine = false;
      mineExplode = false;
  }
  
  protected void hideNotify()
  {
  }
  
  /**
   * Only Close is handled: ticking stops first so no more frames run, and then the score is passed
   * to the midlet and RMSScore is called.
   */
  public void commandAction(Command cmd, Displayable s)
  {
    if (cmd == cmClose) {
       tt.cancel();
       tm.cancel();
       hideNotify();
	       midlet.setGameScore(theScore);
		     midlet.RMSScore();
     }
  }  // commandAction
  
  /**
   * On devices that send repeat events this sets the same replay flag that keyPressed already
   * sets.
   */
  protected void keyRepeated(int keyCode)
  {
    if(hasRepeatEvents())
    {
      tt.repeatKey = true;
      tt.repeatKeyCode = keyCode;
    }
  }
  
  /**
   * Called by the platform and also by the timer task each tick while a key is held, so a held key
   * moves the sub 2 pixels every 100 ms.
   */
  protected void keyPressed(int keyCode)
  {
    gameAction = getGameAction(keyCode);
  
    switch(gameAction)
    {
      // Moving left also turns the sub to face left; RIGHT does the same to face right.
      case Canvas.LEFT:
        // This stops the sub from going past the left hand limit of the clip.
        if(subX >= subLeftSide)
          subX -= 2;
          
        if(sub != subLeft)
          sub = subLeft;
        break;
      case Canvas.RIGHT:
        if(subX <= subRightSide)
          subX += 2;
          
        if(sub != subRight)
          sub = subRight;
        break;
      case Canvas.UP:
        // The vertical limits work the same way as the horizontal ones.
        if(subY >= subUpperSide)
          subY -= 2;
        break;
      case Canvas.DOWN:
        if(subY <= subLowerSide)
          subY += 2;
        break;
      // Only a request; paint launches the missile. While FIRE is held, a new missile is requested
      // as soon as the previous one ends.
      case Canvas.FIRE:
        if(launchMissile != true)
          launchMissile = true;
        break;
    }//end of switch conditional statement
    
    // Any key is flagged for replay, including keys with no game action.
    tt.repeatKey = true;
    tt.repeatKeyCode = keyCode;
  }
  
  /**
   * Any key release stops the replay, whichever key was held.
   */
  protected void keyReleased(int keyCode)
  {
    tt.repeatKey = false;
  }
  
}
