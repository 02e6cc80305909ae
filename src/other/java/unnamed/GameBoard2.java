/*
 * Builds and runs one round on a 28 by 46 cell board held in three parallel grids: cellValues
 * codes each cell (0 free, 15 stripe, negatives for piece anchors and covered cells), cellPieces
 * holds the piece object at each anchor, and cellFlags holds a per-cell flag. The constructor lays
 * diagonal stripes, places one kind-4 piece and then smaller pieces by random retry, and puts all
 * five shared static players on the kind-4 cell. Each update call drains the timer, scrolls the
 * view toward its target, and scans pieces so expired ones free their cells, are removed and
 * trigger a save. Keys arriving through onDrag move the current player between settled pieces or
 * open menus, and saveGame writes the whole board to store 72.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class GameBoard2 extends Widget2 {
   /**
    * Largest allowed viewX; with 28 rows the constructor makes it 27*10-176 = 94, and setView and
    * selectPlayer clamp to 0..94.
    */
   public int offsetX;
   /**
    * Largest allowed viewY: 45*5-206 = 19 for 46 columns.
    */
   public int offsetY;
   public int rows;
   public int cols;
   /**
    * Cell codes: 0 means free, 15 a stripe cell, and negative values mark piece anchors or the
    * cells a piece covers; isEmptyCell and isBonusCell test only for 0 and 15.
    */
   public int[][] cellValues;
   /**
    * Non-null only at a piece's anchor cell; the cells a piece covers stay null here.
    */
   public GameScreen[][] cellPieces;
   public int[][] cellFlags;
   /**
    * Current top-left of the view; posX and posY hold the point update is scrolling it toward.
    */
   public int viewX;
   public int viewY;
   public int posX;
   public int posY;
   public int currentIndex;
   public int timeLeft;
   public int streak;
   public int moveCount;
   public int bonusCount;
   /**
    * Static, so shared by every board; the constructor resets it to 0 and update decrements it
    * each time a piece passes its trigger test.
    */
   public static int bonusTimer;
   public int spawnDelay;
   public int cooldown;
   public Actor settings;
   public boolean resumePending;
   public boolean ended;
   public boolean pendingMove;
   public boolean warningShown;
   public int playerCount;
   public static int stage = 0;
   /**
    * Five cursors shared by every board instance; each constructor replaces the array.
    */
   public static GameScreen[] players;
   public int lastRow;
   public int lastCol;
   public long startTime;

   public GameBoard2(boolean resumePending, int level, boolean ended) {
      this.resumePending = resumePending;
      this.settings = Actor.instance.parentMenu;
      this.startTime = Actor.lastFrameTime;
      new GameScreen(0);
      this.settings.animPhase = level;
      // Level 7 gives 2+7/5 = 3 active players and level 15 or above gives 5; after setup the
      // field is set to 5 for the rest of the round.
      this.playerCount = level < 15 ? 2 + level / 5 : 5;
      this.spawnDelay = 5 + Widget2.randomBelow(20);
      this.rows = 28;
      this.cols = 46;
      this.offsetX = (this.rows - 1) * 10 - 176;
      this.offsetY = (this.cols - 1) * 5 - 206;
      this.cellValues = new int[this.rows][];
      this.cellPieces = new GameScreen[this.rows][];
      this.cellFlags = new int[this.rows][];

      // Every cell starts at 0, so the stripe and piece passes below see a free board.
      for(int y = 0; y < this.rows; ++y) {
         this.cellValues[y] = new int[this.cols];
         this.cellPieces[y] = new GameScreen[this.cols];
         this.cellFlags[y] = new int[this.cols];

         for(int x = 0; x < this.cols; ++x) {
            this.cellValues[y][x] = 0;
            this.cellPieces[y][x] = null;
            this.cellFlags[y][x] = 0;
         }
      }

      int row;
      int col;
      int start;
      // Starts run -46, -38, ... 26, each marking cells where row minus col equals the start;
      // markBonusCell drops off-board cells, so a stripe may begin far outside the grid.
      for(start = -this.cols / 2 * 2; start < this.rows; start += 8) {
         for(col = 0; col < this.cols; ++col) {
            row = start + col;
            markBonusCell(row, col);
         }
      }

      // Starts run 2, 10, ... 66 and mark cells where row plus col equals the start, crossing the
      // first set of stripes.
      for(start = 2; start < (this.rows + this.cols) / 2 * 2; start += 8) {
         for(col = 0; col < this.cols; ++col) {
            row = start - col;
            markBonusCell(row, col);
         }
      }

      // With these sizes rowRange is 10 and colRange is 30; tier caps animPhase at 29 so at most
      // row 29 of frameTables is read.
      int rowRange = this.rows / 2 - 4;
      int colRange = this.cols - 16;
      int tier = this.settings.animPhase < 30 ? this.settings.animPhase : 29;
      players = new GameScreen[5];
      int attempts = 200;

      int pieceRow;
      int pieceCol;
      // Column is 16 plus randomIndex(14); row adds col & 1 to an even base, so row and col share
      // parity, the only cells the update and hasMovablePiece scans visit. Each do-while makes up
      // to 199 tryPlacePiece calls, because the call is skipped once attempts reaches 0.
      do {
         --attempts;
         pieceCol = (this.cols - 14) / 2 + randomIndex(14);
         pieceRow = 10 + (pieceCol & 1) + 2 * randomIndex(rowRange - 6);
      } while(attempts > 0 && !tryPlacePiece(4, pieceRow, pieceCol));

      // All five players start on the last tried kind-4 cell, even if every try failed; those
      // beyond the active count get clearDirty.
      for(int index = 0; index < 5; ++index) {
         players[index] = new GameScreen(index, pieceRow, pieceCol);
         if(index >= this.playerCount) {
            players[index].clearDirty();
         }
      }

      // From here on, player loops, saving and index wrapping all use five players.
      this.playerCount = 5;

      int count;
      // Pieces go in from kind 3 down to kind 0, with counts from columns 3 to 0 of the tier row;
      // a piece whose tries all fail is dropped, so a crowded board ends up with fewer.
      for(count = 0; count < GameScreen.frameTables[tier][3]; ++count) {
         attempts = 200;

         do {
            --attempts;
            pieceCol = 8 + randomIndex(colRange);
            pieceRow = 4 + (pieceCol & 1) + 2 * randomIndex(rowRange);
         } while(attempts > 0 && !tryPlacePiece(3, pieceRow, pieceCol));
      }

      for(count = 0; count < GameScreen.frameTables[tier][2]; ++count) {
         attempts = 200;

         do {
            --attempts;
            pieceCol = 8 + randomIndex(colRange);
            pieceRow = 4 + (pieceCol & 1) + 2 * randomIndex(rowRange);
         } while(attempts > 0 && !tryPlacePiece(2, pieceRow, pieceCol));
      }

      for(count = 0; count < GameScreen.frameTables[tier][1]; ++count) {
         attempts = 200;

         do {
            pieceCol = 8 + randomIndex(colRange);
            pieceRow = 4 + (pieceCol & 1) + 2 * randomIndex(rowRange);
         } while(--attempts > 0 && !tryPlacePiece(1, pieceRow, pieceCol));
      }

      for(count = 0; count < GameScreen.frameTables[tier][0]; ++count) {
         attempts = 200;

         do {
            --attempts;
            pieceCol = 8 + randomIndex(colRange);
            pieceRow = 4 + (pieceCol & 1) + 2 * randomIndex(rowRange);
         } while(attempts > 0 && !tryPlacePiece(0, pieceRow, pieceCol));
      }

      // Resets flags only on same-parity cells, the ones pieces can occupy.
      for(col = 0; col < this.cols; ++col) {
         for(row = col & 1; row < this.rows; row += 2) {
            this.cellFlags[row][col] = 0;
         }
      }

      // Level 3 gives 120000 + 30000 = 150000; update subtracts Actor.instance.health from it on
      // each call.
      this.timeLeft = 120000 + 10000 * level;
      // Makes the first piece passing update's trigger test receive the current player and a save.
      this.pendingMove = true;
      this.ended = ended;
      this.moveCount = 0;
      this.streak = 0;
      this.bonusCount = 0;
      this.warningShown = false;
      this.lastRow = -1;
      this.lastCol = -1;
      // Wraps the index into 0..playerCount-1 before it indexes players.
      this.currentIndex += this.playerCount;
      this.currentIndex %= this.playerCount;
      // Centres the view on the current player, offset by 88 and 103 and clamped; posX and posY
      // copy it so no scrolling starts.
      this.setView(players[this.currentIndex].getScaledX() - 88, players[this.currentIndex].getScaledY() - 103);
      this.posX = this.viewX;
      this.posY = this.viewY;
      bonusTimer = 0;
   }

   // Walks from the start cell in the given direction and moves the current player to the nearest settled piece.
   private void findClosestPiece(int startRow, int startCol, int dx, int dy) {
      // Only the winner's count and level are kept; -1 in either means no candidate was found.
      int bestCount = -1;
      int bestDistance = 1000;
      int bestLevel = -1;

      GameScreen piece;
      // dx moves along rows and dy along columns, with one of them zero; the walk stops at the
      // first line cell off the board, and step n checks up to n cells to each side, a widening
      // cone.
      for(int step = 0; startRow + step * dx >= 0 && startRow + step * dx < this.rows && startCol + step * dy >= 0 && startCol + step * dy < this.cols; ++step) {
         for(int offset = 0; offset <= step; ++offset) {
            int lineRow = startRow + step * dx;
            int lineCol = startCol + step * dy;
            int rightRow = startRow + step * dx + offset * dy;
            int rightCol = startCol + step * dy + offset * dx;
            piece = null;
            int distance = 0;
            int leftRow = startRow + step * dx - offset * dy;
            int leftCol = startCol + step * dy - offset * dx;
            if(rightRow >= 0 && rightRow < this.rows && rightCol >= 0 && rightCol < this.cols) {
               piece = this.cellPieces[rightRow][rightCol];
               // The side cell differs from the line cell only across the walk, so this distance
               // equals offset, not the distance from the start.
               distance = absValue(lineRow - rightRow) + absValue(lineCol - rightCol);
            }

            // The left cell is read only when the right cell holds no piece, so a right-hand piece
            // shadows a left-hand one at the same offset.
            if(piece == null && leftRow >= 0 && leftRow < this.rows && leftCol >= 0 && leftCol < this.cols) {
               piece = this.cellPieces[leftRow][leftCol];
               distance = absValue(lineRow - leftRow) + absValue(lineCol - leftCol);
            }

            // Strict less-than keeps the earliest step for each offset, so a piece on the line
            // five steps out (offset 0) beats one a single step out at offset 1; the start cell
            // itself is skipped.
            if(piece != null && piece.isSettled() && (step != 0 || offset != 0) && distance < bestDistance) {
               bestDistance = distance;
               bestCount = piece.count;
               bestLevel = piece.level;
            }
         }
      }

      // With no candidate, the message menu opens only when the board holds no settled piece at
      // all; otherwise the key has no effect.
      if(bestCount != -1 && bestLevel != -1) {
         players[this.currentIndex].setPosition(bestCount, bestLevel);
         this.selectPlayer(this.currentIndex);
      } else if(!this.hasMovablePiece()) {
         Actor.instance.setActiveScreen(MenuScreen.createMessageMenu(this, 136, 137));
      }

   }

   public final void keyReleased(int dir) {}

   public final void paint(GameScreen screen) {}

   public final void onShow() {
      Actor.instance.setActiveScreen(MenuScreen.createMainMenu(this));
   }

   public final void onDrag(int key) {
      int row;
      // Key 32 opens the main menu before any player lookup.
      if(key == 32) {
         Actor.instance.setActiveScreen(MenuScreen.createMainMenu(this));
      } else if(0 == 0) {
         // The current player's column and backColor fields serve as the row and column of its
         // cell in the grids.
         row = players[this.currentIndex].column;
         int col = players[this.currentIndex].backColor;
         // Action keys and key 64 open the player menu only when the piece under the cursor is
         // settled; message 136,138 covers an unsettled or empty cell, and 136,137 a board with no
         // settled piece.
         if(isActionKey(key) || key == 64) {
            if(this.hasMovablePiece()) {
               GameScreen piece = this.cellPieces[row][col];
               if(piece != null && piece.isSettled()) {
                  Actor.instance.setActiveScreen(MenuScreen.createPlayerMenu(this, this.currentIndex));
               } else {
                  Actor.instance.setActiveScreen(MenuScreen.createMessageMenu(this, 136, 138));
               }
            } else {
               Actor.instance.setActiveScreen(MenuScreen.createMessageMenu(this, 136, 137));
            }
         } else if(isDownKey(key)) {
            // Down walks toward higher rows, back toward lower rows, menu toward higher columns
            // and up toward lower columns.
            this.findClosestPiece(row, col, 1, 0);
         } else if(isBackKey(key)) {
            this.findClosestPiece(row, col, -1, 0);
         } else if(isMenuKey(key)) {
            this.findClosestPiece(row, col, 0, 1);
         } else if(isUpKey(key)) {
            this.findClosestPiece(row, col, 0, -1);
         }
      }

   }

   private boolean tryPlacePiece(int kind, int row, int col) {
      // Each kind checks every cell it needs with isEmptyCell, which fails off the board and on
      // stripe cells, and writes nothing unless all pass. The anchor gets a negative code and the
      // piece object; covered cells get -11.
      switch(kind) {
      case 0:
         if(this.isEmptyCell(row, col)) {
            this.cellValues[row][col] = -10 + randomIndex(3);
            this.cellPieces[row][col] = new GameScreen(row, col, 0, false);
            return true;
         }
         break;
      case 1:
         if(this.isEmptyCell(row, col) && this.isEmptyCell(row + 1, col - 1)) {
            // Kind 1 covers the cell below-left; update's expiry reads anchor codes -7 to -5 to
            // free that same cell.
            this.cellValues[row][col] = -7 + randomIndex(3);
            this.cellValues[row + 1][col - 1] = -11;
            this.cellPieces[row][col] = new GameScreen(row, col, 1, false);
            return true;
         }
         break;
      case 2:
         // Kinds 2 and 3 both build a kind-2 piece covering the cell above-left, freed on expiry
         // for codes -4 to -2.
         if(this.isEmptyCell(row, col) && this.isEmptyCell(row - 1, col - 1)) {
            this.cellValues[row][col] = -4 + randomIndex(2);
            this.cellValues[row - 1][col - 1] = -11;
            this.cellPieces[row][col] = new GameScreen(row, col, 2, false);
            return true;
         }
         break;
      case 3:
         if(this.isEmptyCell(row, col) && this.isEmptyCell(row - 1, col - 1)) {
            this.cellValues[row][col] = -4 + randomIndex(2);
            this.cellValues[row - 1][col - 1] = -11;
            this.cellPieces[row][col] = new GameScreen(row, col, 2, false);
            return true;
         }
         break;
      case 4:
         // Kind 4 also needs stripe cells two rows above and below, and covers four cells to its
         // left; the cell at col - 3 is written without a range check, so col must be at least 3,
         // which the constructor's 16 or more meets.
         if(this.isEmptyCell(row, col) && this.isEmptyCell(row - 1, col - 1) && this.isEmptyCell(row + 1, col - 1) && this.isEmptyCell(row, col - 2) && this.isBonusCell(row - 2, col) && this.isBonusCell(row + 2, col)) {
            this.cellValues[row][col] = -1;
            this.cellValues[row - 1][col - 1] = -11;
            this.cellValues[row + 1][col - 1] = -11;
            this.cellValues[row][col - 2] = -11;
            this.cellValues[row][col - 3] = -11;
            this.cellPieces[row][col] = new GameScreen(row, col, 4, false);
            return true;
         }
      }

      return false;
   }

   private void saveGame() {
      try {
         // Writes players, header fields and then every cell row by row; each field's place in the
         // stream is fixed by this write order, so reordering changes the record layout.
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();

         try {
            DataOutputStream data = new DataOutputStream(bytes);
            try {
               // One state per active player, five once the constructor has finished.
               for(int index = 0; index < this.playerCount; ++index) {
                  players[index].saveState(data);
               }

               data.writeInt(this.viewX);
               data.writeInt(this.viewY);
               data.writeInt(this.posX);
               data.writeInt(this.posY);
               data.writeInt(stage);
               data.writeBoolean(this.pendingMove);
               data.writeInt(0);
               data.writeInt(this.rows);
               data.writeInt(this.cols);
               data.writeInt(0);
               data.writeInt(0);
               data.writeInt(this.offsetX);
               data.writeInt(this.offsetY);
               // writeByte keeps only the low 8 bits, so currentIndex, moveCount and bonusCount
               // above 255 wrap.
               data.writeByte(this.currentIndex);
               data.writeInt(this.timeLeft);
               data.writeInt(this.streak);
               data.writeByte(this.moveCount);
               data.writeByte(0);
               data.writeByte(this.bonusCount);
               data.writeInt(this.lastRow);
               data.writeInt(this.lastCol);

               for(int row = 0; row < this.rows; ++row) {
                  for(int col = 0; col < this.cols; ++col) {
                     // Each cell is its int code plus a presence boolean, followed by the piece
                     // layout only when true.
                     data.writeInt(this.cellValues[row][col]);
                     if(this.cellPieces[row][col] != null) {
                        data.writeBoolean(true);
                        this.cellPieces[row][col].saveLayout(data);
                     } else {
                        data.writeBoolean(false);
                     }
                  }
               }

               data.flush();
               // An exception earlier in the method skips this call, so no partial buffer is
               // handed to the store here.
               ResourceLoader.writeStore(72, bytes.toByteArray(), null);
            } finally {
               // Closing data also closes bytes; the outer finally closes it again, which has no
               // effect on a ByteArrayOutputStream.
               data.close();
            }
         } finally {
            bytes.close();
         }
      } catch (Exception ignored) {
         // a failed save is silently skipped
      }

   }

   /**
    * True only for 5, 10 and 15; 0, 20 or 25 give false.
    */
   public static boolean isMultipleOfFive(int value) {
      return value == 5 || value == 10 || value == 15;
   }

   /**
    * Off-board coordinates give false rather than an index exception, which tryPlacePiece relies
    * on near the edges.
    */
   private boolean isBonusCell(int row, int col) {
      return row >= 0 && row < this.rows && col >= 0 && col < this.cols && this.cellValues[row][col] == 15;
   }

   private boolean isEmptyCell(int row, int col) {
      return row >= 0 && row < this.rows && col >= 0 && col < this.cols && this.cellValues[row][col] == 0;
   }

   /**
    * Ignores off-board cells so the stripe loops can run along whole diagonals.
    */
   private void markBonusCell(int row, int col) {
      if(row >= 0 && row < this.rows && col >= 0 && col < this.cols) {
         this.cellValues[row][col] = 15;
      }

   }

   /**
    * Visits only cells whose row and column share parity, matching where pieces are placed, and
    * returns at the first settled piece.
    */
   private boolean hasMovablePiece() {
      for(int col = 0; col < this.cols; ++col) {
         for(int row = col & 1; row < this.rows; row += 2) {
            GameScreen piece = this.cellPieces[row][col];
            if(piece != null && piece.isSettled()) {
               return true;
            }
         }
      }

      return false;
   }

   private void selectPlayer(int index) {
      // Index -1 with five players gives 4. Only the scroll target changes; update moves the view
      // there 2 units per call, and a scaledX of 50 gives target -38, clamped to 0.
      this.currentIndex = (index + this.playerCount) % this.playerCount;
      int targetX = players[this.currentIndex].getScaledX() - 88;
      int targetY = players[this.currentIndex].getScaledY() - 103;
      this.posX = minOf(maxOf(targetX, 0), this.offsetX);
      this.posY = minOf(maxOf(targetY, 0), this.offsetY);
   }

   // keeps the view inside the board
   private void setView(int x, int y) {
      // With offsetX 94, x = 200 gives 94 and x = -5 gives 0.
      this.viewX = minOf(maxOf(x, 0), this.offsetX);
      this.viewY = minOf(maxOf(y, 0), this.offsetY);
   }

   public final void update() {
      // ended shows the exit menu once and clears itself; resumePending likewise shows the about
      // menu once before play resumes.
      if(!this.ended) {
         if(this.resumePending) {
            Actor.instance.setActiveScreen(MenuScreen.createAboutMenu(this));
            this.resumePending = false;
         } else {
            // In debug mode a matching cheat code empties the timer.
            if(Actor.debugMode && Actor.matchesCheatShort(1907)) {
               this.timeLeft = 0;
            }

            this.timeLeft -= Actor.instance.health;
            // Moves 2 units per call along the longer axis and an integer share along the shorter;
            // distances 40 and 10 give 2 and 2*10/40 = 0, so the short axis catches up late.
            // Within 2 units the view snaps to the target.
            if(this.posX != this.viewX || this.posY != this.viewY) {
               int distanceX = absValue(this.posX - this.viewX);
               int distanceY = absValue(this.posY - this.viewY);
               int nextX;
               int nextY;
               if(distanceX > distanceY) {
                  if(distanceX > 2) {
                     nextX = this.viewX + (this.posX > this.viewX?2:-2);
                     nextY = this.viewY + (this.posY > this.viewY?2 * distanceY / distanceX:-2 * distanceY / distanceX);
                  } else {
                     nextX = this.posX;
                     nextY = this.posY;
                  }
               } else if(distanceY > 2) {
                  nextY = this.viewY + (this.posY > this.viewY?2:-2);
                  nextX = this.viewX + (this.posX > this.viewX?2 * distanceX / distanceY:-2 * distanceX / distanceY);
               } else {
                  nextX = this.posX;
                  nextY = this.posY;
               }

               this.setView(nextX, nextY);
            }

            // Advances every player's cursor, inactive ones included.
            for(int index = 0; index < this.playerCount; ++index) {
               players[index].stepCursor();
            }

            if(0 == 1 && players[this.currentIndex].isReady() && this.timeLeft > 0) {
               players[this.currentIndex].clearSelection();
               ++this.bonusCount;
               this.saveGame();
               Actor.instance.display = null;
               Actor.instance.setActiveScreen(new GameBoard(0, 1));
            } else {
               if(0 == 0) {
                  if(0 == 0) {
                     if(0 == 0) {
                        if(0 == 0) {
                           if(0 != 0) {
                              Actor.instance.setActiveScreen(MenuScreen.createQuitMenu(this));
                           }
                        } else {
                           Actor.instance.setActiveScreen(MenuScreen.createQuitMenu(this));
                        }
                     } else {
                        Actor.instance.setActiveScreen(MenuScreen.createQuitMenu(this));
                     }
                  } else {
                     Actor.instance.setActiveScreen(MenuScreen.createQuitMenu(this));
                  }
               } else {
                  Actor.instance.setActiveScreen(MenuScreen.createQuitMenu(this));
               }

               // Time out clamps to 0 and shows one unlock message for streak 0 or 4; once
               // warningShown is set, later calls with time still out reach the level menu, as
               // does any other streak.
               if(this.timeLeft < 0) {
                  this.timeLeft = 0;
                  if(this.streak == 0 && !this.warningShown) {
                     GameBoard.unlockCell(2);
                     Actor.instance.setActiveScreen(MenuScreen.createQuitMenu(this));
                     this.warningShown = true;
                  } else if(this.streak == 4 && !this.warningShown) {
                     GameBoard.unlockCell(1);
                     Actor.instance.setActiveScreen(MenuScreen.createQuitMenu(this));
                     this.warningShown = true;
                  } else {
                     Actor.instance.setActiveScreen(MenuScreen.createLevelMenu(this));
                  }
               }

               // Opens the info menu on every call while streak exceeds 4.
               if(this.streak > 4) {
                  Actor.instance.setActiveScreen(MenuScreen.createInfoMenu(this));
               }

               // Incrementing stage past 30 makes this unlock fire once; bonusCount moving on to 4
               // does the same below.
               if(stage == 30) {
                  ++stage;
                  GameBoard.unlockCell(0);
                  Actor.instance.setActiveScreen(MenuScreen.createQuitMenu(this));
               }

               if(this.bonusCount == 3) {
                  GameBoard.unlockCell(3);
                  Actor.instance.setActiveScreen(MenuScreen.createQuitMenu(this));
                  ++this.bonusCount;
               }

               if(this.cooldown > 0) {
                  --this.cooldown;
               }

               // Same parity scan as hasMovablePiece; spawnDelay counts down once per piece
               // visited, so it drops by the piece count each call.
               for(int col = 0; col < this.cols; ++col) {
                  for(int row = col & 1; row < this.rows; row += 2) {
                     GameScreen piece = this.cellPieces[row][col];
                     if(piece != null) {
                        int value = this.cellValues[row][col];
                        if(this.spawnDelay > 0) {
                           --this.spawnDelay;
                        }

                        // A piece is processed when settled, on a randomIndex(3000) hit, when
                        // spawnDelay has run out while a move is pending, or while bonusTimer is
                        // positive for pieces past a third of the rows and columns.
                        if(piece.isSettled() || randomIndex(3000) == 0 || this.spawnDelay == 0 && this.pendingMove || bonusTimer > 0 && col > this.cols / 3 && row > this.rows / 3) {
                           --bonusTimer;
                           // Only the first processed piece while pendingMove is set receives the
                           // current player, followed by a save.
                           if(this.pendingMove) {
                              this.pendingMove = false;
                              players[this.currentIndex].setPosition(this.cellPieces[row][col].count, this.cellPieces[row][col].level);
                              this.selectPlayer(this.currentIndex);
                              this.saveGame();
                           }

                           // Expiry writes -13 to the covered cells, which isEmptyCell still
                           // treats as taken, and resets their flags.
                           if(piece.isExpired(this.startTime)) {
                              if(value >= -7 && value <= -5) {
                                 this.cellValues[row + 1][col - 1] = -13;
                                 this.cellFlags[row + 1][col - 1] = 0;
                              } else if(value >= -4 && value < -1) {
                                 this.cellValues[row - 1][col - 1] = -13;
                                 this.cellFlags[row - 1][col - 1] = 0;
                              } else if(value == -1) {
                                 // Counts cells still coded -1, this anchor included since its
                                 // code is left as is; with at most one, streak becomes 5, which
                                 // the check above turns into the info menu on later calls.
                                 int remaining = 0;

                                 for(int scanCol = 0; scanCol < this.cols; ++scanCol) {
                                    for(int scanRow = scanCol & 1; scanRow < this.rows; scanRow += 2) {
                                       if(this.cellValues[scanRow][scanCol] == -1) {
                                          ++remaining;
                                       }
                                    }
                                 }

                                 this.cellValues[row - 1][col - 1] = -13;
                                 this.cellValues[row + 1][col - 1] = -13;
                                 this.cellValues[row][col - 2] = -13;
                                 this.cellFlags[row - 1][col - 1] = 0;
                                 this.cellFlags[row + 1][col - 1] = 0;
                                 this.cellFlags[row][col - 2] = 0;
                                 if(remaining <= 1) {
                                    this.streak = 5;
                                    Actor.instance.setActiveScreen(MenuScreen.createHelpMenu(this));
                                 }
                              }

                              this.cellFlags[row][col] = 0;
                              if(this.pendingMove) {
                                 this.pendingMove = false;
                                 players[this.currentIndex].setPosition(this.cellPieces[row][col].count, this.cellPieces[row][col].level);
                                 this.selectPlayer(this.currentIndex);
                              }

                              // Nulls only the anchor's piece; its code stays in cellValues, and
                              // moveCount then feeds the streak below.
                              this.cellPieces[row][col] = null;
                              ++this.moveCount;
                              // Every three expiries raise streak by one: 12 expiries give 4, and
                              // above 4 the info menu opens. The 5 set by the last kind-4 piece
                              // is kept.
                              this.streak = Math.max(this.streak, this.moveCount / 3);
                              // Saves after each expiry so the stored board tracks every removal.
                              this.saveGame();
                           }
                        }
                     }
                  }
               }
            }
         }
      } else {
         Actor.instance.setActiveScreen(MenuScreen.createExitMenu(this));
         this.ended = false;
      }

   }
}
