/*
 * Holds one board square's colour, visited flag and knight flag, draws a square and its outline,
 * and supplies the move rules. checkMove and placesToGo both store the board they receive in the
 * static matrix field and scan it to find the knight before testing offsets from its position. The
 * canvas calls checkMove to accept a FIRE and placesToGo to detect a dead end.
 */
import javax.microedition.lcdui.Graphics;

class KnightJourneyTile
{
   /**
    * Colours are 1 and -1, so negating one gives the other.
    */
   final static int WHITE = 1;
   final static int BLACK = -1;
   static KnightJourneyTile matrix[][];
   int color;
   boolean visited;
   boolean knight;
   
   KnightJourneyTile(int color)
   {
      this.color = color;
      visited = false;
      knight = false;
   }
   
   private void drawClosedPolygon(final int[] x,final int[] y,final Graphics g)
   {
      // Joins each point to the next; for the last point j+1 is out of range, and the caught
      // exception draws the closing edge back to the first point.
      final int length = x.length;
      for (int j = 0;j < length;j++)
      {
         try
         {
            g.drawLine(x[j],y[j],x[j+1],y[j+1]);
         }
         catch (final ArrayIndexOutOfBoundsException e)
         {
            g.drawLine(x[j],y[j],x[0],y[0]);
         }
      }
   }
   
   public void drawBorder(final int x,final int y,final int cellWidth,final int diam,
                              final int moveRight,final int moveDown,final Graphics g)
   {
      //top-left corner of the tile
      final int xa = moveRight+x*cellWidth;
      final int ya = moveDown+y*cellWidth;
      g.setColor(160,0,0);
      // drawRect spans diam+1 pixels, so with diam 13 the outline reaches the next grid line on
      // each side.
      g.drawRect(xa,ya,diam,diam);
   }
   
   public void drawTile(final int x,final int y,final int cellWidth,final int diam,
                           final int moveRight,final int moveDown,final Graphics g)
   {
      //top-left corner of the tile
      final int xa = moveRight+x*cellWidth;
      final int ya = moveDown+y*cellWidth;
      // The cell is cleared to white first; black tiles are then painted over in maroon.
      g.setColor(255,255,255);//white
      g.fillRect(xa,ya,diam,diam);
      switch(color)
      {
         case BLACK:
         {
            g.setColor(160,0,0);//maroon 
            g.fillRect(xa,ya,diam,diam);        
            if (visited)
            {
               // A visited square gets a grey X inset 2 pixels from its corners, lighter (190) on
               // maroon and darker (100) on white.
               g.setGrayScale(190);
               g.drawLine(xa+2,ya+2,xa+diam-2,ya+diam-2);                     
               g.drawLine(xa+2,ya+diam-2,xa+diam-2,ya+2);      
            }
            break;
         }
         case WHITE:
         {
            if (visited)
            {
               g.setGrayScale(100);
               g.drawLine(xa+2,ya+2,xa+diam-2,ya+diam-2);                     
               g.drawLine(xa+2,ya+diam-2,xa+diam-2,ya+2);              
            }            
            break;
         }
         default:
         {
            break;
         }                                                  
      }
   }
   
   //returns true if legal, false otherwise
   static boolean checkMove(final KnightJourneyTile[][] board,int x,int y)
   {
      // If no tile holds the knight, its position stays at (0,0).
      int knightX = 0;
      int knightY = 0; 
      matrix = board;
      //find current position of knight
      for (int i = 0;i < matrix.length;i++)
      {
         for (int j = 0;j < matrix.length;j++)
         {
            if (matrix[i][j].knight)
            {
               knightX = i;
               knightY = j;
               // break leaves only the inner loop; the outer loop keeps scanning, but with a
               // single knight on the board the position found stays.
               break;
            }
         }
      } 
      //compare position            
      if ((x == knightX-2) && (y == knightY-1))
      {
         // Exactly the eight L-shaped offsets are accepted; for example, a knight at (3,3) and a
         // target of (5,4) match the +2,+1 case. Bounds and the visited flag are not checked here:
         // the canvas keeps the cursor on the board and refuses visited targets itself.
         return true;
      }
      else if ((x == knightX-1) && (y == knightY-2))
      {
         return true;
      }    
      else if ((x == knightX+1) && (y == knightY-2))
      {
         return true;
      }
      else if ((x == knightX+2) && (y == knightY-1))
      {
         return true;
      }   
      else if ((x == knightX+2) && (y == knightY+1))
      {
         return true;
      }    
      else if ((x == knightX+1) && (y == knightY+2))
      {
         return true;
      }     
      else if ((x == knightX-1) && (y == knightY+2))
      {
         return true;
      }
      else if ((x == knightX-2) && (y == knightY+1))
      {
         return true;
      } 
      else
      {
         return false;
      }
   }
         
   //returns number of possible moves i.e. non visited
   static int placesToGo(final KnightJourneyTile[][] board)
   {
      int knightX = 0;
      int knightY = 0; 
      int places = 0; 
      matrix = board;
      // matrix.length serves for both dimensions, so the board is assumed square.
      for (int i=0;i<matrix.length;i++)
      {
         for (int j=0;j<matrix.length;j++)
         {
            if (matrix[i][j].knight)
            {
               knightX = i;
               knightY = j;
               break;
            }
         }
      } 
      //check move of knight
      try
      {
         // Each of the eight offsets is tried; an index off the board throws and is skipped, so a
         // knight at (0,0) can count only (1,2) and (2,1).
         if (matrix[knightX-2][knightY-1].visited == false) 
           places++;
      }
      catch(ArrayIndexOutOfBoundsException e){}
      try
      {
         if (matrix[knightX-1][knightY-2].visited == false) 
            places++;
      }
      catch(ArrayIndexOutOfBoundsException e){}
      
      try
      {
         if (matrix[knightX+1][knightY-2].visited == false) 
            places++;
      }
      catch(ArrayIndexOutOfBoundsException e){}
      
      try
      {
         if (matrix[knightX+2][knightY-1].visited == false) 
            places++;
      }
      catch(ArrayIndexOutOfBoundsException e){} 
      try
      {
         if (matrix[knightX+2][knightY+1].visited == false) 
            places++;
      }
      catch(ArrayIndexOutOfBoundsException e){} 
      try
      {
         if (matrix[knightX+1][knightY+2].visited == false) 
            places++;
      }
      catch(ArrayIndexOutOfBoundsException e){}
      try
      {
         if (matrix[knightX-1][knightY+2].visited == false) 
            places++;
      }
      catch(ArrayIndexOutOfBoundsException e){} 
      try
      {
         if (matrix[knightX-2][knightY+1].visited == false) 
            places++;
      }
      catch(ArrayIndexOutOfBoundsException e){}     
      return places;
   }       
}
