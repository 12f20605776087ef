/*
 * Drives the KnightJourney MIDlet through MicroEmulator's Headless launcher and checks its
 * screens, commands and board by reading the fields of the MIDlet and its canvas directly. A test
 * starts through launch, startToMainForm or play, then sends joystick game actions with press and
 * fireAt and menu commands with command. After each step it waits with await, because a screen
 * change shows up only some time later. The helpers share the journey and canvas fields, and
 * canvas is set only once the main form is showing, so press and fireAt need play or
 * startToMainForm first. descriptor reads the same JAD file that the launch passes, so expected
 * titles and texts come from it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Each test starts the real MIDlet afresh in MicroEmulator's Headless emulator and plays one job.
 */
public class KnightJourneyTest
{
   /**
    * Shared by launch and descriptor, so the emulator's properties and the expected texts come
    * from the same file.
    */
   static final String JAD = "src/main/jad/KnightJourney.jad";
   /**
    * Set by launch; canvas below stays null until startToMainForm has reached the main form.
    */
   KnightJourney journey;
   KnightJourneyCanvas canvas;

   @Test
   public void startShowsLoadingThenSplashThenMainForm() throws Exception
   {
      launch();
      // Records each distinct screen in order: a screen is added only when it differs from the
      // last one recorded, so repeated polls of the same screen add nothing.
      List<Displayable> shown = new ArrayList<Displayable>();
      // Zero means FIRE has not been sent yet. If the splash never shows, it stays zero and the
      // timing assertion below fails.
      long pressed = 0;
      // The loop ends when the main form is current or after 10 s.
      long deadline = System.currentTimeMillis()+10000;
      while ((shown.isEmpty() || shown.get(shown.size()-1) != journey.mainForm) &&
             System.currentTimeMillis() < deadline)
      {
         Displayable screen = current();
         if (screen != null && (shown.isEmpty() || shown.get(shown.size()-1) != screen))
         {
            shown.add(screen);
         }
         // FIRE is sent once, the first time the splash is seen, to cut its timer short.
         if (screen != null && screen == journey.splashCanvas && pressed == 0)
         {
            journey.splashCanvas.keyPressed(journey.splashCanvas.getKeyCode(Canvas.FIRE));
            pressed = System.currentTimeMillis();
         }
         Thread.yield();
      }
      // The splash's own timer would take 3 s.
      assertTrue(System.currentTimeMillis()-pressed < 1000);
      // Exactly three distinct screens, namely the loading form, the splash and the main form,
      // with none repeated or in between.
      assertEquals(3, shown.size());
      assertEquals("Loading...", shown.get(0).getTitle());
      assertSame(journey.splashCanvas, shown.get(1));
      Properties jad = descriptor();
      assertEquals(jad.getProperty("MIDlet-Name"), journey.mainForm.getTitle());
      assertEquals(jad.getProperty("MIDlet-Description"), text(journey.mainForm));
      // The labels are sorted, so the order in which the MIDlet added its commands does not
      // matter.
      assertEquals(Arrays.asList("About", "Exit", "Help", "Play"), commands(journey.mainForm));
   }

   /** Missing art is printed and left out: the start still reaches the main form and the board still draws. */
   @Test
   public void startAndPlayWithoutTheImages()
   {
      String[] images = {"target/classes/KnightJourneySplash.png", "target/classes/horse.png"};
      for (String image : images)
      {
         // The rename fails if the image is absent, so the test cannot pass without really hiding
         // the art.
         assertTrue(new File(image).renameTo(new File(image+".hidden")));
      }
      try
      {
         play();
         press(Canvas.FIRE);
         // Paints onto an off-screen image, so the drawing code runs even without a visible
         // display.
         canvas.paint(Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
      }
      finally
      {
         // Restores the images in finally, so a failure here does not leave later tests without
         // their art.
         for (String image : images)
         {
            new File(image+".hidden").renameTo(new File(image));
         }
      }
   }

   @Test
   public void helpAndAboutShowTheirTextsAndBackReturns() throws Exception
   {
      startToMainForm();
      command(journey.helpCommand, journey.mainForm, journey.helpForm);
      assertEquals(journey.HELP_STR, text(journey.helpForm));
      command(journey.backCommand, journey.helpForm, journey.mainForm);
      command(journey.aboutCommand, journey.mainForm, journey.aboutForm);
      String about = text(journey.aboutForm);
      Properties jad = descriptor();
      for (String key : new String[] {"MIDlet-Name", "MIDlet-Version", "MIDlet-Vendor", "MIDlet-Info-URL"})
      {
         assertTrue(key, about.contains(jad.getProperty(key)));
      }
      // Catches a missing descriptor property that would be joined into the text as "null".
      assertFalse(about.contains("null"));
      command(journey.backCommand, journey.aboutForm, journey.mainForm);
   }

   @Test
   public void playShowsAFreshBoardAndPlayAgainResumesIt()
   {
      play();
      assertFresh();
      // With nothing visited, the first FIRE places the knight under the cursor at (0,0).
      press(Canvas.FIRE);
      command(journey.backCommand, canvas, journey.mainForm);
      command(journey.startCommand, journey.mainForm, canvas);
      // Back and then Play show the same canvas with its game kept, not reset.
      assertTrue(canvas.matrix[0][0].knight);
   }

   @Test
   public void cursorMovesOneSquareAndStopsAtTheEdges()
   {
      play();
      press(Canvas.LEFT);
      press(Canvas.UP);
      // LEFT and UP at (0,0) leave the cursor where it is.
      assertCursor(0, 0);
      press(Canvas.RIGHT);
      press(Canvas.DOWN);
      assertCursor(1, 1);
      // Unclamped, eight more steps each way from (1,1) would reach (9,9); the cursor must stop at
      // the last square.
      for (int i = 0; i < 8; i++)
      {
         press(Canvas.RIGHT);
         press(Canvas.DOWN);
      }
      assertCursor(7, 7);
      press(Canvas.LEFT);
      press(Canvas.UP);
      assertCursor(6, 6);
   }

   @Test
   public void fireMovesTheKnightOnlyToAnUnvisitedKnightsMove()
   {
      play();
      // The first FIRE only places the knight, which is why no square is counted as visited yet.
      fireAt(2, 2);
      assertTrue(canvas.matrix[2][2].knight);
      assertEquals(0, countVisited());
      // Not a knight's move: nothing changes.
      fireAt(3, 3);
      assertTrue(canvas.matrix[2][2].knight);
      assertFalse(canvas.matrix[3][3].knight);
      // From (2,2) to (4,3) is two across and one down, a knight's move.
      fireAt(4, 3);
      assertTrue(canvas.matrix[4][3].knight);
      assertFalse(canvas.matrix[2][2].knight);
      assertTrue(canvas.matrix[2][2].visited);
      assertEquals(1, countVisited());
      // A knight's move back to a visited square: nothing changes.
      fireAt(2, 2);
      assertTrue(canvas.matrix[4][3].knight);
      assertFalse(canvas.matrix[2][2].knight);
      assertEquals(1, countVisited());
   }

   @Test
   public void coveringAllSquaresWins() throws Exception
   {
      play();
      press(Canvas.FIRE);
      // The board as a tour from (0,0) would leave it one move before its end at (1,2).
      for (int x = 0; x < 8; x++)
      {
         for (int y = 0; y < 8; y++)
         {
            canvas.matrix[x][y].visited = !(x == 0 && y == 0) && !(x == 1 && y == 2);
         }
      }
      // The loop above touches only the tiles, so the canvas's own counter is set by hand to match
      // the 62 squares marked.
      canvas.countVisited = 62;
      // The knight placed at (0,0) jumps to (1,2), which marks (0,0) as visited: 63 visited
      // squares plus the knight's own make 64.
      fireAt(1, 2);
      await(() -> current() == journey.resultForm);
      assertEquals("Congratulations!\nYou did it!", text(journey.resultForm));
      assertEquals(Arrays.asList("Back", "New"), commands(journey.resultForm));
   }

   @Test
   public void noMoveLeftLosesAndCountsTheUnvisitedSquares()
   {
      play();
      trap();
      // Every square but the visited ones and the knight's own.
      int unvisited = 64-1-countVisited();
      // After trap, three squares are visited, (1,2), (3,3) and (2,1), so unvisited is 64-1-3 =
      // 60.
      String result = text(journey.resultForm);
      assertTrue(result, result.startsWith("Sorry, you lost.\n"));
      assertTrue(result, result.contains(" "+unvisited+" squares remain unvisited"));
   }

   @Test
   public void afterTheGameBackShowsTheBoardLockedAndNewPlaysAgain()
   {
      play();
      trap();
      // New from the result form goes back to the canvas with the board reset.
      command(journey.newCommand, journey.resultForm, canvas);
      assertFresh();
      trap();
      command(journey.backCommand, journey.resultForm, canvas);
      // The last fireAt of trap left the cursor at (0,0), and after a finished game RIGHT does not
      // move it.
      press(Canvas.RIGHT);
      assertCursor(0, 0);
      // New also works from the board itself and stays on the canvas.
      command(journey.newCommand, canvas, canvas);
      assertFresh();
      press(Canvas.FIRE);
      assertTrue(canvas.matrix[0][0].knight);
   }

   @Test
   public void pauseThenStartBringsBackTheScreenThatWasShowing()
   {
      play();
      // Checked both on the board and, after a lost game, on the result form.
      pauseAndResume(canvas);
      trap();
      pauseAndResume(journey.resultForm);
   }

   @Test
   public void exitTellsTheEmulatorTheMIDletIsDestroyed()
   {
      startToMainForm();
      journey.commandAction(journey.exitCommand, journey.mainForm);
      // Exit clears the display and main form references; await then polls until the emulator no
      // longer holds a context for this MIDlet.
      assertNull(journey.display);
      assertNull(journey.mainForm);
      await(() -> MIDletBridge.getMIDletContext(journey) == null);
   }

   /** Starts the MIDlet as the emulator does, with the descriptor that the build makes its manifest. */
   void launch()
   {
      // With the system class loader, the MIDlet runs from the test's own classes, so the cast to
      // KnightJourney below can succeed.
      Headless.main(new String[] {"--appclassloader", "system", "KnightJourney", "--propertiesjad", JAD});
      journey = (KnightJourney) MIDletBridge.getCurrentMIDlet();
   }

   void startToMainForm()
   {
      launch();
      // The null check matters: before the splash exists, both sides could be null and the
      // condition would hold too early.
      await(() -> journey.splashCanvas != null && current() == journey.splashCanvas);
      journey.splashCanvas.keyPressed(journey.splashCanvas.getKeyCode(Canvas.FIRE));
      await(() -> current() == journey.mainForm);
      // The canvas is read only here, after the main form is showing.
      canvas = journey.knightJourneyCanvas;
   }

   void play()
   {
      startToMainForm();
      command(journey.startCommand, journey.mainForm, canvas);
   }

   /** Four knight's moves that leave the knight at (0,0) with both of its moves visited. */
   void trap()
   {
      // The first FIRE places the knight at (1,2); each later target is a knight's move, and it
      // marks the square just left as visited.
      fireAt(1, 2);
      fireAt(3, 3);
      fireAt(2, 1);
      fireAt(0, 0);
      await(() -> current() == journey.resultForm);
   }

   void pauseAndResume(Displayable showing)
   {
      journey.pauseApp();
      // A new form takes the screen, as another application would while the MIDlet is paused.
      journey.display.setCurrent(new Form("Another application"));
      await(() -> current() != showing);
      journey.startApp();
      // startApp must put back the very screen that was showing before the pause.
      await(() -> current() == showing);
   }

   /** A new game: squares alternating from a white (0,0), none visited, no knight, the cursor at (0,0). */
   void assertFresh()
   {
      assertEquals(0, canvas.end);
      for (int x = 0; x < 8; x++)
      {
         for (int y = 0; y < 8; y++)
         {
            KnightJourneyTile tile = canvas.matrix[x][y];
            // Colours alternate by parity, so (0,0) is white and both (1,0) and (0,1) are black.
            assertEquals((x+y)%2 == 0 ? KnightJourneyTile.WHITE : KnightJourneyTile.BLACK, tile.color);
            assertFalse(tile.visited || tile.knight);
         }
      }
      assertCursor(0, 0);
   }

   void assertCursor(int x, int y)
   {
      assertEquals(x, canvas.pX);
      assertEquals(y, canvas.pY);
   }

   /** Moves the cursor to (x,y) with the joystick and presses it there. */
   void fireAt(int x, int y)
   {
      // Steps are taken relative to the current cursor, first across and then down or up; this
      // relies on each press moving exactly one square inside the board.
      int dx = x-canvas.pX;
      int dy = y-canvas.pY;
      for (int i = 0; i < Math.abs(dx); i++)
      {
         press(dx > 0 ? Canvas.RIGHT : Canvas.LEFT);
      }
      for (int i = 0; i < Math.abs(dy); i++)
      {
         press(dy > 0 ? Canvas.DOWN : Canvas.UP);
      }
      press(Canvas.FIRE);
   }

   void press(int gameAction)
   {
      // Maps the game action to the canvas's key code, so the test does not depend on the
      // handset's key layout.
      canvas.keyPressed(canvas.getKeyCode(gameAction));
   }

   int countVisited()
   {
      int visited = 0;
      for (int x = 0; x < 8; x++)
      {
         for (int y = 0; y < 8; y++)
         {
            visited += canvas.matrix[x][y].visited ? 1 : 0;
         }
      }
      return visited;
   }

   void command(Command c, Displayable from, Displayable to)
   {
      journey.commandAction(c, from);
      await(() -> current() == to);
   }

   Displayable current()
   {
      // After exit the display is null, and this returns null instead of throwing.
      return journey.display == null ? null : journey.display.getCurrent();
   }

   /** Display.setCurrent takes effect a little later, so this polls, 5 s at the most. */
   static void await(BooleanSupplier condition)
   {
      for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
      {
         try
         {
            Thread.sleep(10);
         }
         catch (InterruptedException e)
         {
            throw new AssertionError(e);
         }
      }
      // The condition is checked once more after the loop, so a timeout fails the test instead of
      // returning quietly.
      assertTrue(condition.getAsBoolean());
   }

   static Properties descriptor() throws IOException
   {
      Properties jad = new Properties();
      FileInputStream in = new FileInputStream(JAD);
      try
      {
         jad.load(in);
      }
      finally
      {
         // The stream is closed even when load throws.
         in.close();
      }
      return jad;
   }

   static String text(Form form)
   {
      // Expects the form's first item to be a StringItem holding the whole text.
      return ((StringItem) form.get(0)).getText();
   }

   /** The labels of a screen's commands, sorted; MIDP has no public getter for them. */
   static List<String> commands(Displayable screen) throws Exception
   {
      Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
      // The method is not public, so reflection must make it accessible before invoking it; its
      // result is read as a list of Command objects.
      getCommands.setAccessible(true);
      List<String> labels = new ArrayList<String>();
      for (Object c : (List<?>) getCommands.invoke(screen))
      {
         labels.add(((Command) c).getLabel());
      }
      Collections.sort(labels);
      return labels;
   }
}
