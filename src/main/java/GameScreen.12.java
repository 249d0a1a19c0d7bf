import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public class GameScreen extends GameCanvas implements Runnable, CommandListener
{
	/**
	 * These are starting indices into sprites for each image group. Each unit type reads its
	 * images at fixed offsets from one of these bases.
	 */
	static int IMG_EFFECT_BASE = 63;
	static int IMG_C2_BASE = 105;
	static int IMG_BOSS_BASE = 121;
	static int IMG_C3_BASE = 153;
	static int IMG_BOSS2_BASE = 182;
	static int IMG_BOSS3_BASE = 194;

	public boolean unitFlags[] = new boolean[25];
	Image image;
	public int status = 0;
	public int currentScene;
	public int index = 0;
	public int[] values;
	public int j;
	public boolean stateFlag = false;
	public Unit sup = null;
	public Unit[] unitEnemy = null;
	public int ringIndex;
	public boolean bossActive = false;
	public boolean bossSpawned = false;
	public int boss3MovementController;
	/**
	 * Five ring slots, all starting at (88, -10). Type 49 reads them modulo 5.
	 */
	public int[][] ringPositions = { { 88, -10 }, { 88, -10 }, { 88, -10 }, { 88, -10 }, { 88, -10 } };
	/**
	 * The array holds imageCount + extraImageCount entries. Every IMG_*_BASE offset used in
	 * drawing must fall inside it.
	 */
	protected Image[] sprites = new Image[imageCount + extraImageCount];
	private Image cachedImage = null;

	// Draws the first 24 units: the lower layer first, then the upper layer.
	private void drawUnits(Graphics g)
	{
		// Scenes 0 to 3 use this switch over types 0 to 25. Later scenes skip it and use the two
		// loops below, which handle types 21 to 59. Each branch returns before the other runs.
		if (currentScene < 4)
		{
			try
			{
				// Only slots 0 to 23 are drawn, although unitFlags has 25 entries. Every slot must
				// hold a non-null Unit, because each one is dereferenced before its active flag is
				// checked.
				for (j = 0; j < 24; j++)
					if (unitEnemy[j].active && !isUpperLayerUnit(unitEnemy[j].nType))
					{
						switch (unitEnemy[j].nType)
						{
						case 0:
							if (!unitEnemy[j].destroyed)
							{
								g.drawImage(unitEnemy[j].nFly ? sprites[IMG_C2_BASE + 1] : sprites[IMG_C2_BASE + 2], unitEnemy[j].xred_ - 8, unitEnemy[j].yred_ - 8, 0);
							}
							else
							{
								drawFrameAt(g, 0, 0);
								// Types 0, 4, 45, 49, 50 and 34 draw their explosion with
								// drawFrameAt instead of drawAnimation. Each destroyed unit still
								// increments nCount once per frame.
								unitEnemy[j].nCount++;
							}
							break;
						case 1:
							if (!unitEnemy[j].destroyed)
							{
								// nFrame / 4 % 2 switches images every four frames. nFrame 0 to 3
								// gives +3, 4 to 7 gives +4, and the pattern repeats.
								g.drawImage(sprites[IMG_C2_BASE + 3 + unitEnemy[j].nFrame / 4 % 2], unitEnemy[j].xred_ - 12, unitEnemy[j].yred_ - 12, 0);
							}
							else
							{
								drawAnimation(g, 0, 0);
								unitEnemy[j].nCount++;
							}
							break;
						case 2:
						case 7:
							if (!unitEnemy[j].destroyed)
							{
								g.drawImage(sprites[IMG_C2_BASE + 5 + unitEnemy[j].nFrame / 4 % 2], unitEnemy[j].xred_ - 12, unitEnemy[j].yred_ - 12, 0);
							}
							else
							{
								drawAnimation(g, 0, 0);
								unitEnemy[j].nCount++;
							}
							break;
						case 5:
							if (!unitEnemy[j].destroyed)
							{
								g.drawImage(sprites[IMG_C2_BASE + 11 + unitEnemy[j].nFrame / 4 % 2], unitEnemy[j].xred_ - 24 - 8, unitEnemy[j].yred_ - 24, 0);
							}
							else
							{
								drawAnimation(g, 0, 0);
								if (unitEnemy[j].nCount == 0)
								{
									// The nCount == 0 guard queues these hit points only on the
									// first frame of the explosion. After that, nCount only counts
									// frames.
									addHitPoint(-11, 5, 2, 1);
									addHitPoint(11, 1, 3, 2);
									addHitPoint(0, -11, 7, 1);
									addHitPoint(-6, 4, 8, 2);
									addHitPoint(3, 4, 11, 1);
								}
								unitEnemy[j].nCount++;
								// Clearing bossActive here runs on every frame of the explosion,
								// not only the first. Types 15, 34 and 41 do the same.
								bossActive = false;
							}
							break;
						case 10:
							if (!unitEnemy[j].destroyed)
							{
								g.drawImage(sprites[IMG_BOSS_BASE + 1], unitEnemy[j].xred_ - 8, unitEnemy[j].yred_ - 24, 0);
							}
							else
							{
								drawAnimation(g, 0, 0);
								if (unitEnemy[j].nCount == 0)
								{
									addHitPoint(0, -8, 1, 1);
									addHitPoint(0, 8, 3, 1);
									addHitPoint(0, 1, 8, 1);
								}
								unitEnemy[j].nCount++;
							}
							break;
						case 11:
							if (!unitEnemy[j].destroyed)
							{
								g.drawImage(sprites[IMG_BOSS_BASE + 2], unitEnemy[j].xred_ - 16, unitEnemy[j].yred_ - 48, 0);
								g.drawImage(sprites[IMG_BOSS_BASE + 30], unitEnemy[j].xred_ - 8, unitEnemy[j].yred_ - 8 + 17, 0);
							}
							else
							{
								drawAnimation(g, 0, 0);
								if (unitEnemy[j].nCount == 0)
								{
									addHitPoint(0, 12, 1, 2);
									addHitPoint(0, -13, 2, 2);
									addHitPoint(1, 4, 7, 1);
									addHitPoint(-1, -2, 9, 1);
								}
								unitEnemy[j].nCount++;
							}
							break;
						case 12:
							if (!unitEnemy[j].destroyed)
							{
								g.drawImage(sprites[IMG_BOSS_BASE + 3], unitEnemy[j].xred_ - 16, unitEnemy[j].yred_ - 48, 0);
								if (unitEnemy[j].nMode == 0)
								{
									// nMode selects which attached parts are still drawn. Mode 0
									// draws two upper parts, mode 1 replaces the lower one, and
									// mode 2 draws only one at the top row. Any other mode draws
									// just the body.
									g.drawImage(sprites[IMG_BOSS_BASE + 14], unitEnemy[j].xred_ - 8, unitEnemy[j].yred_ - 8 - 29, 0);
									g.drawImage(sprites[IMG_BOSS_BASE + 14], unitEnemy[j].xred_ - 8, unitEnemy[j].yred_ - 8 - 16, 0);
								}
								else if (unitEnemy[j].nMode == 1)
								{
									g.drawImage(sprites[IMG_BOSS_BASE + 14], unitEnemy[j].xred_ - 8, unitEnemy[j].yred_ - 8 - 29, 0);
									g.drawImage(sprites[IMG_BOSS_BASE + 13], unitEnemy[j].xred_ - 12, unitEnemy[j].yred_ - 12 - 16, 0);
								}
								else if (unitEnemy[j].nMode == 2)
								{
									g.drawImage(sprites[IMG_BOSS_BASE + 13], unitEnemy[j].xred_ - 12, unitEnemy[j].yred_ - 12 - 29, 0);
								}
							}
							else
							{
								// This explosion is drawn with a second argument of 10 instead of
								// 0. Type 37/59 below does the same.
								drawAnimation(g, 0, 10);
								if (unitEnemy[j].nCount == 0)
								{
									addHitPoint(3, 8, 1, 1);
									addHitPoint(-3, -6, 2, 1);
									addHitPoint(0, 22, 5, 2);
									addHitPoint(0, -23, 5, 2);
									addHitPoint(2, -9, 8, 1);
									addHitPoint(-4, 0, 10, 2);
									addHitPoint(1, 3, 12, 1);
								}
								unitEnemy[j].nCount++;
							}
							break;
						case 15:
							if (!unitEnemy[j].destroyed)
							{
								g.drawImage(sprites[IMG_BOSS_BASE + 15], unitEnemy[j].xred_ - 16, unitEnemy[j].yred_ - 76, 0);
							}
							else
							{
								drawAnimation(g, 0, 0);
								if (unitEnemy[j].nCount == 0)
								{
									addHitPoint(3, 38, 1, 2);
									addHitPoint(-3, -36, 1, 2);
									addHitPoint(1, 2, 3, 1);
									addHitPoint(0, 12, 5, 2);
									addHitPoint(0, -13, 5, 2);
									addHitPoint(2, -5, 8, 1);
									addHitPoint(-4, 4, 10, 1);
									addHitPoint(-1, -31, 14, 2);
									addHitPoint(2, 30, 15, 2);
									addHitPoint(-2, -14, 17, 1);
									addHitPoint(1, 17, 18, 1);
								}
								unitEnemy[j].nCount++;
								bossActive = false;
							}
							break;
						case 16:
							if (!unitEnemy[j].destroyed)
							{
								// setDirection runs before drawing. The direction toward sup has
								// to be current when nMoveAxis picks the overlay frame. The same
								// applies to types 21, 22, 30 and 31 below.
								setDirection(sup.xred_ - unitEnemy[j].xred_, sup.yred_ - unitEnemy[j].yred_);
								drawEnemyOverlay(g, IMG_BOSS_BASE + 17, unitEnemy[j].nMoveAxis, unitEnemy[j].xred_ - 12, unitEnemy[j].yred_ - 12);
							}
							else
							{
								drawAnimation(g, 0, 0);
								unitEnemy[j].nCount++;
							}
							break;
						case 17:
							if (!unitEnemy[j].destroyed)
							{
								// Scene 2 uses image 30 with a -8 y offset. All other scenes use
								// image 31 with a -10 y offset.
								g.drawImage(sprites[currentScene == 2 ? IMG_BOSS_BASE + 30 : IMG_BOSS_BASE + 31], unitEnemy[j].xred_ - 8, currentScene == 2 ? unitEnemy[j].yred_ - 8 : unitEnemy[j].yred_ - 10, 0);
							}
							else
							{
								drawAnimation(g, 0, 0);
								unitEnemy[j].nCount++;
							}
							break;
						case 18:
							if (!unitEnemy[j].destroyed)
							{
								g.drawImage(sprites[IMG_BOSS_BASE + 16], unitEnemy[j].xred_ - 24, unitEnemy[j].yred_ - 26 - 48, 0);
							}
							else
							{
								drawAnimation(g, 0, 0);
								if (unitEnemy[j].nCount == 0)
								{
									addHitPoint(8, 58, 1, 1);
									addHitPoint(-3, -16, 1, 2);
									addHitPoint(7, 112, 3, 2);
									addHitPoint(-1, 70, 4, 1);
									addHitPoint(0, 51, 5, 2);
									addHitPoint(9, -1, 5, 2);
									addHitPoint(2, 80, 8, 1);
									addHitPoint(-2, 41, 9, 2);
									addHitPoint(2, 63, 9, 2);
									addHitPoint(-4, 100, 10, 1);
									addHitPoint(0, 30, 12, 2);
									addHitPoint(-9, 70, 14, 1);
								}
								// Types 18, 6, 35 and 42 clear bossSpawned instead of bossActive.
								// Their explosions release a different flag.
								bossSpawned = false;
								unitEnemy[j].nCount++;
							}
							break;
						case 19:
							if (!unitEnemy[j].destroyed)
							{
								drawEnemyPart(g, 141, 12, unitEnemy[j].nSize, unitEnemy[j].xred_, unitEnemy[j].yred_);
							}
							else
							{
								drawAnimation(g, 0, 0);
								unitEnemy[j].nCount++;
							}
							break;
						}
						// The bonus marker runs for 8 frames. nActive goes 0 to 7, and nActive / 2
						// picks effect images 13 to 16, two frames each. When nActive reaches 8,
						// the marker, mController and nActive are all reset together.
						if (unitEnemy[j].nBonusCounter)
						{
							g.drawImage(sprites[IMG_EFFECT_BASE + 13 + unitEnemy[j].nActive / 2], unitEnemy[j].xred_ + unitEnemy[j].w - 8, unitEnemy[j].yred_ + unitEnemy[j].h - 12, 0);
							unitEnemy[j].nActive++;
							if (unitEnemy[j].nActive > 7)
							{
								unitEnemy[j].nBonusCounter = false;
								unitEnemy[j].mController = 0;
								unitEnemy[j].nActive = 0;
							}
						}
					}
				for (j = 0; j < 24; j++)
					if (unitEnemy[j].active && isUpperLayerUnit(unitEnemy[j].nType))
					{
						switch (unitEnemy[j].nType)
						{
						case 3:
						case 8:
							if (!unitEnemy[j].destroyed)
							{
								// The four ranges alternate images 7 and 8 every four frames. For
								// nFrame values of 12 or more, image 8 is kept.
								if (unitEnemy[j].nFrame < 4)
								{
									g.drawImage(sprites[IMG_C2_BASE + 7], unitEnemy[j].xred_ - 16, unitEnemy[j].yred_ - 12, 0);
								}
								else if (unitEnemy[j].nFrame < 8)
								{
									g.drawImage(sprites[IMG_C2_BASE + 8], unitEnemy[j].xred_ - 16, unitEnemy[j].yred_ - 12, 0);
								}
								else if (unitEnemy[j].nFrame < 12)
								{
									g.drawImage(sprites[IMG_C2_BASE + 7], unitEnemy[j].xred_ - 16, unitEnemy[j].yred_ - 12, 0);
								}
								else
								{
									g.drawImage(sprites[IMG_C2_BASE + 8], unitEnemy[j].xred_ - 16, unitEnemy[j].yred_ - 12, 0);
								}
							}
							else
							{
								drawAnimation(g, 0, 0);
								unitEnemy[j].nCount++;
							}
							break;
						case 4:
							if (!unitEnemy[j].destroyed)
							{
								// The sprite changes once nFrame reaches 7.
								if (unitEnemy[j].nFrame < 7)
									g.drawImage(sprites[IMG_C2_BASE + 9], unitEnemy[j].xred_ - 12, unitEnemy[j].yred_ - 8, 0);
								else
									g.drawImage(sprites[IMG_C2_BASE + 10], unitEnemy[j].xred_ - 12, unitEnemy[j].yred_ - 8, 0);
								// When nFly is set, two effect sprites are drawn 10 px either side
								// of centre and 5 px below it. They switch image every two frames.
								if (unitEnemy[j].nFly)
									if (unitEnemy[j].nFrame % 4 < 2)
									{
										g.drawImage(sprites[IMG_EFFECT_BASE + 22], unitEnemy[j].xred_ + 10 - 8, unitEnemy[j].yred_ + 5 - 8, 0);
										g.drawImage(sprites[IMG_EFFECT_BASE + 22], unitEnemy[j].xred_ - 10 - 8, unitEnemy[j].yred_ + 5 - 8, 0);
									}
									else
									{
										g.drawImage(sprites[IMG_EFFECT_BASE + 23], unitEnemy[j].xred_ + 10 - 8, unitEnemy[j].yred_ + 5 - 8, 0);
										g.drawImage(sprites[IMG_EFFECT_BASE + 23], unitEnemy[j].xred_ - 10 - 8, unitEnemy[j].yred_ + 5 - 8, 0);
									}
							}
							else
							{
								unitEnemy[j].nCount++;
								drawFrameAt(g, 0, 0);
							}
							break;
						case 6:
							if (!unitEnemy[j].destroyed)
							{
								// This unit's frame counter advances during drawing, not in update
								// logic, and wraps at 16. Removing this line would stop its
								// animation.
								unitEnemy[j].nFrame = (unitEnemy[j].nFrame + 1) % 16;

								// Three copies are stacked upward at 8 px steps, at y - 32, y - 40
								// and y - 48.
								for (int i = 0; i < 3; i++)
									g.drawImage(sprites[IMG_C2_BASE + 14], unitEnemy[j].xred_ - 15, unitEnemy[j].yred_ - 24 - 8 * (i + 1), 0);

								g.drawImage(sprites[IMG_C2_BASE + 13], unitEnemy[j].xred_ - 48, unitEnemy[j].yred_ - 24, 0);
							}
							else
							{
								drawAnimation(g, 0, 0);
								if (unitEnemy[j].nCount == 0)
								{
									addHitPoint(-11, 3, 1, 1);
									addHitPoint(11, -1, 2, 2);
									addHitPoint(0, 7, 7, 1);
									addHitPoint(-6, -4, 8, 2);
									addHitPoint(3, -4, 11, 1);
								}
								unitEnemy[j].nCount++;
								bossSpawned = false;
							}
							break;
						case 13:
						case 14:
						case 25:
							if (!unitEnemy[j].destroyed)
							{
								g.drawImage(sprites[IMG_BOSS_BASE + 4], unitEnemy[j].xred_ - 16, unitEnemy[j].yred_ - 12, 0);
							}
							else
							{
								drawAnimation(g, 0, 0);
								unitEnemy[j].nCount++;
							}
							break;
						}
						if (unitEnemy[j].nBonusCounter)
						{
							// For type 46 the marker image is hidden unless nMode is 0, but
							// nActive still advances. The marker therefore expires on the same
							// 8-frame schedule either way.
							if (unitEnemy[j].nType == 46 && unitEnemy[j].nMode != 0)
							{
							}
							else
								g.drawImage(sprites[IMG_EFFECT_BASE + 13 + unitEnemy[j].nActive / 2], unitEnemy[j].xred_ + unitEnemy[j].w - 8, unitEnemy[j].yred_ + unitEnemy[j].h - 12, 0);
							unitEnemy[j].nActive++;
							if (unitEnemy[j].nActive > 7)
							{
								unitEnemy[j].nBonusCounter = false;
								unitEnemy[j].mController = 0;
								unitEnemy[j].nActive = 0;
							}
						}
					}
				return;
			}
			catch (NullPointerException ex)
			{
				// j is a field, so it still holds the index of the slot that failed. The same
				// element is dereferenced again here to log its type.
				System.out.println("unitEnemy[j].nType-----> " + unitEnemy[j].nType);
				ex.printStackTrace();
				return;
			}
		}
		// Scenes 4 and up draw lower-layer units first, so the upper-layer loop below paints over
		// them. The same order is used in the block above.
		for (j = 0; j < 24; j++)
			if (unitEnemy[j].active && !isUpperLayerUnit(unitEnemy[j].nType))
			{
				// Types 21/30 and 22/31 draw a base image plus a rotated part. They are tested
				// before the switch because each pair shares one drawing path.
				if (unitEnemy[j].nType == 21 || unitEnemy[j].nType == 30)
				{
					if (!unitEnemy[j].destroyed)
					{
						setDirection(sup.xred_ - unitEnemy[j].xred_, sup.yred_ - unitEnemy[j].yred_);
						g.drawImage(sprites[IMG_C3_BASE + 2], unitEnemy[j].xred_ - 12, unitEnemy[j].yred_ - 12, 0);
						drawRotatedPart(g, IMG_C3_BASE + 13, unitEnemy[j].nMoveAxis, unitEnemy[j].xred_ - 12, unitEnemy[j].yred_ - 12);
					}
					else
					{
						drawAnimation(g, 0, 0);
						unitEnemy[j].nCount++;
					}
				}
				else if (unitEnemy[j].nType == 22 || unitEnemy[j].nType == 31)
				{
					if (!unitEnemy[j].destroyed)
					{
						setDirection(sup.xred_ - unitEnemy[j].xred_, sup.yred_ - unitEnemy[j].yred_);
						g.drawImage(sprites[IMG_C3_BASE + 3], unitEnemy[j].xred_ - 16, unitEnemy[j].yred_ - 16, 0);
						drawRotatedPart(g, IMG_C3_BASE + 15, unitEnemy[j].nMoveAxis, unitEnemy[j].xred_ - 16, unitEnemy[j].yred_ - 16);
					}
					else
					{
						drawAnimation(g, 0, 0);
						unitEnemy[j].nCount++;
					}
				}
				else
					switch (unitEnemy[j].nType)
					{
					case 34:
						if (!unitEnemy[j].destroyed)
						{
							g.drawImage(sprites[IMG_C3_BASE + 7], unitEnemy[j].xred_ - 24, unitEnemy[j].yred_ - 28, 0);
						}
						else
						{
							drawFrameAt(g, 0, 0);
							if (unitEnemy[j].nCount == 0)
							{
								addHitPoint(14, 18, 1, 1);
								addHitPoint(-23, -16, 1, 2);
								addHitPoint(7, -22, 3, 2);
								addHitPoint(-1, 20, 4, 1);
								addHitPoint(20, 0, 5, 2);
								addHitPoint(9, -13, 5, 2);
								addHitPoint(-22, 18, 8, 1);
								addHitPoint(-2, -23, 9, 2);
								addHitPoint(2, 5, 9, 2);
								addHitPoint(-4, 11, 10, 1);
								addHitPoint(0, 20, 12, 2);
								addHitPoint(-7, -14, 14, 1);
							}
							unitEnemy[j].nCount++;
							bossActive = false;
						}
						break;
					case 36:
						if (!unitEnemy[j].destroyed)
						{
							g.drawImage(sprites[IMG_BOSS2_BASE + 1], unitEnemy[j].xred_ - 20, unitEnemy[j].yred_ - 16, 0);
						}
						else
						{
							drawAnimation(g, 0, 0);
							if (unitEnemy[j].nCount == 0)
							{
								addHitPoint(-10, -3, 1, 1);
								addHitPoint(4, 5, 4, 2);
								addHitPoint(-8, 2, 5, 2);
							}
							unitEnemy[j].nCount++;
						}
						break;
					case 37:
					case 59:
						if (!unitEnemy[j].destroyed)
						{
							g.drawImage(sprites[IMG_BOSS2_BASE + 2], unitEnemy[j].xred_ - 20, unitEnemy[j].yred_ - 24, 0);
						}
						else
						{
							drawAnimation(g, 0, 10);
							if (unitEnemy[j].nCount == 0)
							{
								addHitPoint(-3, 10, 1, 1);
								addHitPoint(4, 3, 3, 2);
								addHitPoint(-2, -2, 5, 2);
							}
							unitEnemy[j].nCount++;
						}
						break;
					case 38:
						if (!unitEnemy[j].destroyed)
						{
							// The index jumps by 7, not 1. Frames alternate between IMG_BOSS2_BASE
							// + 3 and + 10 every four frames.
							g.drawImage(sprites[IMG_BOSS2_BASE + 3 + unitEnemy[j].nFrame / 4 % 2 * 7], unitEnemy[j].xred_ - 16, unitEnemy[j].yred_ - 20, 0);
						}
						else
						{
							drawAnimation(g, 0, 0);
							if (unitEnemy[j].nCount == 0)
							{
								addHitPoint(3, 6, 1, 1);
								addHitPoint(-4, 4, 2, 2);
								addHitPoint(-3, -4, 4, 2);
							}
							unitEnemy[j].nCount++;
						}
						break;
					case 39:
						if (!unitEnemy[j].destroyed)
						{
							g.drawImage(sprites[IMG_BOSS2_BASE + 4], unitEnemy[j].xred_ - 16, unitEnemy[j].yred_ - 20, 0);
						}
						else
						{
							drawAnimation(g, 0, 0);
							if (unitEnemy[j].nCount == 0)
							{
								addHitPoint(-3, 8, 1, 1);
								addHitPoint(4, -5, 2, 2);
								addHitPoint(-3, -3, 4, 2);
								addHitPoint(3, 5, 6, 2);
							}
							unitEnemy[j].nCount++;
						}
						break;
					case 41:
						if (!unitEnemy[j].destroyed)
						{
							// This one alternates every two frames, between base + 6 and + 7.
							g.drawImage(sprites[IMG_BOSS2_BASE + 6 + unitEnemy[j].nFrame / 2 % 2], unitEnemy[j].xred_ - 48, unitEnemy[j].yred_ - 36, 0);
						}
						else
						{
							drawAnimation(g, 0, 0);
							if (unitEnemy[j].nCount == 0)
							{
								addHitPoint(14, -18, 1, 1);
								addHitPoint(-23, 16, 2, 2);
								addHitPoint(2, -22, 4, 2);
								addHitPoint(-1, 20, 5, 1);
								addHitPoint(15, 0, 5, 2);
								addHitPoint(9, -12, 5, 2);
								addHitPoint(-22, 18, 8, 1);
								addHitPoint(-20, -14, 9, 2);
								addHitPoint(2, 15, 9, 2);
								addHitPoint(-3, 8, 10, 1);
								addHitPoint(0, 14, 12, 2);
								addHitPoint(-1, -11, 14, 1);
							}
							unitEnemy[j].nCount++;
							bossActive = false;
						}
						break;
					}
				if (unitEnemy[j].nBonusCounter)
				{
					g.drawImage(sprites[IMG_EFFECT_BASE + 13 + unitEnemy[j].nActive / 2], unitEnemy[j].xred_ + unitEnemy[j].w - 8, unitEnemy[j].yred_ + unitEnemy[j].h - 12, 0);
					unitEnemy[j].nActive++;
					if (unitEnemy[j].nActive > 7)
					{
						unitEnemy[j].nBonusCounter = false;
						unitEnemy[j].mController = 0;
						unitEnemy[j].nActive = 0;
					}
				}
			}
		for (j = 0; j < 24; j++)
			if (unitEnemy[j].active && isUpperLayerUnit(unitEnemy[j].nType))
			{
				switch (unitEnemy[j].nType)
				{
				case 29:
					if (!unitEnemy[j].destroyed)
					{
						g.drawImage(sprites[IMG_C3_BASE + 1], unitEnemy[j].xred_ - 24, unitEnemy[j].yred_ - 24, 0);
						g.drawImage(sprites[IMG_C3_BASE + 11 + unitEnemy[j].nFrame / 4 % 2], unitEnemy[j].xred_ - 16, unitEnemy[j].yred_ - 20, 0);
					}
					else
					{
						drawAnimation(g, 0, 0);
						if (unitEnemy[j].nCount == 0)
						{
							addHitPoint(1, 13, 1, 1);
							addHitPoint(-23, -8, 1, 2);
							addHitPoint(17, -8, 3, 2);
							addHitPoint(0, -8, 3, 1);
						}
						unitEnemy[j].nCount++;
					}
					break;
				case 32:
				case 52:
				case 53:
					if (!unitEnemy[j].destroyed)
					{
						// This alternates on every frame, between C3 base + 4 and + 5.
						g.drawImage(sprites[IMG_C3_BASE + 4 + unitEnemy[j].nFrame % 2], unitEnemy[j].xred_ - 16, unitEnemy[j].yred_ - 16, 0);
					}
					else
					{
						drawAnimation(g, 0, 0);
						unitEnemy[j].nCount++;
					}
					break;
				case 33:
				case 54:
					if (!unitEnemy[j].destroyed)
					{
						drawTiledImage(g, IMG_C3_BASE + 6, unitEnemy[j].xred_ - 16, unitEnemy[j].yred_ - 20, 16);
					}
					else
					{
						drawAnimation(g, 0, 0);
						unitEnemy[j].nCount++;
					}
					break;
				case 35:
					if (!unitEnemy[j].destroyed)
					{
						// nMode 0 and 1 share the tiled image. Modes 2 and 3 pick C3 base + 9 and
						// + 10. Any mode of 4 or more stays on + 10.
						if (unitEnemy[j].nMode < 2)
							drawTiledImage(g, IMG_C3_BASE + 8, unitEnemy[j].xred_ - 48, unitEnemy[j].yred_ - 24, 48);
						else if (unitEnemy[j].nMode < 4)
							g.drawImage(sprites[IMG_C3_BASE + 7 + unitEnemy[j].nMode], unitEnemy[j].xred_ - 48, unitEnemy[j].yred_ - 24, 0);
						else
							g.drawImage(sprites[IMG_C3_BASE + 10], unitEnemy[j].xred_ - 48, unitEnemy[j].yred_ - 24, 0);
					}
					else
					{
						drawAnimation(g, 0, 0);
						if (unitEnemy[j].nCount == 0)
						{
							addHitPoint(30, 10, 1, 1);
							addHitPoint(-30, -8, 1, 2);
							addHitPoint(3, -21, 3, 2);
							addHitPoint(-21, 8, 4, 1);
							addHitPoint(0, 12, 5, 2);
							addHitPoint(5, -15, 5, 2);
							addHitPoint(4, -4, 8, 1);
							addHitPoint(-4, 4, 9, 2);
							addHitPoint(26, 8, 9, 2);
							addHitPoint(-24, 7, 10, 1);
							addHitPoint(1, 7, 12, 2);
						}
						unitEnemy[j].nCount++;
						bossSpawned = false;
					}
					break;
				case 40:
					if (!unitEnemy[j].destroyed)
					{
						// From nMode 3 on, image 11 replaces image 5 at the same position.
						if (unitEnemy[j].nMode < 3)
							g.drawImage(sprites[IMG_BOSS2_BASE + 5], unitEnemy[j].xred_ - 8, unitEnemy[j].yred_ - 16, 0);
						else
							g.drawImage(sprites[IMG_BOSS2_BASE + 11], unitEnemy[j].xred_ - 8, unitEnemy[j].yred_ - 16, 0);
					}
					else
					{
						drawAnimation(g, 0, 0);
						if (unitEnemy[j].nCount == 0)
						{
							addHitPoint(2, 4, 1, 1);
							addHitPoint(-1, -3, 3, 1);
						}
						unitEnemy[j].nCount++;
					}
					break;
				case 42:
					// nFrame advances here and wraps at 16. The image below therefore alternates
					// every four draws, and the second image is shifted by 18, -2.
					unitEnemy[j].nFrame = (unitEnemy[j].nFrame + 1) % 16;
					System.out.println("Boss Explosion: " + unitFlags[j]);
					if (!unitEnemy[j].destroyed)
					{
						if (unitEnemy[j].nFrame / 4 % 2 == 0)
							g.drawImage(sprites[IMG_BOSS2_BASE + 8], unitEnemy[j].xred_ - 64, unitEnemy[j].yred_ - 40, 0);
						else
							g.drawImage(sprites[IMG_BOSS2_BASE + 9], unitEnemy[j].xred_ - 64 + 18, unitEnemy[j].yred_ - 40 - 2, 0);
					}
					else
					{
						drawAnimation(g, 0, 0);
						if (unitEnemy[j].nCount == 0)
						{
							addHitPoint(5, 13, 1, 1);
							addHitPoint(-43, -6, 1, 2);
							addHitPoint(40, 5, 3, 2);
							addHitPoint(25, -20, 4, 1);
							addHitPoint(1, -4, 5, 2);
							addHitPoint(-5, 10, 5, 2);
							addHitPoint(-38, 4, 8, 1);
							addHitPoint(40, 3, 9, 2);
							addHitPoint(2, 5, 9, 2);
							addHitPoint(-4, 11, 10, 1);
							addHitPoint(0, -30, 12, 2);
							addHitPoint(-7, -14, 14, 1);
						}
						unitEnemy[j].nCount++;
						bossSpawned = false;
					}
					break;
				case 43:
					if (!unitEnemy[j].destroyed)
						drawTiledImage(g, IMG_BOSS3_BASE + 1, unitEnemy[j].xred_ - 32, unitEnemy[j].yred_ - 20, 32);
					else
					{
						drawAnimation(g, 0, 0);
						if (unitEnemy[j].nCount == 0)
						{
							addHitPoint(17, -3, 3, 2);
							addHitPoint(-21, 6, 4, 2);
						}
						unitEnemy[j].nCount++;
					}
					break;
				case 44:
					if (!unitEnemy[j].destroyed)
					{
						// Modes 0 to 2 each use a different drawing path. Any other mode draws
						// nothing while the unit is alive.
						switch (unitEnemy[j].nMode)
						{
						case 0:
							g.drawImage(sprites[IMG_BOSS3_BASE + 2], unitEnemy[j].xred_ - 24, unitEnemy[j].yred_ - 24, 0);
							break;
						case 1:
							drawHeadPart(g, unitEnemy[j].rad);
							break;
						case 2:
							drawPart(g, unitEnemy[j].rad);
							break;
						}
					}
					else
					{
						drawAnimation(g, 0, 0);
						if (unitEnemy[j].nCount == 0)
						{
							addHitPoint(4, 1, 1, 1);
							addHitPoint(-5, -6, 1, 2);
							addHitPoint(10, -12, 3, 1);
							addHitPoint(-9, 8, 4, 2);
						}
						unitEnemy[j].nCount++;
					}
					break;
				case 45:
					if (!unitEnemy[j].destroyed)
					{
						// Drawn only on even nModes, so the unit blinks as nMode advances.
						if (unitEnemy[j].nMode % 2 == 0)
							g.drawImage(sprites[IMG_BOSS3_BASE + 4], unitEnemy[j].xred_ - 8, unitEnemy[j].yred_ - 8, 0);
					}
					else
					{
						drawFrameAt(g, 0, 0);
						unitEnemy[j].nCount++;
					}
					break;
				case 46:
					if (!unitEnemy[j].destroyed)
					{
						g.drawImage(sprites[IMG_BOSS3_BASE + 5], unitEnemy[j].xred_ - 16, unitEnemy[j].yred_ - 16, 0);
						// The extra overlay is shown only in modes 1 and 2. It alternates every
						// four frames.
						switch (unitEnemy[j].nMode)
						{
						case 1:
						case 2:
							g.drawImage(sprites[IMG_BOSS3_BASE + 13 + unitEnemy[j].nFrame / 4 % 2], unitEnemy[j].xred_ - 24, unitEnemy[j].yred_ - 24, 0);
							break;
						}
					}
					else
					{
						drawAnimation(g, 0, 0);
						unitEnemy[j].nCount++;
					}
					break;
				case 47:
					if (!unitEnemy[j].destroyed)
					{
						// The attached part is drawn before the body, so the body image covers it.
						if (unitEnemy[j].nFly)
							drawChainEnemy(g);
						else
							drawEdgeEnemy(g);
						g.drawImage(sprites[IMG_BOSS3_BASE + 6], unitEnemy[j].xred_ - 16, unitEnemy[j].yred_ - 16, 0);
					}
					else
					{
						drawAnimation(g, 0, 0);
						unitEnemy[j].nCount++;
					}
					break;
				case 48:
					if (!unitEnemy[j].destroyed)
					{
						// The helper runs only when nFly is false. The block sprite is drawn in
						// both cases.
						if (!unitEnemy[j].nFly)
							drawLeftGroundEnemy(g);
						drawBlockSprite(g, IMG_BOSS3_BASE + 6, unitEnemy[j].xred_ - 16, unitEnemy[j].yred_ - 16);
					}
					else
					{
						drawAnimation(g, 0, 0);
						unitEnemy[j].nCount++;
					}
					break;
				case 49:
					if (!unitEnemy[j].destroyed)
					{
						// ringIndex stores this unit's nLazer. The two trailing rings are taken
						// from the next two slots of the 5-entry ringPositions buffer, wrapping
						// modulo 5. For example, nLazer 4 uses slots 0 and 1.
						ringIndex = unitEnemy[j].nLazer;
						drawTiledImage(g, IMG_BOSS3_BASE + 8, ringPositions[(ringIndex + 1) % 5][0] - 24, ringPositions[(ringIndex + 1) % 5][1] - 24, 24);
						drawTiledImage(g, IMG_BOSS3_BASE + 8, ringPositions[(ringIndex + 2) % 5][0] - 24, ringPositions[(ringIndex + 2) % 5][1] - 24, 24);
						drawTiledImage(g, IMG_BOSS3_BASE + 7, unitEnemy[j].xred_ - 24, unitEnemy[j].yred_ - 24, 24);
					}
					else
					{
						drawFrameAt(g, 0, 0);
						if (unitEnemy[j].nCount == 0)
						{
							addHitPoint(14, 18, 1, 1);
							addHitPoint(-15, -14, 1, 2);
							addHitPoint(7, -14, 3, 2);
							addHitPoint(-1, 5, 4, 1);
							addHitPoint(10, 0, 5, 2);
							addHitPoint(9, -12, 5, 2);
							addHitPoint(-12, 8, 8, 1);
							addHitPoint(-2, -16, 9, 2);
							addHitPoint(2, 5, 9, 2);
							addHitPoint(-4, 6, 10, 1);
							addHitPoint(0, 10, 12, 2);
							addHitPoint(-7, -10, 14, 1);
						}
						unitEnemy[j].nCount++;
					}
					break;
				case 50:
					if (!unitEnemy[j].destroyed)
					{
						// The left half is tiled to the left of xred_. The same image, mirrored
						// with TRANS_MIRROR, forms the right half, starting at xred_.
						drawTiledImage(g, IMG_BOSS3_BASE + 9, unitEnemy[j].xred_ - 88, unitEnemy[j].yred_ - 48, 88);
						g.drawRegion(sprites[IMG_BOSS3_BASE + 9], 0, 0, sprites[IMG_BOSS3_BASE + 9].getWidth(), sprites[IMG_BOSS3_BASE + 9].getHeight(), Sprite.TRANS_MIRROR, unitEnemy[j].xred_, unitEnemy[j].yred_ - 48, 0);
					}
					else
					{
						drawFrameAt(g, 0, 0);
						if (unitEnemy[j].nCount == 0)
						{
							addHitPoint(54, 18, 1, 1);
							addHitPoint(-23, -36, 1, 2);
							addHitPoint(17, -25, 3, 2);
							addHitPoint(-65, 10, 4, 1);
							addHitPoint(7, -42, 3, 2);
							addHitPoint(-34, 10, 4, 1);
							addHitPoint(50, 0, 5, 2);
							addHitPoint(59, -43, 5, 2);
							addHitPoint(-32, 18, 8, 1);
							addHitPoint(-22, -23, 9, 2);
							addHitPoint(23, 5, 9, 2);
							addHitPoint(-21, -23, 9, 2);
							addHitPoint(2, -32, 9, 2);
							addHitPoint(-14, 11, 10, 1);
							addHitPoint(40, 20, 12, 2);
							addHitPoint(-67, -34, 14, 1);
							addHitPoint(20, 20, 12, 2);
							addHitPoint(-7, -24, 14, 1);
						}
						unitEnemy[j].nCount++;
					}
					break;
				case 55:
					if (!unitEnemy[j].destroyed)
						drawSegmentedEnemy(g);
					else
					{
						// Hit points are added only when nCount is 0. This case resets nCount from
						// 12 to -6, so the same burst repeats every 18 frames: -6, -5 … 11, then
						// -6 again, passing 0 once per cycle. It keeps going until the unit at
						// boss3MovementController goes inactive.
						if (unitEnemy[j].nCount == 0)
						{
							addHitPoint(13, 0, 1, 2);
							addHitPoint(-5, 2, 2, 1);
							addHitPoint(0, -7, 4, 1);
							addHitPoint(0, 7, 6, 2);
							addHitPoint(5, -2, 8, 1);
							addHitPoint(-13, 0, 10, 2);
						}
						unitEnemy[j].nCount++;
						if (unitEnemy[j].nCount > 11)
							unitEnemy[j].nCount = -6;
						// This segment is only switched off once the controlling unit is gone.
						// Until then it keeps replaying its explosion.
						if (!unitEnemy[boss3MovementController].active)
							unitEnemy[j].active = false;
					}
					break;
				}
				if (unitEnemy[j].nBonusCounter)
				{
					if (unitEnemy[j].nType == 46 && unitEnemy[j].nMode != 0)
					{
					}
					else
						g.drawImage(sprites[IMG_EFFECT_BASE + 13 + unitEnemy[j].nActive / 2], unitEnemy[j].xred_ + unitEnemy[j].w - 8, unitEnemy[j].yred_ + unitEnemy[j].h - 12, 0);
					unitEnemy[j].nActive++;
					if (unitEnemy[j].nActive > 7)
					{
						unitEnemy[j].nBonusCounter = false;
						unitEnemy[j].mController = 0;
						unitEnemy[j].nActive = 0;
					}
				}
			}
	}
}
