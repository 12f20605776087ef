/*
 * Draws and plays the knight's tour board: an 8 by 8 grid of tiles is painted into an off-screen
 * image, which is copied to the screen on each paint. Key presses move a cursor (pX, pY); the
 * first FIRE places the knight, and later ones move it only to an unvisited square a knight's move
 * away, marking the square it left as visited. After each FIRE the game checks for a full tour or
 * a dead end and, when the game is over, writes the outcome into the shared result form and shows
 * it. init must run before the first paint, since it creates the tiles.
 */
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class KnightJourneyCanvas extends Canvas
{
   /**
    * Board side; a full tour means CELLS*CELLS-1 = 63 squares marked visited, with the last square
    * under the knight.
    */
   final int CELLS = 8;
   final int MARGIN = 2;   
   
   int width;
   int height;
   int screenWidth;
   int screenHeight;
   int cellWidth;
   int halfCellWidth;
   int diam;
   int x;
   int y;
   
   int pX;
   int pY;
   int prevX;
   int prevY;
   
   KnightJourneyTile[][] matrix;
   
   int countVisited;
   /**
    * 0 while play is active; any other value blocks input and hides the cursor marker (1 when a
    * game ends, CELLS/4 after Back from the result form).
    */
   int end;
   boolean firstMove;
   
   private String resultStr;
   
   private Display display;
   private Displayable currentDisplayable;
   private Form resultForm;
   
   private Image whiteHorseImg;
   private Image blackHorseImg;
    
   boolean sound;   
    
   private Graphics g;
   private Image img;
    
   /**
    * Pixel offsets that centre the board horizontally and raise it 8 pixels above the vertical
    * centre.
    */
   int moveRight; 
   int moveDown;
   
   
   KnightJourneyCanvas(Display display, Displayable currentDisplayable, 
                        Form resultForm, Image whiteHorseImg)
   {
      this.display = display;
      this.currentDisplayable =  currentDisplayable;
      this.resultForm = resultForm;
      this.whiteHorseImg = whiteHorseImg;
      blackHorseImg = whiteHorseImg;
      sound = true;
      screenWidth = getWidth();
      screenHeight = getHeight();
      // Off-screen buffer the full size of the canvas; paint draws here and then copies it in one
      // step.
      img = Image.createImage(screenWidth,screenHeight);
      g = img.getGraphics();
      // Fixed 13-pixel cells give a 104-pixel board; on a 128 by 128 screen moveRight is
      // (128-104)/2 = 12 and moveDown is 12-8 = 4.
      cellWidth = 13;
      height = cellWidth*CELLS;
      width = cellWidth*CELLS;
      diam = cellWidth;
      matrix = new KnightJourneyTile[CELLS][CELLS];
      moveRight = (screenWidth-width)/2;
      moveDown = (screenHeight-height)/2-8;
   }

   
   /**
    * Resets the counters and the cursor and recreates every tile, so a new game starts with
    * nothing visited and no knight placed.
    */
   public void init()
   {   
      end = 0;
      firstMove = true;            
      countVisited = 0;
      pX = 0;
      pY = 0;
      // color flips after every column and once more after every row; because CELLS is even, the
      // extra flip makes each row start opposite to the one before, so (0,0) is white and (0,1) is
      // black.
      int color = KnightJourneyTile.WHITE;
      for (int row=0;row < CELLS;row++)
      {
         for (int col=0;col < CELLS;col++)
         {
            matrix[col][row] = new KnightJourneyTile(color);
            color = -1*color;
         }
         color = -1*color;
      }
      repaint();
   }
   
   
   void checkIfGameIsOver()
   {   
      // The game ends when 63 squares are visited or the knight has no unvisited square within
      // reach; in any other state nothing happens.
      if ((countVisited == CELLS*CELLS-1) || 
          (KnightJourneyTile.placesToGo(matrix) == 0))
      {
         // The final board is painted at once and left in view for 800 ms before the result form
         // covers it, and the calling event thread is blocked for that time.
         repaint();
         serviceRepaints();
         try
         {
            Thread.sleep(800);
         }
         catch(InterruptedException ie){}      
         if (sound)
         {
            AlertType.INFO.playSound(display);
         }
         end = 1;
         if (countVisited == CELLS*CELLS-1)
         {
            resultStr = "Congratulations!\nYou did it!";
         }
         else
         {
            // The unvisited count leaves out the knight's own square: with countVisited at 40,
            // 63-40 = 23 squares are reported.
            resultStr = "Sorry, you lost.\nThere are no more legal moves while "+ 
               (CELLS*CELLS-1-countVisited)+" squares remain unvisited...";
         } 
         currentDisplayable = resultForm;  
         // The form is reused between games, so the previous result string is removed before the
         // new one is appended.
         if (resultForm.size()>0)
            resultForm.delete(0);
         resultForm.append(resultStr);
         display.setCurrent(currentDisplayable);
      }   
   }
   
   
   public void paint(Graphics g)
   {
      // Drawing goes into the buffer through the field g, which the parameter shadows; the screen
      // Graphics is used only for the final copy.
      this.g.setColor(255,255,255);
      this.g.fillRect(0,0,getWidth(),getHeight());    
   
      drawBoard(this.g);
   
      if (end == 0)
      {
         // Marker is a 2 by 2 square near the cell centre; for example pX 3 with moveRight 12
         // gives x = 12+39+6-1 = 56.
         x = moveRight+pX*cellWidth+cellWidth/2-1;
         y = moveDown+pY*cellWidth+cellWidth/2-1;
         // Marker colour contrasts with the tile: white on maroon, maroon on white.
         if (matrix[pX][pY].color == KnightJourneyTile.BLACK)
         {
            this.g.setColor(255,255,255);//current position marker on a black tile
         }
         else
         {
            this.g.setColor(160,0,0);//current position marker on a white tile
         }
         this.g.fillRect(x,y,2,2);
      }
      g.drawImage(img,0,0,Graphics.LEFT | Graphics.TOP);
   }      
   
   
   /**
    * Draws the frame and grid lines, then every tile, then the knight in a separate pass so that
    * it is drawn after all the tiles.
    */
   public void drawBoard(Graphics g)
   {
      g.setColor(160,0,0);//maroon 
      g.drawLine(moveRight-MARGIN/2,
                  moveDown,
                  moveRight-MARGIN/2,
                  moveDown+height);
      g.drawLine(moveRight+width,
                  moveDown,
                  moveRight+width,
                  moveDown+height);
      g.drawLine(moveRight-MARGIN/2, 
                  moveDown-MARGIN/2, 
                  moveRight+width, 
                  moveDown-MARGIN/2);
      g.drawLine(moveRight, 
                  moveDown+height, 
                  moveRight+width, 
                  moveDown+height); 
      for (int j = 1;j< CELLS;j++)
      {     
         g.drawLine(moveRight+j*cellWidth, 
                     moveDown, 
                     moveRight+j*cellWidth, 
                     moveDown+height);
         g.drawLine(moveRight, 
                     moveDown+j*cellWidth, 
                     moveRight+width, 
                     moveDown+j*cellWidth);
      }                
      for(int x = 0;x<CELLS;x++)
      {
         for (int y = 0;y<CELLS;y++)
         {
            matrix[x][y].drawTile(x,y,cellWidth,diam,moveRight,moveDown,g);  
         }   
      }     
      for(int x = 0;x<CELLS;x++)
      {
         for (int y = 0;y<CELLS;y++)
         {
            if (matrix[x][y].knight)
            {            
               if (whiteHorseImg!=null)
               {
                  g.drawImage(whiteHorseImg,moveRight+x*cellWidth,moveDown+y*cellWidth,Graphics.LEFT|Graphics.TOP);  
               }
               // On a maroon tile the cell outline is redrawn over the horse image.
               if (matrix[x][y].color == KnightJourneyTile.BLACK)
               {
                  matrix[x][y].drawBorder(x,y,cellWidth,diam,moveRight,moveDown,g);    
               }
            }
         }   
      } 
   }
   
   protected void keyPressed(int key)
   {
      // Keys are ignored once end is non-zero. Left/right and up/down/fire are checked in two
      // separate chains, each keeping the cursor within 0..CELLS-1; FIRE belongs to the second
      // chain.
      if (end==0)
      {
         if (getGameAction(key) == RIGHT)
         {
            if (pX < CELLS-1) 
               pX++;
         }
         else if (getGameAction(key) == LEFT)
         {
            if (pX > 0) 
               pX--;
         }
         
         if (getGameAction(key) == UP)
         {
            if (pY > 0) 
               pY--; 
         }
         else if (getGameAction(key) == DOWN)
         {
            if (pY < CELLS-1) 
               pY++;       
         }
         else if (getGameAction(key) == FIRE)
         {
            // A visited square can never be entered again; the first FIRE places the knight
            // anywhere, and later ones need a knight's move from its current square.
            if (!matrix[pX][pY].visited)
            {
               if (firstMove)
               {
                  matrix[pX][pY].knight = true;  
                  prevX = pX;
                  prevY = pY;
                  firstMove = false; 
               }
               else if (KnightJourneyTile.checkMove(matrix,pX,pY))
               {
                  // The square being left becomes visited and is counted; the knight's current
                  // square is not marked, which is why 63 means a full tour.
                  matrix[prevX][prevY].visited = true;
                  countVisited++;
                  matrix[prevX][prevY].knight = false;
                  matrix[pX][pY].knight = true;  
                  prevX = pX;
                  prevY = pY;
               }
            }
            // Runs after every FIRE, even when the move was refused.
            checkIfGameIsOver();     
         }   
         repaint();
      }
   }
}
