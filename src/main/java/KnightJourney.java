/*
 * Runs a knight's tour puzzle as a MIDlet. On the first startApp it shows a loading form whose
 * gauge climbs from 0 to 5, while a background thread builds the commands, the main, result, help
 * and about forms and the game canvas. It then hands the screen to a splash canvas, which gives
 * way to the main form after a key press, a pointer press or three seconds. A single commandAction
 * serves every screen and switches between them, recording the shown screen in currentDisplayable
 * so that pauseApp and a later startApp can restore it. destroyApp drops all references before the
 * MIDlet reports itself destroyed.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/** 
 * This is "MIDP 1.0 compliant" version of  
 * "Knight's Tour" (jumping knight puzzle) game
 * KnightJourney.java
 */

public class KnightJourney extends MIDlet implements CommandListener
{
	Display display;
	/**
	 * Screen to bring back on resume; each screen switch, dismissal of the splash and pauseApp
	 * update it.
	 */
	Displayable currentDisplayable;
	private Form loadingForm;
   Form mainForm;
   Form helpForm;
   Form aboutForm;
   Form resultForm;
   SplashCanvas splashCanvas;
   KnightJourneyCanvas knightJourneyCanvas;
   private Thread thread;
   Gauge gauge;
   Image white_horseImg;
   private Image black_horseImg;
   /**
    * The loading thread sets this to true, and the first Play clears it, so the board is
    * initialised only once by Play.
    */
   boolean firstTime;		//used for Play command
   Command helpCommand;
   Command newCommand;
   private Command solveCommand;	//no longer used
   Command okCommand;         
   Command exitCommand;
   Command aboutCommand;
   Command backCommand;
   Command startCommand;
   /**
    * These are read from the application descriptor attributes; an absent attribute makes
    * getAppProperty return null, which the string concatenations below turn into the text null.
    */
   final String APP_NAME = getAppProperty("MIDlet-Name");               
   final String APP_SPLASH = "/KnightJourneySplash.png";
   final String MAIN_STR = getAppProperty("MIDlet-Description");
   final String APP_VERSION = "version "+getAppProperty("MIDlet-Version");
   final String ABOUT_STR = APP_NAME + ", version " +
      getAppProperty("MIDlet-Version") +
      "\nCopyright 2003 Acme Mobile Games." +
      " All rights reserved." +
      " Developed by " +
      getAppProperty("MIDlet-Vendor") +
      " " +
      getAppProperty("MIDlet-Info-URL") +
      "\nSoftware is provided \"AS IS\" without warranty of any kind." +
      " In no event, shall we be liable for any claim, damages or other" +
      " liability.";
   final String HELP_STR = "Move the joystick left, right, up or down to " +
   "select a square. Press the joystick to place the knight in the " +
   "selected square. If the move is allowed image of horse appears in the " + 
   "selected square and the visited square becomes marked.";
   
   /**
    * Commands are matched by reference against the fields created in the loading thread; d is read
    * only for Back, because several screens share that one command.
    */
   public void commandAction(final Command c, final Displayable d)
   {
      if (c == helpCommand)
      {
         currentDisplayable = helpForm;
         display.setCurrent(currentDisplayable);    
      }
      else if (c == aboutCommand)
      {
         currentDisplayable = aboutForm;
         display.setCurrent(currentDisplayable);
      }
      else if (c == newCommand)
      {         
         // New always starts a fresh board, whether it is pressed on the canvas or on the result
         // form.
         knightJourneyCanvas.init();
         currentDisplayable = knightJourneyCanvas;
         display.setCurrent(currentDisplayable);
      }
      else if (c == startCommand)
      {  
         // Play initialises the board only the first time; later it resumes the game left in
         // progress, for example after Back from the canvas.
         if (firstTime)
         {
            knightJourneyCanvas.init();
            firstTime = false;
         }
         currentDisplayable = knightJourneyCanvas;
         display.setCurrent(currentDisplayable);
      }           
      else if (c == okCommand)
      {
         currentDisplayable = mainForm;
         display.setCurrent(currentDisplayable);
      }
      else if (c == backCommand)
      {
         if (d == resultForm)
         {
            // Back from the result form returns to the finished board: end becomes CELLS/4, which
            // is 2, a non-zero value, so the canvas ignores keys and draws no cursor marker while
            // still showing the final position.
            knightJourneyCanvas.end = knightJourneyCanvas.CELLS/4;
            knightJourneyCanvas.repaint();
            currentDisplayable = knightJourneyCanvas;
         }
         else
         {
            // From help, about or the game canvas, Back leads to the main form.
            currentDisplayable = mainForm;
         }
         display.setCurrent(currentDisplayable);
      }      
      else if (c == exitCommand)
      {
         exit();
      }
   }
   
   
   public void exit()
   {
      // References are released first, then notifyDestroyed tells the platform the MIDlet has
      // finished.
      destroyApp(true);
      notifyDestroyed();
   }
   
   
   public void startApp() 
   {
      // display is null only on the first start, so the loading sequence runs once; later calls
      // just redisplay the saved screen.
      if (display == null)
      {
         display = Display.getDisplay(this);
         loadingForm = new Form("Loading...");
         currentDisplayable = loadingForm;
         // Non-interactive gauge with a maximum of 5, matching the five setValue steps made by the
         // loading thread.
         gauge = new Gauge("Please wait",false,5,0);
         loadingForm.append(gauge);
         gauge.setValue(0);
         display.setCurrent(loadingForm);      
         // The building work runs on its own thread, so startApp returns and the loading form can
         // be painted while the gauge advances.
         thread = new Thread()
         {
            public void run()
            {
               try
               {
                  exitCommand = new Command("Exit",Command.EXIT, 5);
                  okCommand = new Command("OK",Command.OK, 4);
                  aboutCommand = new Command("About",Command.HELP, 5);
                  helpCommand = new Command("Help",Command.HELP, 5);
                  newCommand = new Command("New",Command.OK, 4);
                  backCommand = new Command("Back",Command.BACK, 2);
                  startCommand = new Command("Play",Command.OK, 4);
                  firstTime = true;
                  
                  gauge.setValue(1);  
                  mainForm = new Form(APP_NAME);
                  mainForm.append(MAIN_STR);
                  mainForm.addCommand(startCommand);
                  mainForm.addCommand(exitCommand);
                  mainForm.addCommand(helpCommand);
                  mainForm.addCommand(aboutCommand);
                  mainForm.setCommandListener(KnightJourney.this);   
                  
                  gauge.setValue(2);  
                  resultForm = new Form(APP_NAME);
                  resultForm.addCommand(newCommand);
                  resultForm.addCommand(backCommand);
                  resultForm.setCommandListener(KnightJourney.this);               
                           
                  try
                  {
                     white_horseImg = Image.createImage("/horse.png");
                  } 
                  catch (IOException e)
                  {
                     e.printStackTrace();
                  }
                  // If the horse image failed to load, white_horseImg is null here, and drawBoard
                  // then skips drawing the knight image.
                  knightJourneyCanvas = new KnightJourneyCanvas(display, 
                                        currentDisplayable, 
                                        resultForm, 
                                        white_horseImg);
                  knightJourneyCanvas.addCommand(newCommand);
                  knightJourneyCanvas.addCommand(backCommand);
                  knightJourneyCanvas.setCommandListener(KnightJourney.this);    
                  
                  gauge.setValue(3);   
                  
                  aboutForm = new Form("About");
                  aboutForm.append(ABOUT_STR);
                  aboutForm.addCommand(backCommand);
                  aboutForm.setCommandListener(KnightJourney.this);  
                  
                  gauge.setValue(4);   
	               
                  helpForm = new Form("Help");
                  helpForm.append(HELP_STR);
                  helpForm.addCommand(backCommand);
                  helpForm.setCommandListener(KnightJourney.this); 
                  
                  gauge.setValue(5);   
                  // Set before the splash is created, so a pause or resume during the splash leads
                  // back to the main form.
                  currentDisplayable = mainForm;  

                  // The splash constructor makes itself the current screen, replacing the loading
                  // form.
                  splashCanvas = new SplashCanvas(KnightJourney.this);
                  
               }
               catch (Exception e)
               {
                  // Any exception during construction is only printed, and the loading form stays
                  // on screen.
                  e.printStackTrace();
               }
            }
         };
         thread.start();
      }
      else
      {      
         // Resume path: shows the screen recorded by the last switch or pause.
         display.setCurrent(currentDisplayable);
      }
   }
   
   
   public void pauseApp() 
   {
      // While the main form is the saved screen, the visible screen is not recorded; so a pause
      // during the splash, whose dismissal also leads to the main form, resumes on the main form.
      if (currentDisplayable!=mainForm)
      {
         currentDisplayable = display.getCurrent();
      }
   }
   

   public void destroyApp(final boolean unconditional) 
   { 
      // Every field is nulled so the objects can be collected; the unconditional flag is not
      // consulted.
      display = null;
      currentDisplayable = null;
      loadingForm = null;
      mainForm = null;
      helpForm = null;
      aboutForm = null;
      resultForm = null;    
      splashCanvas = null;
      knightJourneyCanvas = null;
      thread = null;
      gauge = null;
      white_horseImg = null;
      black_horseImg = null;
      helpCommand = null;
      newCommand = null;
      solveCommand = null;
      okCommand = null;
      exitCommand =  null;
      aboutCommand = null;
      backCommand = null;
      startCommand = null;
   }
   
   /**
    * Full-screen splash shown once loading ends; it keeps the MIDlet to reach its display and main
    * form.
    */
   static class SplashCanvas extends FullCanvas
   {
      private Timer timer;
      private Image splashImg;
      private int width;
      private int height;
      private int x;
      private int y1;
      private int y2;
      private Font bigFont; 
      private Font smallFont;
      private final KnightJourney journey;
      SplashCanvas(KnightJourney journey)
      {
         this.journey = journey;
         // One timer per splash; dismiss cancels it, so a countdown still pending after a key
         // press never fires.
         timer = new Timer();
         width = getWidth();
         height = getHeight(); 
         bigFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE);
         smallFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
         try
         {
            splashImg = Image.createImage(journey.APP_SPLASH);
         }
         catch (IOException e)
         {
            e.printStackTrace();
         }
         // Centre of the screen, used as the anchor point of the splash image.
         x = getWidth()/2;
         y1 = getHeight()/2 ;
         if (splashImg!=null)
         {
            y2 = splashImg.getHeight()/2 + 5;
         }
         journey.display.setCurrent(this);
      }     

      protected void showNotify() 
      {
         // The three-second countdown starts only when the canvas actually becomes visible.
         timer.schedule(new CountDown(this), 3*1000); 
      }
      
      protected void keyPressed(int keyCode) 
      {
         // Any key or pointer press skips the rest of the countdown.
         dismiss();
      }
      
      protected void pointerPressed(int x, int y) 
      {
         dismiss();
      }
      
      protected void paint(Graphics g) 
      {
         if (splashImg!=null)
         {
            g.drawImage(splashImg,x,y1,Graphics.VCENTER | Graphics.HCENTER);
         }
      }

      /**
       * Reached from the event thread on input or from the timer thread on timeout; it shows the
       * main form and records it as the screen to restore.
       */
      private void dismiss()
      {
         timer.cancel();
         journey.currentDisplayable = journey.mainForm;
         journey.display.setCurrent(journey.currentDisplayable);
      }
      
      /**
       * Timer task that ends the splash; as a static class it reaches the canvas only through the
       * field it is given.
       */
      private static class CountDown extends TimerTask
      {
         private final SplashCanvas canvas;
         
         private CountDown(SplashCanvas canvas)
         {
            this.canvas = canvas;
         }
         
         public void run()
         {
            canvas.dismiss();
         }
      }
   }
}
