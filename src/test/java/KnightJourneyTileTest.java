/*
 * Checks KnightJourneyTile's static move rules, checkMove and placesToGo, on plain 8×8 boards from
 * board, whose tiles are all white with only the knight flag set at the given square.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The move rules that the board rests on.
 */
public class KnightJourneyTileTest
{
   static KnightJourneyTile[][] board(int knightX, int knightY)
   {
      KnightJourneyTile[][] board = new KnightJourneyTile[8][8];
      for (int x = 0; x < 8; x++)
      {
         for (int y = 0; y < 8; y++)
         {
            board[x][y] = new KnightJourneyTile(KnightJourneyTile.WHITE);
         }
      }
      board[knightX][knightY].knight = true;
      return board;
   }

   @Test
   public void checkMoveAcceptsTheEightKnightsMovesOnly()
   {
      KnightJourneyTile[][] board = board(3, 5);
      for (int x = 0; x < 8; x++)
      {
         for (int y = 0; y < 8; y++)
         {
            // The product of the distances is exactly 2 only for a one-by-two jump; for example
            // (4,7) gives 1*2 = 2, while the knight's own square gives 0 and (5,7) gives 4.
            boolean knightsMove = Math.abs(x-3)*Math.abs(y-5) == 2;
            assertEquals(x+","+y, knightsMove, KnightJourneyTile.checkMove(board, x, y));
         }
      }
   }

   @Test
   public void placesToGoCountsUnvisitedKnightsMovesOnTheBoard()
   {
      KnightJourneyTile[][] corner = board(0, 0);
      // From the corner only (1,2) and (2,1) are on the board; visiting (2,1) leaves one move, and
      // (1,1) is not a knight's move, so it changes nothing.
      assertEquals(2, KnightJourneyTile.placesToGo(corner));
      corner[2][1].visited = true;
      corner[1][1].visited = true;
      assertEquals(1, KnightJourneyTile.placesToGo(corner));

      KnightJourneyTile[][] middle = board(3, 4);
      // All eight moves from (3,4) lie on the board; (2,2) and (5,5) are moves and (3,3) is not,
      // so visiting them leaves 6.
      assertEquals(8, KnightJourneyTile.placesToGo(middle));
      middle[2][2].visited = true;
      middle[5][5].visited = true;
      middle[3][3].visited = true;
      assertEquals(6, KnightJourneyTile.placesToGo(middle));
   }
}
