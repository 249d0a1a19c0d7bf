import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas implements Runnable, CommandListener
{
  public Sprite     player     = null;  //自機

  public Sprite[]   enemies    = null;  //敵配列(n人)
  public Sprite[]   sprites2   = null;  //攻撃配列(40人)
  public int   bulletSlot[]; //空き攻撃配列番号

  public int     activeIndex;     //攻撃する敵の配列番号
  public int     index;           //テンポラリ数値
  public int     phase;           //フェーズ管理
  public int     cellsWanted;
  public int     bossPhase;       //comboOffsets の参照位置
  public final   short comboOffsets[] = {-27, 12, 35, -35, 19, 27, -12, -4, 4, -19};
  public boolean actionPending = false;
  public int[]   hitCounts;

  public int count; //生成した弾の数

  private void setFrame(int direction, int damageRate, int bodyRate, int frameSpeed){
    sprites2[bulletSlot[index]].direction = (short)(direction);
    sprites2[bulletSlot[index]].damage    = (short)(damageRate);
    sprites2[bulletSlot[index]].lives     = (short)(bodyRate);
    sprites2[bulletSlot[index]].count     = (short)(frameSpeed);
  }
  private void setCurrentFrame(int direction, int damageRate, int bodyRate, int frameSpeed){
    sprites2[bulletSlot[0]].direction = (short)(direction);
    sprites2[bulletSlot[0]].damage    = (short)(damageRate);
    sprites2[bulletSlot[0]].lives     = (short)(bodyRate);
    sprites2[bulletSlot[0]].count     = (short)(frameSpeed);
  }

/**
 * Spawns one enemy attack for enemies[activeIndex]: `attack` chooses where the bullets are placed
 * and how they are aimed, then `key` sets their stats. It scans the 40-slot sprites2 pool for a
 * free (inactive) entry and returns after handling the first free one. If all 40 are active,
 * nothing is spawned and no field is touched.
 */
private void performAction(int key, short attack) {
    // Phases above 3 use a separate attack table. Attack numbers such as 1, 2, 3, 5, 12, 14 and 17
    // exist in both branches but differ in detail: different offsets, and a `limit` that depends
    // on `key`.
    if(phase >3){
          // bulletSlot[0] serves as the loop counter. When the switch runs, it holds the index of
          // the first free slot, and setCurrentFrame writes to that slot.
          for(bulletSlot[0]=0;bulletSlot[0]<40;bulletSlot[0]++){
        //敵機の攻撃配列に対して
        if(!sprites2[bulletSlot[0]].active){//攻撃未登場時

            switch(attack){
              case 1:  //単発弾
                if(key==1){
                  sprites2[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 15);
                }else{
                  sprites2[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                }

                sprites2[bulletSlot[0]].cooldown    = (byte)(0);
                sprites2[bulletSlot[0]].score = (short)(1);
                count = 1;

                if(key==0){
                  enemies[activeIndex].paused=false;
                }
                break;
              case 2:  //先鋭角度の輪弾
                sprites2[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                sprites2[bulletSlot[0]].cooldown    = (byte)(-1);
                sprites2[bulletSlot[0]].score = (short)(4);

                count = 1;
                // Multi-bullet patterns look for more free slots after bulletSlot[0] and store
                // them in bulletSlot[1..]. bulletSlot must therefore have at least count+1
                // entries, because bulletSlot[count+1] is written even on the last pass.
                bulletSlot[count]=bulletSlot[0]+1;
                // Stops at index 40 or at two bullets, whichever comes first. If no later slot is
                // free, count stays 1 and only the first bullet is fired.
                while(bulletSlot[count]<40&&count<2){
                  if(!sprites2[bulletSlot[count]].active){
                    sprites2[bulletSlot[count]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                    sprites2[bulletSlot[count]].cooldown    = (byte)(1);
                    sprites2[bulletSlot[count]].score = (short)(4);
                    bulletSlot[count+1]=bulletSlot[count]+1;
                    count++;
                  }
                  // This advances the slot that becomes the next search start. After a hit it is
                  // the freshly copied slot+1, so that slot gets skipped too. Example: with slots
                  // 3 and 4 free, bullet 2 goes to 4, bulletSlot[2] becomes 5, then 6, and the
                  // loop exits because count reached 2.
                  bulletSlot[count]++;
                }
                break;

              case 3:  //偏向角度の輪弾
                sprites2[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                sprites2[bulletSlot[0]].cooldown    = (byte)(-1);
                sprites2[bulletSlot[0]].score = (short)(4);
                count = 1;
                bulletSlot[count]=bulletSlot[0]+1;
                // Three bullets with cooldown -1, 0 and 1. If fewer free slots are found, the
                // later cooldowns are simply absent.
                while(bulletSlot[count]<40&&count<3){
                  if(!sprites2[bulletSlot[count]].active){
                    sprites2[bulletSlot[count]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                    if(count==1){
                      sprites2[bulletSlot[count]].cooldown    = (byte)(0);
                      sprites2[bulletSlot[count]].score = (short)(4);

                    }else if(count==2){
                      sprites2[bulletSlot[count]].cooldown    = (byte)(1);
                      sprites2[bulletSlot[count]].score = (short)(4);
                    }
                    bulletSlot[count+1]=bulletSlot[count]+1;
                    count++;
                  }
                  bulletSlot[count]++;
                }
                break;

              case 5:  //自機二方向1列
                count = 0;
                if( key == 37 ) {sprites2[bulletSlot[count]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y - 15);}
                else {sprites2[bulletSlot[count]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y);}
                // setDirectionSixWay gets no slot argument. It depends on bulletSlot[count] with
                // count still 0 at this point, which is why count is set to 1 only afterwards.
                setDirectionSixWay( player.x - enemies[activeIndex].x, player.y - enemies[activeIndex].y - 5);
                count = 1;
                break;

              case 12:  //自機狙い当て込み
                if(key==39){
                  sprites2[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 10);
                  sprites2[bulletSlot[0]].limit         = (byte)(0);
                  // The aim vector is measured from the spawn point, so the same y offset (+10) is
                  // subtracted from the player delta. The other branches follow this pattern with
                  // 0, 19 and 5.
                  aimAtTarget( (player.x - enemies[activeIndex].x), (player.y - enemies[activeIndex].y - 10), bulletSlot[0]);
                }else if(key==36){
                  sprites2[bulletSlot[0]].placeAt(enemies[activeIndex].x + 5, enemies[activeIndex].y);
                  sprites2[bulletSlot[0]].limit         = (byte)(0);
                  aimAtTarget( (player.x - enemies[activeIndex].x - 5), (player.y - enemies[activeIndex].y), bulletSlot[0]);
                }else if(key==50){
                  sprites2[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 19);
                  sprites2[bulletSlot[0]].limit         = (byte)(3);
                  aimAtTarget( (player.x - enemies[activeIndex].x), (player.y - enemies[activeIndex].y - 19), bulletSlot[0]);
                }else{
                  sprites2[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y);
                  sprites2[bulletSlot[0]].limit         = (byte)(0);
                  aimAtTarget( (player.x - enemies[activeIndex].x), (player.y - enemies[activeIndex].y), bulletSlot[0]);
                }
                count = 1;
                break;

              case 14:  //自機狙い当て込み
                if(key==50){
                  sprites2[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 19);
                  sprites2[bulletSlot[0]].limit         = (byte)(9);
                  aimAtTarget( (player.x - enemies[activeIndex].x), (player.y - enemies[activeIndex].y - 19), bulletSlot[0]);
                }else{
                  sprites2[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                  sprites2[bulletSlot[0]].limit         = (byte)(0);
                  aimAtTarget( (player.x - enemies[activeIndex].x), (player.y - enemies[activeIndex].y - 5), bulletSlot[0]);
                }
                count = 1;
                break;

              case 17:  //横位置をずらした弾
                // comboOffsets is cycled through indices 0..9 and wraps after 9. count is not set
                // here, so whatever value the previous call left is still in effect. This matters
                // for key cases that loop over count.
                sprites2[bulletSlot[0]].placeAt(enemies[activeIndex].x + comboOffsets[bossPhase], enemies[activeIndex].y + 10);
                sprites2[bulletSlot[0]].cooldown    = (byte)(0);
                sprites2[bulletSlot[0]].score = (short)(1);
                bossPhase ++;
                if( bossPhase > 9 ) { bossPhase = 0; }
                break;

              case 20:  //自機左狙い当て込み
                // x offset -8+4 gives -4. The aim delta uses the opposite sign (+4, +17), so it is
                // measured from the spawn point.
                sprites2[bulletSlot[0]].placeAt(enemies[activeIndex].x - 8+4, enemies[activeIndex].y - 17);
                sprites2[bulletSlot[0]].limit         = (byte)(0);
                aimAtTarget( (player.x - enemies[activeIndex].x) + 8-4, (player.y - enemies[activeIndex].y) + 17, bulletSlot[0]);
                count = 1;
                break;
              case 21: //自機右狙い当て込み
                sprites2[bulletSlot[0]].placeAt(enemies[activeIndex].x + 8-4, enemies[activeIndex].y - 17);
                sprites2[bulletSlot[0]].limit         = (byte)(0);
                aimAtTarget( (player.x - enemies[activeIndex].x) - 8+4, (player.y - enemies[activeIndex].y) + 17, bulletSlot[0]);
                count = 1;
                break;

              case 22:  //自機左狙い当て込み
                sprites2[bulletSlot[0]].placeAt(enemies[activeIndex].x-8+4, enemies[activeIndex].y - 10);
                sprites2[bulletSlot[0]].limit         = 0;
                aimAtTarget( (player.x - enemies[activeIndex].x) + 8-4, (player.y - enemies[activeIndex].y) + 10, bulletSlot[0]);
                count = 1;
                break;
              case 23: //自機右狙い当て込み
                sprites2[bulletSlot[0]].placeAt(enemies[activeIndex].x + 8-4, enemies[activeIndex].y - 10);
                sprites2[bulletSlot[0]].limit         = (byte)(0);
                aimAtTarget( (player.x - enemies[activeIndex].x) - 8+4, (player.y - enemies[activeIndex].y) + 10, bulletSlot[0]);
                count = 1;
                break;

              // Movement-mode cases 24–45 only change the enemy's state. They spawn nothing, yet
              // the key switch below still writes stats into the free slot bulletSlot[0].
              case 24:  //自機追跡移動モード（停止）
                enemies[activeIndex].paused=true;
                enemies[activeIndex].speed=(byte)1;

                enemies[activeIndex].attacking=false;
                break;

              case 25:  //自機追跡移動モード（突貫）
                enemies[activeIndex].paused=false;
                enemies[activeIndex].speed=(byte)10;
                enemies[activeIndex].attacking=false;
                break;

              case 26:  //すれ違い攻撃（突撃）
                enemies[activeIndex].speed=(byte)1;
                enemies[activeIndex].attacking=true;
                break;

              //Tick行動モード//
              case 28:  //すれ違い攻撃 ルーチン
                // Starts the pass routine only once. A tick that is already nonzero is left alone,
                // so repeated calls do not restart it.
                if(enemies[activeIndex].tick==0){
                  enemies[activeIndex].tick=(byte)2;
                  enemies[activeIndex].speed=(byte)0;
                }
                break;

              // There is deliberately no break here: after placing the bullet, execution falls
              // into case 30 and also sets paused=true with speed 1.
              case 29:  //弾を出してから case 30 の移動へ続く
                sprites2[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y);
                sprites2[bulletSlot[0]].cooldown    = (byte)(0);
                sprites2[bulletSlot[0]].score = (short)(1);
                count = 1;

              case 30:  //自機追従移動モード（中）
                enemies[activeIndex].paused=true;
                enemies[activeIndex].speed=(byte)1;
                break;

              case 31:  //自機追従移動モード（突貫）
                enemies[activeIndex].paused=false;
                enemies[activeIndex].speed=(byte)9;
                break;

              case 33:  //自機追跡移動モード（停止）
                enemies[activeIndex].paused=true;
                enemies[activeIndex].speed=(byte)1;
                enemies[activeIndex].attacking=false;
                break;

              case 34:  //自機追跡移動モード
                enemies[activeIndex].paused=false;
                enemies[activeIndex].speed=(byte)1;
                enemies[activeIndex].attacking=false;
                break;

              case 35:  //すれ違い攻撃（停止）
                enemies[activeIndex].paused=true;
                enemies[activeIndex].speed=(byte)1;
                enemies[activeIndex].attacking=true;
                break;

              case 36:  //すれ違い攻撃（突撃）
                enemies[activeIndex].paused=false;
                enemies[activeIndex].speed=(byte)1;
                enemies[activeIndex].attacking=true;
                break;

              case 37:  //左右移動モード
                enemies[activeIndex].tick=1;
                enemies[activeIndex].speed=(byte)1;
                break;

              case 38:  //上下移動モード（start 上）
                enemies[activeIndex].tick=4;
                enemies[activeIndex].speed=(byte)1;
                break;

              case 39:  //上下移動モード（start 中）
                enemies[activeIndex].tick=7;
                enemies[activeIndex].speed=(byte)1;
                break;

              case 40:  //上下移動モード（start 下）
                enemies[activeIndex].tick=10;
                enemies[activeIndex].speed=(byte)1;
                break;

              case 41:  // 攻撃モード
                enemies[activeIndex].attacking=true;
                enemies[activeIndex].speed=(byte)1;
                break;

              case 42:  // 停止・攻撃待機モード
                enemies[activeIndex].attacking=false;
                enemies[activeIndex].speed=(byte)1;
                enemies[activeIndex].paused=true;
                break;

              case 43:  // 追尾モード 再装着
                enemies[activeIndex].attacking=false;
                enemies[activeIndex].speed=(byte)10;
                enemies[activeIndex].paused=false;
                break;

              case 44:  // 停止
                enemies[activeIndex].paused=true;
                enemies[activeIndex].speed=(byte)1;
                break;

              case 45:  // 高速追尾モード 再装着
                enemies[activeIndex].paused=false;
                enemies[activeIndex].speed=(byte)17;
                break;

            }//攻撃の種類行ごとの演算処理

            // This second switch applies bullet stats (direction, damage, lives, frame speed,
            // hitPoints) selected by `key` to the slots the attack filled.
            switch(key){
              case 30:
              case 32:
                setCurrentFrame(5,3,3,3);
                sprites2[bulletSlot[0]].hitPoints    =(short)(2);
                break;

              case 52:
              case 54:
                // Loops over every bullet this call placed. It relies on count having been set by
                // the attack switch; a stale count would reach into bulletSlot entries left from
                // an earlier call.
                for(index=0;index<count;index++){
                  setFrame(3,3,3,2);
                  sprites2[bulletSlot[index]].hitPoints    =(short)(2);
                }
                break;
              case 31:
              case 37:
                setCurrentFrame(5,6,6,3);
                sprites2[bulletSlot[0]].hitPoints    =(short)(0);
                break;
              case 33:
                setCurrentFrame(4,3,3,3);
                sprites2[bulletSlot[0]].hitPoints    =(short)(2);
                break;
              case 34:

                setCurrentFrame(6,3,3,2);
                sprites2[bulletSlot[0]].hitPoints    =(short)(10);
                sprites2[bulletSlot[0]].frame=(short)(0);
                // Only key 34 starts the bullet at phase 10.
                sprites2[bulletSlot[0]].phase   =(short)(10);
                break;
              case 35:
                setCurrentFrame(10,5,5,3);

                sprites2[bulletSlot[0]].hitPoints    =(short)(6);
                sprites2[bulletSlot[0]].tick=(byte)0;
                sprites2[bulletSlot[0]].frame=(short)(0);
                break;
              case 36:

                setCurrentFrame(3,3,3,2);

                sprites2[bulletSlot[0]].hitPoints    =(short)(4);
                sprites2[bulletSlot[0]].frame=(short)(0);
                break;
              case 39:

                setCurrentFrame(6,3,3,2);

                sprites2[bulletSlot[0]].hitPoints    =(short)(4);
                sprites2[bulletSlot[0]].frame=(short)(0);
                break;
              case 45:
                setCurrentFrame(5,14,14,3);

                sprites2[bulletSlot[0]].hitPoints=8;
                sprites2[bulletSlot[0]].frame=0;
                break;
              case 50:
                setCurrentFrame(7,3,3,2);
                sprites2[bulletSlot[0]].hitPoints    =(short)(4);
                sprites2[bulletSlot[0]].frame=(short)(0);
                break;
              case 53:
                setCurrentFrame(5,3,3,2);
                sprites2[bulletSlot[0]].hitPoints    =(short)(4);
                sprites2[bulletSlot[0]].frame=(short)(0);
                break;

            }
            //空き配列を1つ使ったら終了
            return;
       }
      }
    }else{
        // Phases 1–3. This table adds attacks 4, 6, 7, 10, 11, 13, 15 and 16.
        for(bulletSlot[0]=0;bulletSlot[0]<40;bulletSlot[0]++){
            //敵機の攻撃配列に対して
            if(!sprites2[bulletSlot[0]].active){//攻撃未登場時

            switch(attack){
              case 1:  //単発弾
                if(key==1){
                  sprites2[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 15);
                }else{
                  sprites2[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                }

                sprites2[bulletSlot[0]].cooldown    = (byte)(0);
                sprites2[bulletSlot[0]].score = (short)(1);
                count = 1;


                if(key==0){
                  enemies[activeIndex].paused=false;
                }
                break;
              case 2:  //先鋭角度の輪弾
                sprites2[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                sprites2[bulletSlot[0]].cooldown    = (byte)(-1);
                // In phase 1 the sharp-angle ring bullets get score 5 instead of 4.
                sprites2[bulletSlot[0]].score = (short)(phase==1?5:4);

                count = 1;
                bulletSlot[count]=bulletSlot[0]+1;
                while(bulletSlot[count]<40&&count<2){
                  if(!sprites2[bulletSlot[count]].active){
                    sprites2[bulletSlot[count]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                    sprites2[bulletSlot[count]].cooldown    = (byte)(1);
                    sprites2[bulletSlot[count]].score = (short)(phase==1?5:4);
                    bulletSlot[count+1]=bulletSlot[count]+1;
                    count++;
                  }
                  bulletSlot[count]++;
                }
                break;
              case 3:  //偏向角度の輪弾
                sprites2[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                sprites2[bulletSlot[0]].cooldown    = (byte)(-1);
                sprites2[bulletSlot[0]].score = (short)(4);
                count = 1;
                bulletSlot[count]=bulletSlot[0]+1;
                while(bulletSlot[count]<40&&count<3){
                  if(!sprites2[bulletSlot[count]].active){
                    sprites2[bulletSlot[count]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                    if(count==1){
                      sprites2[bulletSlot[count]].cooldown    = (byte)(0);
                      sprites2[bulletSlot[count]].score = (short)(4);

                    }else if(count==2){
                      sprites2[bulletSlot[count]].cooldown    = (byte)(1);
                      sprites2[bulletSlot[count]].score = (short)(4);
                    }
                    bulletSlot[count+1]=bulletSlot[count]+1;
                    count++;
                  }
                  bulletSlot[count]++;
                }
                break;

              case 4:  //均等角度の輪弾（5way）
                sprites2[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                // A 5-way spread with cooldowns -2..2, one for each angle step. If fewer than five
                // free slots exist, the outer angles are dropped from the positive side.
                sprites2[bulletSlot[0]].cooldown    = (byte)(-2);
                sprites2[bulletSlot[0]].score = (short)(2);
                count = 1;
                bulletSlot[count]=bulletSlot[0]+1;
                while(bulletSlot[count]<40&&count<5){
                  if(!sprites2[bulletSlot[count]].active){
                    sprites2[bulletSlot[count]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                    if(count==1){
                      sprites2[bulletSlot[count]].cooldown    = (byte)(-1);
                      sprites2[bulletSlot[count]].score = (short)(2);
                    }else if(count==2){
                      sprites2[bulletSlot[count]].cooldown    = (byte)(0);
                      sprites2[bulletSlot[count]].score = (short)(2);
                    }else if(count==3){
                      sprites2[bulletSlot[count]].cooldown    = (byte)(1);
                      sprites2[bulletSlot[count]].score = (short)(2);
                    }else if(count==4){
                      sprites2[bulletSlot[count]].cooldown    = (byte)(2);
                      sprites2[bulletSlot[count]].score = (short)(2);
                    }
                    bulletSlot[count+1]=bulletSlot[count]+1;
                    count++;
                  }
                 bulletSlot[count]++;
                }
                break;

              case 5:  //自機二方向1列
                count = 0;
                // Phase 1 always uses the +5 spawn offset, whatever the key.
                if( phase == 1 ) {sprites2[bulletSlot[count]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);}
                else if( key == 27 ) {sprites2[bulletSlot[count]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 10);}
                else {sprites2[bulletSlot[count]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y);}
                setDirectionSixWay( player.x - enemies[activeIndex].x, player.y - enemies[activeIndex].y - 5);
                count = 1;
                break;

              case 6:  //自機二方向2列
                enemies[activeIndex].paused=false;
                count = 0;
                // Two columns at x-10 and x+10. Both use the same aim delta, measured from the
                // enemy centre, so they fly parallel.
                sprites2[bulletSlot[count]].placeAt(enemies[activeIndex].x - 10, enemies[activeIndex].y + 5);
                setDirectionSixWay( player.x - enemies[activeIndex].x, player.y - enemies[activeIndex].y - 5);
                count = 1;
                bulletSlot[count]=bulletSlot[0]+1;
                while(bulletSlot[count]<40&&count<2){
                  if(!sprites2[bulletSlot[count]].active){
                    sprites2[bulletSlot[count]].placeAt(enemies[activeIndex].x + 10, enemies[activeIndex].y + 5);
                    setDirectionSixWay( player.x - enemies[activeIndex].x, player.y - enemies[activeIndex].y - 5);
                    bulletSlot[count+1]=bulletSlot[count]+1;
                    count++;
                  }
                  bulletSlot[count]++;
                }
                break;
              case 7:
                // Attack 7 only raises a flag for other code. It spawns nothing, but the key
                // switch still writes stats into bulletSlot[0] before returning.
                actionPending = true;
                cellsWanted = 0;
                break;

              case 10:  //自機狙い当て込み
                sprites2[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 17);
                sprites2[bulletSlot[0]].limit         = (byte)(0);
                aimAtTarget( (player.x - enemies[activeIndex].x), (player.y - enemies[activeIndex].y - 17), bulletSlot[0]);
                count = 1;
                break;

              case 11:  //tick に応じた高さから自機狙い
                count = 0;
                // The spawn height depends on tick: 16 above the enemy when tick==1, otherwise 29.
                // The aim delta adds back the same 16 or 29.
                sprites2[bulletSlot[count]].placeAt(enemies[activeIndex].x, (enemies[activeIndex].tick == 1)?enemies[activeIndex].y - 16: enemies[activeIndex].y - 29);
                sprites2[bulletSlot[count]].limit         = (byte)(0);
                aimAtEight( (player.x - enemies[activeIndex].x), (enemies[activeIndex].tick == 1)? (player.y - enemies[activeIndex].y) + 16:(player.y - enemies[activeIndex].y) + 29, bulletSlot[0]);
                count = 1;
                break;

              case 12:  //自機狙い当て込み
                sprites2[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y);
                sprites2[bulletSlot[0]].limit         = (byte)(0);
                aimAtTarget( (player.x - enemies[activeIndex].x), (player.y - enemies[activeIndex].y), bulletSlot[0]);
                count = 1;
                break;
              case 13:  //Rankに従った弾発射
                count = 0;
                sprites2[bulletSlot[count]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y);
								// rank cycles through 0..9, and each shot takes the next entry
								// from the direction table. Key 1 below overwrites rank with a
								// slot index, which changes where this cycle continues.
								enemies[activeIndex].rank = (enemies[activeIndex].rank+1)%10;
                setDirectionFromTable(enemies[activeIndex].rank);
                count = 1;
                break;

              case 14:  //自機狙い当て込み
                sprites2[bulletSlot[0]].placeAt(enemies[activeIndex].x, enemies[activeIndex].y + 5);
                sprites2[bulletSlot[0]].limit         = (byte)(0);
                aimAtTarget( (player.x - enemies[activeIndex].x), (player.y - enemies[activeIndex].y - 5), bulletSlot[0]);
                count = 1;
                break;


              case 15:  //自機左狙い当て込み生成
                // A fixed screen position: -60+54+51 gives x=45, y=0. The aim is still computed
                // from the enemy position, not from this spawn point. count is not set.
                sprites2[bulletSlot[0]].placeAt(-60+54+51, 0);
                sprites2[bulletSlot[0]].limit         = (byte)(0);
								aimAtEight( (player.x - enemies[activeIndex].x), (player.y - enemies[activeIndex].y), bulletSlot[0]);

                break;
              case 16:  //自機右狙い当て込み生成
                sprites2[bulletSlot[0]].placeAt(131, 0);
                sprites2[bulletSlot[0]].limit         = (byte)(0);
								aimAtEight( (player.x - enemies[activeIndex].x), (player.y - enemies[activeIndex].y), bulletSlot[0]);

                break;

              case 17:  //横位置をずらした弾
                sprites2[bulletSlot[0]].placeAt(enemies[activeIndex].x + comboOffsets[bossPhase], enemies[activeIndex].y + 10);
                sprites2[bulletSlot[0]].cooldown    = ((byte)0);
                sprites2[bulletSlot[0]].score = ((short)1);
                bossPhase ++;
                if( bossPhase > 9 ) { bossPhase = 0; }
                break;

              }
              switch(key){
              case 0:
                setCurrentFrame(3,6,6,6);
                sprites2[bulletSlot[0]].hitPoints    =(short)(0);
                break;
              case 1:
                setCurrentFrame(4,6,7,5);
                sprites2[bulletSlot[0]].hitPoints    =(short)(1);
                // This links the bullet and the enemy both ways: the bullet stores the enemy
                // index, and the enemy stores the bullet's slot.
                sprites2[bulletSlot[0]].rank= activeIndex;//直属隊長を記録
                enemies[activeIndex].rank   = bulletSlot[0];//直属隊員を記録
                break;
              case 2:
                for(index=0;index<count;index++){
                  setFrame(2,3,3,1);
                  sprites2[bulletSlot[index]].hitPoints    =(short)(2);
                }
                break;
              case 3:
                setCurrentFrame(2,3,3,6);
                sprites2[bulletSlot[0]].hitPoints    =(short)(2);
                break;


              case 4:
                for(index=0;index<count;index++){
                  setFrame(4,5,5,2);
                  sprites2[bulletSlot[index]].hitPoints    =(short)(3);
                  sprites2[bulletSlot[index]].frame=(short)(0);
                }
                break;
              case 5:
                break;
              case 6:
                // Key 6 applies stats only to the 5-way ring (attack 4). For other attacks the
                // slot keeps whatever was there before.
                if(attack==4){
                  for(index=0;index<count;index++){
                    setFrame(4,3,3,2);
                    sprites2[bulletSlot[index]].hitPoints    =(short)(2);
                  }
                }
                break;

              case 7:
              case 8:
                setCurrentFrame(2,3,3,2);

                sprites2[bulletSlot[0]].hitPoints    =(short)(2);
                break;
              case 11:
              case 17:
                setCurrentFrame(5,3,3,2);
                sprites2[bulletSlot[0]].hitPoints =(short)(4);
                sprites2[bulletSlot[0]].frame=(short)(0);
                break;
              case 12:
                setCurrentFrame(5,10,10,2);

                sprites2[bulletSlot[0]].hitPoints    =(short)5;
                sprites2[bulletSlot[0]].frame=(short)(0);
                break;
              case 13:
                setCurrentFrame(3,3,3,7);


                sprites2[bulletSlot[0]].hitPoints    =(short)(2);
                break;
              case 14:
              case 51:

                for(index=0;index<count;index++){
                  setFrame(3,3,3,2);
                  sprites2[bulletSlot[index]].hitPoints    =(short)(2);
                }
                break;

              case 16:
              case 25:
              case 28:
                setCurrentFrame(4,3,3,3);

                sprites2[bulletSlot[0]].hitPoints    =(short)(2);
                break;

              case 19:
                setCurrentFrame(4,3,3,1);


                sprites2[bulletSlot[0]].hitPoints    =(short)(2);
                break;

              case 20:

                setCurrentFrame(3,3,3,2);

                sprites2[bulletSlot[0]].hitPoints    =(short)(4);
                sprites2[bulletSlot[0]].frame=(short)(0);
                break;

              case 21:
              case 23:
              case 24:
                setCurrentFrame(5,3,3,2);

                sprites2[bulletSlot[0]].hitPoints    =(short)(2);
                break;
              case 22:
                setCurrentFrame(5,6,6,2);

                sprites2[bulletSlot[0]].hitPoints    =(short)(0);
                break;
              case 26:
                setCurrentFrame(8,5,5,3);

                sprites2[bulletSlot[0]].hitPoints=6;
                sprites2[bulletSlot[0]].tick=0;
                sprites2[bulletSlot[0]].frame=0;
                break;
              case 27:
                // The same key gives two different profiles: a light bullet for the two-direction
                // attack 5, and a heavier one with hitPoints 7 for every other attack.
                if(attack==5){
                  setCurrentFrame(2,3,3,2);
                  sprites2[bulletSlot[0]].hitPoints =(short)(2);
                }else{

                  setCurrentFrame(6,8,8,2);
                  sprites2[bulletSlot[0]].hitPoints =(short)7;
                  sprites2[bulletSlot[0]].frame=(short)(0);
                }
                break;

              }
              //空き配列を1つ使ったら終了
              return;
            }
        }
      }
  }
}
