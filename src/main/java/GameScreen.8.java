import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameScreen extends GameCanvas implements Runnable, CommandListener {

    public int[] monsterSpawnTable = new int[25];
    public int[] levelData = new int[41];
    public boolean[] flags = new boolean[31];
    protected static byte[][] frameTable = null;
	public int[] ammoCounts;
	public int coins2 = 0;
	public int phase;
    public int[] hitCounts;
    public int[] bulletSlot;
    public int activeIndex;
    public int bombSlot = 0;
    public int delay = 0;
    public SpriteState player = null;
    public SpriteState[] enemies = null;

    public boolean fireHeld = false;
    public int tempValue;

    public boolean bossActive = false,
            bossSpawned = false;
    
    public byte[] flags2 = new byte[4];
    public int levelNumber2;
    
	public short command;
	public short frameLength;
	public short param;
	public short category;
	public short endFrame;

    public int[][] ringPositions = {{88, -10}, {88, -10}, {88, -10}, {88, -10}, {88, -10}};

    protected RecordStore recordStore;

    public int[] highScores = new int[5];
    public static int maxLevel = 14;

	private void advanceActor()
	{
		// Phases 0-3 and phases 4 and up use different loop points, category handling and diagonal
		// tables, so each half reads its own frame data and returns before the other half runs.
		if (phase < 4) {
			// Loop the animation while the actor is still jumping
			if (enemies[activeIndex].jumping) {
				if (phase == 1) {
					// While jumping, stage is forced back to a loop start once it passes the
					// limit, so the actor repeats a segment and never reaches endFrame until
					// jumping clears.
					if (bossActive && enemies[activeIndex].stage > 9) {
						enemies[activeIndex].stage = 2;
						enemies[activeIndex].angle = 0;
					} else if (bossSpawned && enemies[activeIndex].stage > 12) {
						enemies[activeIndex].stage = 3;
						enemies[activeIndex].angle = 0;
					}
				} else if (phase == 2) {
					if (enemies[activeIndex].energy == 16) {
						if (enemies[activeIndex].stage > 6) {
							enemies[activeIndex].stage = 2;
							enemies[activeIndex].angle = 0;
						}
					} else if (enemies[activeIndex].energy == 19) {
						if (enemies[activeIndex].stage > 11) {
							enemies[activeIndex].stage = 2;
							enemies[activeIndex].angle = 0;
						}
					} else if (enemies[activeIndex].stage > 3) {
				        enemies[activeIndex].stage = 2;
				        enemies[activeIndex].angle = 0;
					  }
				}
			}
			// Get frame data
			command = (short)frameTable[enemies[activeIndex].hitPoints][enemies[activeIndex].stage * 3 + 2];
			frameLength = (short)frameTable[enemies[activeIndex].hitPoints][enemies[activeIndex].stage * 3 + 3];
			param = (short)frameTable[enemies[activeIndex].hitPoints][enemies[activeIndex].stage * 3 + 4];
			category = (short)frameTable[enemies[activeIndex].hitPoints][3];
			endFrame = (short)frameTable[enemies[activeIndex].hitPoints][2];

			// angle counts ticks within the current frame; when it reaches frameLength the frame's
			// action fires once and the stage advances. angle is set to -1 so the increment below
			// leaves it at 0 for the new stage.
			if (enemies[activeIndex].angle == frameLength) {			
				// Go to next frame
				if (param != 0)
					performAction(category, (short)param);
				// The last stage is endFrame itself, so an actor whose row has endFrame 5 plays
				// stages 0..5 and is deactivated after stage 5 finishes, without moving on that
				// tick.
				if (enemies[activeIndex].stage == endFrame)
				{
					enemies[activeIndex].active = false;
					return;
				}
				enemies[activeIndex].stage++;
				enemies[activeIndex].angle = -1;
		
			}
			enemies[activeIndex].angle++;

			switch (category) {
			case 1:
				if (command == 26) {
					enemies[activeIndex].y += 5;
					return;
				}
				break;
			case 0:
				if (command == 27) {
					enemies[activeIndex].paused = true;
				} else enemies[activeIndex].paused = false;
				break;
			case 4:
				if (command == 38 && enemies[activeIndex].angle != 0) {
					enemies[activeIndex].paused = true;
				} else enemies[activeIndex].paused = false;
				break;
			case 12: // Spacing bombs
				if (command == 30) {
					enemies[activeIndex].tick = 1;
				} else if (command == 31) {
					enemies[activeIndex].tick = 2;
				} else if (command == 32) {
					enemies[activeIndex].tick = 3;
				}
				break;
			case 23:
			case 51:
				if (command == 11) {
					enemies[activeIndex].tick = 0;
				} else if (command == 33) {
					enemies[activeIndex].tick = 1;
				} else {
					enemies[activeIndex].tick = 2;
				}
				break;
			case 24:
				switch (command) {
				case 10:
					enemies[activeIndex].tick = 2;
					break;
				case 11:
					enemies[activeIndex].tick = 0;
					break;
				case 12:
					enemies[activeIndex].tick = 4;
					break;
				case 13:
					enemies[activeIndex].tick = 7;
					break;
				case 14:
					enemies[activeIndex].tick = 1;
					break;
				case 15:
					enemies[activeIndex].tick = 5;
					break;
				case 16:
					enemies[activeIndex].tick = 3;
					break;
				// Command 9 gives tick 6 and reaches default with nothing more to do.
				case 9:
					enemies[activeIndex].tick = 6;
				default:
					break;
				}
				break;
			default:
				break;
			}

			// Cancel the downward drift for the moving commands
			if ((bossActive || bossSpawned || fireHeld) && (command <= 8
					|| command == 27))
				enemies[activeIndex].y--;

			// Move by the frame's command
			switch(command) {
			case 0:
				enemies[activeIndex].x += enemies[activeIndex].count;
				enemies[activeIndex].y++;
				return;
			case 1:
				enemies[activeIndex].x -= enemies[activeIndex].count;
				enemies[activeIndex].y++;
				return;
			case 2:
				enemies[activeIndex].y += enemies[activeIndex].count;
				enemies[activeIndex].y++;
				return;
			case 3:
				enemies[activeIndex].y -= enemies[activeIndex].count;
				enemies[activeIndex].y++;
				return;
			case 4:
				enemies[activeIndex].x += enemies[activeIndex].count-1;
				enemies[activeIndex].y += enemies[activeIndex].count-1;
				enemies[activeIndex].y++;
				return;
			case 5:
				enemies[activeIndex].x -= enemies[activeIndex].count-1;
				enemies[activeIndex].y += enemies[activeIndex].count-1;
				enemies[activeIndex].y++;
				return;
			case 6:
				enemies[activeIndex].x += enemies[activeIndex].count-1;
				enemies[activeIndex].y -= enemies[activeIndex].count-1;
				enemies[activeIndex].y++;
				return;
			case 7:
				enemies[activeIndex].x -= enemies[activeIndex].count-1;
				enemies[activeIndex].y -= enemies[activeIndex].count-1;
				enemies[activeIndex].y++;
				return;
			case 10:
				enemies[activeIndex].x -= enemies[activeIndex].count;
				return;
			case 11:
				enemies[activeIndex].y += enemies[activeIndex].count;
				return;
			case 12:
				enemies[activeIndex].y -= enemies[activeIndex].count;

				return;
			case 8:
			case 34:
				enemies[activeIndex].y++;
				return;
			case 9:
				enemies[activeIndex].x += enemies[activeIndex].count;
				return;
			case 35:
				enemies[activeIndex].y--;
				return;
			case 18:
			case 20:
			case 22:
			case 24:
				enemies[activeIndex].x -= enemies[activeIndex].count-1;
				enemies[activeIndex].y -= enemies[activeIndex].count-3;
				return;
			case 19:
			case 21:
			case 23:
			case 25:
				enemies[activeIndex].x -= enemies[activeIndex].count-3;
				enemies[activeIndex].y -= enemies[activeIndex].count-1;
				return;
			case 13:
			case 14:
			case 15:
			case 16:
				enemies[activeIndex].x += enemies[activeIndex].count-1;
				enemies[activeIndex].y += enemies[activeIndex].count-1;
				
				return;
			case 30:
			case 31:
			case 32:
				enemies[activeIndex].y += enemies[activeIndex].count;
				enemies[activeIndex].y++;
				return;
			case 17:
				if (category == 4) {
					enemies[activeIndex].frame += 4;
					enemies[activeIndex].frame = enemies[activeIndex].frame % 16;
				}
				return;
			case 38: // Rotate frame
				enemies[activeIndex].frame += 4;
				enemies[activeIndex].frame = enemies[activeIndex].frame % 16;
				return;
			case 27:
				if (category == 1) {
					enemies[activeIndex].frame++;
					enemies[activeIndex].frame = enemies[activeIndex].frame % 16;
				}
				enemies[activeIndex].y++;

				return;
			case 33:
				return;
			}
			return;
		}

		// Loop the animation while the actor is still jumping
		if (enemies[activeIndex].jumping) {
			if (phase == 4) {
				if (bossActive && enemies[activeIndex].stage > 7) {
					enemies[activeIndex].stage = 2;
					enemies[activeIndex].angle = 0;
				} else if (bossSpawned && enemies[activeIndex].stage > 44) {
					enemies[activeIndex].stage = 5;
					enemies[activeIndex].angle = 0;
				}
			} else if (phase == 5) {
				if (bossActive) {
					if (enemies[activeIndex].stage > 26) {
						enemies[activeIndex].stage = 2;
						enemies[activeIndex].angle = 0;
					}
				} else if (bossSpawned && enemies[activeIndex].stage > 12) {
					enemies[activeIndex].stage = 2;
					enemies[activeIndex].angle = 0;
				}
			} else if (phase == 6) {
				if (bossActive && enemies[activeIndex].stage > 70) {
					enemies[activeIndex].stage = 2;
					enemies[activeIndex].angle = 0;
				} else if (bossSpawned) {
					// This reset to 3 is followed by the stage > 5 test, which does not fire for
					// 3, so energy 55 loops over 3..6 while other actors loop over 2..5.
					if (enemies[activeIndex].energy == 55 && enemies[activeIndex].stage > 6) {
						enemies[activeIndex].stage = 3;
						enemies[activeIndex].angle = 0;
					}
					if (enemies[activeIndex].stage > 5) {
						enemies[activeIndex].stage = 2;
						enemies[activeIndex].angle = 0;
					}
				}
			}
		}

		// Get frame data
		command = (short)frameTable[enemies[activeIndex].hitPoints][enemies[activeIndex].stage * 3 + 2];
		frameLength = (short)frameTable[enemies[activeIndex].hitPoints][enemies[activeIndex].stage * 3 + 3];
		param = (short)frameTable[enemies[activeIndex].hitPoints][enemies[activeIndex].stage * 3 + 4];
		category = (short)frameTable[enemies[activeIndex].hitPoints][3];
		endFrame = (short)frameTable[enemies[activeIndex].hitPoints][2];

		// tick ramps toward 5 or 0 on odd angles only, so it moves at most one step every two
		// ticks and stays clamped to 0..5.
		if (command == 34 && enemies[activeIndex].angle % 2 == 1) {
			enemies[activeIndex].tick++;
			if (enemies[activeIndex].tick > 5) {
				enemies[activeIndex].tick = 5;
			}
		}
		if (command == 35 && enemies[activeIndex].angle % 2 == 1) {
			enemies[activeIndex].tick--;
			if (enemies[activeIndex].tick < 0) {
				enemies[activeIndex].tick = 0;
			}
		}

		// Go to next frame
		if (enemies[activeIndex].angle == frameLength) {
			if (param != 0)
				performAction(category, (short)param);
			if (enemies[activeIndex].stage == endFrame)
			{
				enemies[activeIndex].active = false;
				return;
			}
			enemies[activeIndex].stage++;
			enemies[activeIndex].angle = -1;
		}
		enemies[activeIndex].angle++;

		// Attack patterns by category
		switch (category) {
		case 55:
			// tick runs only while 1..12; speed acts as a timer that flips tick up at 6 and 8,
			// down at 19 and 21, and ends the pattern by setting tick to 0 at 23.
			if (enemies[activeIndex].tick > 0 && enemies[activeIndex].tick < 13) {
				if (enemies[activeIndex].speed == 6 || enemies[activeIndex].speed == 8) {
					enemies[activeIndex].tick++;
				} else if (enemies[activeIndex].speed == 19 || enemies[activeIndex].speed == 21) {
					enemies[activeIndex].tick--;
				} else if (enemies[activeIndex].speed == 23) {
					enemies[activeIndex].tick = 0;
				}
				enemies[activeIndex].speed++;
			}
			break;
		case 41:
		case 42:
			if (enemies[activeIndex].speed > 0 && enemies[activeIndex].attacking) {
				enemies[activeIndex].speed++;
				if (enemies[activeIndex].speed > 15) {
					enemies[activeIndex].speed = 0;
				}
				// delay*5 % 8 + 2 keeps the direction in 2..9; for delay 3 it gives 15 % 8 + 2 =
				// 9.
				tempValue = delay * 5 % 8 + 2;
				spawnSpreadShot(tempValue);
			}
			// fall through
		case 38:
			if (enemies[activeIndex].speed > 0) {
				if (category == 38 || (category != 38 && !enemies[activeIndex].attacking)) {
					if (enemies[activeIndex].speed > 10) {
						enemies[activeIndex].speed = 0;
					} else {
						// speed doubles as the spread direction: it climbs while paused and falls
						// otherwise, and the pattern ends when it exceeds 10 or drops to 0.
						spawnSpreadShot(enemies[activeIndex].speed);
						if (enemies[activeIndex].paused) {
							enemies[activeIndex].speed++;
						} else enemies[activeIndex].speed--;
					}
				}
			}
			break;
		case 44:
			if (enemies[activeIndex].tick == 0) {
				if (isPlayerNearMonster()) {
					enemies[activeIndex].tick = 1;
					enemies[activeIndex].speed = 0;
				} else {
					enemies[activeIndex].direction = 5;
				}
			}
			// tick 1 is a dive of 3 pixels per tick lasting about 15 ticks; direction is set to 7
			// after the end check, so the reset to 5 only shows on the next tick.
			if (enemies[activeIndex].tick == 1) {
				if (enemies[activeIndex].speed >= 14) {
					enemies[activeIndex].tick = 0;
					enemies[activeIndex].direction = 5;
				}
				enemies[activeIndex].y += 3;
				enemies[activeIndex].direction = 7;
				enemies[activeIndex].speed++;
			} else if (enemies[activeIndex].tick == 2) {
				if (enemies[activeIndex].speed >= 16) {
					enemies[activeIndex].tick = 0;
				}
				enemies[activeIndex].speed++;
				// The index runs from 11 down to 3 and then back up: speed 1 gives 10, speed 8
				// gives 3, speed 9 gives 1, speed 16 gives 8.
				spawnSpreadShot(enemies[activeIndex].speed < 9 ? 11 - enemies[activeIndex].speed : enemies[activeIndex].speed - 8);
			}
			break;
		case 59:
			if (enemies[activeIndex].speed > 0) {
				if (enemies[activeIndex].speed > 17) {
					enemies[activeIndex].speed = 0;
				} else {
					// (speed-1) % 8 + 1 keeps the direction in 1..8, so speed 9 wraps back to 1.
					spawnRadialShot((enemies[activeIndex].speed-1) % 8 + 1);
					if (enemies[activeIndex].paused) {
						enemies[activeIndex].speed++;
					} else enemies[activeIndex].speed--;
				}
			}
			// fall through
		case 37: // Spacing direction
			if (command == 30) {
				enemies[activeIndex].tick = 1;
			} else if (command == 31) {
				enemies[activeIndex].tick = 2;
			} else if (command == 8) {
				enemies[activeIndex].tick = 0;
			}
			break;
		case 45:
			if (enemies[activeIndex].tick == 0 && command == 2) {
				enemies[activeIndex].tick = 1;
			}
			if (enemies[activeIndex].tick > 0) {
					enemies[activeIndex].tick++;
			}
			// About ten ticks after command 2 starts the count, the actor runs action 29 and is
			// removed; the movement below still runs this tick.
			if (enemies[activeIndex].tick > 10) {
				performAction(category, (short)29);
				enemies[activeIndex].active = false;
			}
			break;
		case 46:
			if (enemies[activeIndex].speed > 0) {
				if (enemies[activeIndex].speed > 9) {
					enemies[activeIndex].speed = 0;
				} else {
					enemies[activeIndex].tick = 2;
					spawnRadialShot(enemies[activeIndex].speed);
					if (enemies[activeIndex].paused) {
						enemies[activeIndex].speed++;
					} else enemies[activeIndex].speed--;
				}
			} else if (command == 27) {
				enemies[activeIndex].tick = 1;
			} else {
				enemies[activeIndex].tick = 0;
			}
			break;
		case 47:
		case 48:
			enemies[activeIndex].y++;
			break;
		case 49:
			// Remember the trail positions
			ringPositions[enemies[activeIndex].limit][0] = enemies[activeIndex].x;
			ringPositions[enemies[activeIndex].limit][1] = enemies[activeIndex].y;
			enemies[activeIndex].limit = (enemies[activeIndex].limit+1) % 5;
			if (enemies[activeIndex].speed > 0) {
				if (!enemies[activeIndex].attacking) {
					if (enemies[activeIndex].paused) {
						// Directions stay in 1..12: paused speed 1 gives (9 % 12)+1 = 10, unpaused
						// speed 1 gives (15 % 12)+1 = 4.
						spawnOrbitShot(((enemies[activeIndex].speed + 8)%12)+1);
					} else spawnOrbitShot(((16 - enemies[activeIndex].speed)%12)+1);
					if (enemies[activeIndex].speed >= 5) {
						enemies[activeIndex].speed = 0;
					} else enemies[activeIndex].speed++;
				} else {
					if (enemies[activeIndex].paused) {
						spawnOrbitShot(((enemies[activeIndex].speed - 1)%12)+1);
					} else spawnOrbitShot(((13 - enemies[activeIndex].speed)%12)+1);
					if (enemies[activeIndex].speed >= 13) {
						enemies[activeIndex].speed = 0;
					} else enemies[activeIndex].speed++;
				}
			}
		break;
		case 57:
		case 58:
			// These patterns act only on every third tick of delay.
			if (delay%3 == 0) {
				if (enemies[activeIndex].speed > 0) {
					if (enemies[activeIndex].attacking) {
						if (enemies[activeIndex].speed >= 10) {
							// Setting -1 lets the increment below leave speed at 0, which stops
							// the pattern on the next check.
							enemies[activeIndex].speed = -1;
						}
						// delay*5 % 7 + 1 stays in 1..7; delay 4 gives 20 % 7 + 1 = 7.
						tempValue = delay*5%7+1;
						spawnBulletPattern(tempValue);
						enemies[activeIndex].speed++;
					} else {
						if (enemies[activeIndex].speed > 10) {
							enemies[activeIndex].speed = 0;
						} else {
							spawnSpreadShot(enemies[activeIndex].speed);
							if (enemies[activeIndex].paused) {
								enemies[activeIndex].speed++;
							} else enemies[activeIndex].speed--;
						}
					}
				}
			}
			break;
		}

		// Cancel the downward drift for the moving commands
		if ((bossActive || bossSpawned || fireHeld) && (command <= 8
				|| command == 27))
			enemies[activeIndex].y--;

		// Move by the frame's command
		switch(command) {
		case 0:
			enemies[activeIndex].x += enemies[activeIndex].count;
			enemies[activeIndex].y++;
			return;
		case 1:
			enemies[activeIndex].x -= enemies[activeIndex].count;
			enemies[activeIndex].y++;
			return;
		case 2:
			enemies[activeIndex].y += enemies[activeIndex].count;
			enemies[activeIndex].y++;
			return;
		case 3:
			enemies[activeIndex].y -= enemies[activeIndex].count;
			enemies[activeIndex].y++;
			return;
		case 4:
			enemies[activeIndex].x += enemies[activeIndex].count-1;
			enemies[activeIndex].y += enemies[activeIndex].count-1;
			enemies[activeIndex].y++;
			return;
		case 5:
			enemies[activeIndex].x -= enemies[activeIndex].count-1;
			enemies[activeIndex].y += enemies[activeIndex].count-1;
			enemies[activeIndex].y++;
			return;
		case 6:
			enemies[activeIndex].x += enemies[activeIndex].count-1;
			enemies[activeIndex].y -= enemies[activeIndex].count-1;
			enemies[activeIndex].y++;
			return;
		case 7:
			enemies[activeIndex].x -= enemies[activeIndex].count-1;
			enemies[activeIndex].y -= enemies[activeIndex].count-1;
			enemies[activeIndex].y++;
			return;
		case 10:
			enemies[activeIndex].x -= enemies[activeIndex].count;
			return;
		case 11:
			enemies[activeIndex].y += enemies[activeIndex].count;
			return;
		case 12:
			enemies[activeIndex].y -= enemies[activeIndex].count;
			return;
		case 8:
		case 34:
			enemies[activeIndex].y++;
			return;
		case 9:
			enemies[activeIndex].x += enemies[activeIndex].count;
			return;
		case 35:
			enemies[activeIndex].y--;
			return;
		case 18:
			enemies[activeIndex].x += enemies[activeIndex].count-3;
			enemies[activeIndex].y += enemies[activeIndex].count-1;
			return;
		case 19:
			enemies[activeIndex].x += enemies[activeIndex].count-1;
			enemies[activeIndex].y += enemies[activeIndex].count-3;
			return;
		case 20:
			enemies[activeIndex].x -= enemies[activeIndex].count-3;
			enemies[activeIndex].y += enemies[activeIndex].count-1;
			return;
		case 21:
			enemies[activeIndex].x -= enemies[activeIndex].count-1;
			enemies[activeIndex].y += enemies[activeIndex].count-3;
			return;
		case 22:
			enemies[activeIndex].x += enemies[activeIndex].count-3;
			enemies[activeIndex].y -= enemies[activeIndex].count-1;
			return;
		case 23:
			enemies[activeIndex].x += enemies[activeIndex].count-1;
			enemies[activeIndex].y -= enemies[activeIndex].count-3;
			return;
		case 24:
			enemies[activeIndex].x -= enemies[activeIndex].count-3;
			enemies[activeIndex].y -= enemies[activeIndex].count-1;
			return;
		case 25:
			enemies[activeIndex].x -= enemies[activeIndex].count-1;
			enemies[activeIndex].y -= enemies[activeIndex].count-3;

			return;
		case 13:
			enemies[activeIndex].x += enemies[activeIndex].count-1;
			enemies[activeIndex].y += enemies[activeIndex].count-1;

			return;
		case 14:
			enemies[activeIndex].x -= enemies[activeIndex].count-1;
			enemies[activeIndex].y += enemies[activeIndex].count-1;

			return;
		case 15:
			enemies[activeIndex].x += enemies[activeIndex].count-1;
			enemies[activeIndex].y -= enemies[activeIndex].count-1;

			return;
		case 16:
			enemies[activeIndex].x -= enemies[activeIndex].count-1;
			enemies[activeIndex].y -= enemies[activeIndex].count-1;

			return;
		case 30:
		case 31:
		case 32:
			enemies[activeIndex].y += enemies[activeIndex].count;
			enemies[activeIndex].y++;
			return;
		case 17:
			if (category == 4) {
				enemies[activeIndex].frame += 4;
				enemies[activeIndex].frame = enemies[activeIndex].frame % 16;
			}

			return;
		case 38: // Rotate frame
			enemies[activeIndex].frame += 4;
			enemies[activeIndex].frame = enemies[activeIndex].frame % 16;
			return;
		case 27:
			if (category == 1) {
				enemies[activeIndex].frame++;
				enemies[activeIndex].frame = enemies[activeIndex].frame % 16;
			}
			enemies[activeIndex].y++;

			return;
		case 33:
			return;
		}
	}

	/**
	 * levelNumber picks the work: below 2 loads settings and high scores, 2..11 loads the save
	 * slot in record levelNumber+1, and 12 loads the max level from record 13. A store that is new
	 * or has fewer than 13 records is filled with defaults instead, and nothing is read on that
	 * call.
	 */
	protected void loadGame(int levelNumber) {
        System.gc();
        int idx;
        try {
            recordStore = RecordStore.openRecordStore("dragon1", true);
		    byte[] byteBuffer = new byte[40];
		    byte[] byteBuffer2 = new byte[20];
            byte[] buffer = new byte[1];
            // Record ids
            // 1 : Settings flags
            // 2 : High scores
            // 3-12 : Save slots
            // 13 : Max level
            if (recordStore.getNumRecords() < 13) {
                flags2[0] = 1;
                flags2[1] = 1;
                flags2[2] = 0;
                flags2[3] = 1;
                // Temporary fill
                for (idx = byteBuffer.length - 1; idx >= 0; idx--) {
                	byteBuffer[idx] = 0;
                }
                recordStore.addRecord(flags2, 0, flags2.length);
                // The high-score record is 20 zero bytes, five 4-byte ints read back at offsets 0,
                // 4, ... 16.
                recordStore.addRecord(byteBuffer2, 0, byteBuffer2.length);
                for (idx = 0; idx < 10; idx++) {
                    recordStore.addRecord(byteBuffer, 0, byteBuffer.length);
                }
                // Default save slot data
                writeInt(byteBuffer, 0, 0);
                writeInt(byteBuffer, 4, 0);
                writeInt(byteBuffer, 8, 0);
                writeInt(byteBuffer, 12, 0);
                writeInt(byteBuffer, 16, 0);
                writeInt(byteBuffer, 20, 0);
                writeInt(byteBuffer, 24, 0);
                writeInt(byteBuffer, 28, 0);
                writeInt(byteBuffer, 32, 0);
                // Slots are forty bytes, ten ints; the last one is read back into player.phase, so
                // a fresh slot starts with phase 19.
                writeInt(byteBuffer, 36, 19);
                // Save Game Data
                recordStore.setRecord(3, byteBuffer, 0, byteBuffer.length);
                recordStore.setRecord(4, byteBuffer, 0, byteBuffer.length);
                recordStore.setRecord(5, byteBuffer, 0, byteBuffer.length);
                recordStore.setRecord(6, byteBuffer, 0, byteBuffer.length);
                recordStore.setRecord(7, byteBuffer, 0, byteBuffer.length);
                recordStore.setRecord(8, byteBuffer, 0, byteBuffer.length);
                recordStore.setRecord(9, byteBuffer, 0, byteBuffer.length);
                recordStore.setRecord(10, byteBuffer, 0, byteBuffer.length);
                recordStore.setRecord(11, byteBuffer, 0, byteBuffer.length);
                recordStore.setRecord(12, byteBuffer, 0, byteBuffer.length);
                // Only the low byte is stored, so maxLevel must fit in a byte to read back
                // unchanged.
                buffer[0] = (byte) maxLevel;
                recordStore.addRecord(buffer, 0, buffer.length);
            } else if (levelNumber < 2) {
                flags2 = recordStore.getRecord(1);
                byte[] highScoreBuffer = recordStore.getRecord(2);
                for (idx = 0; idx < 5; idx++) {
                    highScores[idx] = readInt(highScoreBuffer, 4 * idx);
                }
            } else if (levelNumber < 12) {
                byte[] saveData = recordStore.getRecord(levelNumber + 1);
                player.hitPoints = readInt(saveData, 0);
                player.bonus = readInt(saveData, 4);
                ammoCounts[0] = readInt(saveData, 8);
                ammoCounts[1] = readInt(saveData, 12);
                ammoCounts[2] = readInt(saveData, 16);
                ammoCounts[3] = readInt(saveData, 20);
                ammoCounts[4] = readInt(saveData, 24);
                coins2 = readInt(saveData, 28);
                bombSlot = readInt(saveData, 32);
        		player.phase = readInt(saveData, 36);
                // bonus is read from the slot and then cleared, so a loaded game always starts
                // with bonus 0.
                player.bonus = 0;
            } else if (levelNumber == 12) {
                byte[] saveBuffer = recordStore.getRecord(levelNumber + 1);
                maxLevel = saveBuffer[0];
            }
            // Any RecordStoreException skips this close, which leaves the store open and the
            // fields partly loaded.
            recordStore.closeRecordStore();
        } catch (RecordStoreException err) {
        }
	}
}
