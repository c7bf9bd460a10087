import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

final class GameCanvas extends Canvas implements Runnable {
  private int mode = 0;

  private int lang;

  private int[] imageIds = new int[65];
  private int[] slots = new int[16];

  private int phase = 0;

  private Font font = Font.getFont(32, 0, 16);
  private String[] messages = new String[1];
  static long flags = 0;

  public int[] state;

  private int bgmId;

  private int keyLeft;
  private int keyRight;

  private int cfgValueW;
  private int drawFlag;
  private int offsetX;
  private int offsetY;
  private byte[] binData;
  private int[][] entities;
  private byte[][] scripts;
  private int[] stageMapOffsets;

  /**
   * エンティティのスクリプトを解釈して実行する
   * フレーム表示命令か終了命令に達するまで命令を順に処理する
   */
  private final void runScript(int entityIndex) {
    offsetX = 0;
    offsetY = 0;
    drawFlag = 1; // 1の間は次の命令を続けて処理する

    try {
      // An entity flagged with 0x20000 follows the entity in [44]. It is cleared when that
      // target's [33] is 0 or below, or when the target has no script and is not entity 0.
      if ((entities[entityIndex][43] & 0x20000) != 0
          && (entities[entities[entityIndex][44]][33] <= 0
              || entities[entities[entityIndex][44]][0] == 0
                 && entities[entityIndex][44] != 0)) {
        clearSprite(entityIndex);

        return;
      }

      while (true) {
        if (drawFlag != 1) {
          return;
        }

        offsetX = 0;

        int n4 = entities[entityIndex][0];
        int n5;
        // Each command line is 20 bytes, so the line index in [3] times 20 gives the byte offset.
        // For example, line 3 starts at byte 60 of the script.
        int n6 = (n5 = entities[entityIndex][3]) * 20;
        int n2; // 制御コマンドコード
        // The opcode is byte 3 of the line. Multi-byte operands are little-endian: for example,
        // bytes 0x34 and 0x12 read as 0x1234.
        switch (n2 =
                    scripts[n4][n6 + 3]
                    & 255) // イベントスクリプト命令コード読み取り
        {
        case 1: // フレーム表示・画面外判定
          // [32] counts frames spent on this line. The line's display fields are reloaded only on
          // its first frame, when [32] is still 0.
          if (entities[entityIndex][32] == 0) {
            entities[entityIndex][15] = scripts[n4][n6];
            entities[entityIndex][9] = scripts[n4][n6 + 7] & 255;
            entities[entityIndex][10] = scripts[n4][n6 + 6] & 255;
            entities[entityIndex][11] = (scripts[n4][n6 + 10] & 255)
                                        | (scripts[n4][n6 + 10 + 1] & 255) << 8; // 横幅
            entities[entityIndex][12] =
                (scripts[n4][n6 + 8] & 255) | (scripts[n4][n6 + 8 + 1] & 255) << 8;
            entities[entityIndex][13] =
                scripts[n4][n6 + 5];
            entities[entityIndex][14] =
                scripts[n4][n6 + 4];
            if ((scripts[n4][n6 + 15] & 255) == 1) {
              entities[entityIndex][43] |= 32768;
            } else {
              entities[entityIndex][43] &= -32769;
            }

            if ((scripts[n4][n6 + 14] & 255) == 1) {
              entities[entityIndex][43] |= 65536;
            } else {
              entities[entityIndex][43] &= -65537;
            }
          }

          if ((entities[entityIndex][43] & 0x20000) != 0) {
            entities[entityIndex][4] = entities[entities[entityIndex][44]][4]; // 追従先のxに合わせる
            entities[entityIndex][5] = entities[entities[entityIndex][44]][5]; // 追従先のyに合わせる
          }

          // The frame counter is incremented before moveSprite, so the first frame of a line
          // already counts as 1 when it is compared with the duration byte.
          entities[entityIndex][32]++;
          this.moveSprite(entityIndex);

          // Each of bits 1, 2, 8 and 4 of [43] enables one edge limit: top, bottom (272), right or
          // left. The right and left limits are measured against the scroll value state[55].
          // Crossing an enabled limit clears the sprite.
          if (((entities[entityIndex][43] & 1) == 0 || entities[entityIndex][5] > 0)
              && ((entities[entityIndex][43] & 2) == 0
                  || entities[entityIndex][5] < 272)
              && ((entities[entityIndex][43] & 8) == 0
                  || entities[entityIndex][4]
                         < state[55] + 272)
              && ((entities[entityIndex][43] & 4) == 0
                  || entities[entityIndex][4] + entities[entityIndex][11]
                         > state[55] + 4)) {
            // The bounds are rechecked here without the bit flags. If the sprite is out of view
            // and [26] is nonzero, it moves to script [26]-1 instead of advancing, so a stored
            // value of 0 means no out-of-view script.
            if ((entities[entityIndex][5] <= 0
                 || entities[entityIndex][5]
                        >= 272
                 || entities[entityIndex][4]
                        > state[55] + 272
                 || entities[entityIndex][4] + entities[entityIndex][11]
                        <= state[55] + 4)
                && entities[entityIndex][26] != 0) {
              entities[entityIndex][0] = entities[entityIndex][26] - 1;
              entities[entityIndex][3] = 0;
            } else {
              // Script 0 never advances on a timer. Other scripts move to the next line once [32]
              // reaches the duration in byte 1, and wrap to line 0 at the end of the script.
              if (entities[entityIndex][0] != 0
                  && entities[entityIndex][32]
                      >= scripts[n4][n6 + 1]) {
                entities[entityIndex][3]++;

                // The line count of script s is stageMapOffsets[s+1] minus stageMapOffsets[s], so
                // that array needs one more entry than there are scripts.
                if (entities[entityIndex][3]
                    >= stageMapOffsets[entities[entityIndex][0] + 1]
                           - stageMapOffsets[entities[entityIndex][0]]) {
                  entities[entityIndex][3] = 0;
                }

                entities[entityIndex][32] = 0;
              }
            }
          } else {
            clearSprite(entityIndex);
          }

          // The frame command ends this pass. The `continue` goes back to the loop head, which
          // returns because drawFlag is no longer 1, and it skips the shared line advance at the
          // bottom.
          drawFlag = 0;

          continue;
        case 2:
          entities[entityIndex][16] =
              (scripts[n4][n6 + 6] & 255) | (scripts[n4][n6 + 6 + 1] & 255) << 8;
          entities[entityIndex][17] =
              (scripts[n4][n6 + 4] & 255) | (scripts[n4][n6 + 4 + 1] & 255) << 8;
          entities[entityIndex][18] =
              (scripts[n4][n6 + 10] & 255)
              | (scripts[n4][n6 + 10 + 1] & 255) << 8;
          entities[entityIndex][19] =
              (scripts[n4][n6 + 8] & 255) | (scripts[n4][n6 + 8 + 1] & 255) << 8;

          // Only [16] and [17] are made signed. [18] and [19] stay in the range 0 to 65535.
          if (entities[entityIndex][16]
              > 32767) { // 16ビット符号付きに変換
            entities[entityIndex][16] -= 65536;
          }

          if (entities[entityIndex][17]
              > 32767) { // 16ビット符号付きに変換
            entities[entityIndex][17] -= 65536;
          }

          break;
        case 4: // [7],[8] の設定または加算
          int n13 = (scripts[n4][n6 + 6] & 255) | (scripts[n4][n6 + 6 + 1] & 255) << 8;
          int n14 = (scripts[n4][n6 + 4] & 255) | (scripts[n4][n6 + 4 + 1] & 255) << 8;

          if (n13
              > 32767) { // 16ビット符号付きに変換
            n13 -= 65536;
          }

          if (n14
              > 32767) { // 16ビット符号付きに変換
            n14 -= 65536;
          }

          // The mode byte at +10 is compared as a signed byte, so any nonzero value, including one
          // above 127, means "add".
          if (scripts[n4][n6 + 10]
              == 0) { // 0=値をそのまま設定 それ以外=現在値に加算
            entities[entityIndex][7] = n13;
            entities[entityIndex][8] = n14;
          } else {
            entities[entityIndex][7] += n13;
            entities[entityIndex][8] += n14;
          }

          if (scripts[n4][n6 + 8] != 0) {
            entities[entityIndex][43] |= 16;
          } else {
            entities[entityIndex][43] &= -17;
          }

          if (scripts[n4][n6 + 9] != 0) {
            entities[entityIndex][43] |= 32;
          } else {
            entities[entityIndex][43] &= -33;
          }

          entities[entityIndex][38] = scripts[n4][n6];
          entities[entityIndex][39] = 0;
          break;
        case 5: // 変数操作・条件判定ジャンプ制御命令
          int n15 = (scripts[n4][n6 + 1] & 255) | (scripts[n4][n6 + 1 + 1] & 255) << 8;
          // The high nibble of byte 0 selects the operation and the low nibble selects the operand
          // source. For example, 0x21 adds state[operand] to the target variable.
          int n16 = scripts[n4][n6] & 255;
          int n17 = n16 % 16;
          int n18 = n16 / 16;

          if (n18
              != 0) { // n18 演算子 1=代入 2=加算 3=減算、n17 1=変数の値を使う それ以外=値を直接使う、n15 対象変数
            int n19 = (scripts[n4][n6 + 6] & 255) | (scripts[n4][n6 + 6 + 1] & 255) << 8;

            if (n19
                > 32767) { // 16ビット符号付きに変換
              n19 -= 65536;
            }

            if (n17 == 1) { // 変数から変数に
              if (n18 == 1) { // 代入
                state[n15] = state[n19];
              } else if (n18
                         == 2) { // 加算
                state[n15] += state[n19];
              } else if (n18
                         == 3) { // 減算
                state[n15] -= state[n19];
              }
            } else {
              if (n18 == 1) { // 代入 変数にそのままの値を入れる
                state[n15] = n19;
              } else if (n18 == 2) { // 加算 変数に値を足す
                state[n15] += n19;
              } else if (n18 == 3) { // 減算 変数から値を引く
                state[n15] -= n19;
              }
            }
          }

          // A comparison type of 0 skips the test, which leaves a plain variable operation that
          // falls through to the next line.
          if ((n18 = scripts[n4][n6 + 4]) != 0) { // 上記操作の後に条件比較
            // n18 比較方法 1=等価 2=以上 3=以下 4=不等
            int cmp = scripts[n4][n6 + 8] & 255
                      | (scripts[n4][n6 + 8 + 1] & 255) << 8
                      | (scripts[n4][n6 + 8 + 2] & 255) << 16
                      | (scripts[n4][n6 + 8 + 3] & 255) << 24;

            // Although all four bytes are read, the range above 8388607 is folded by 2^24, so only
            // values that fit in 24 bits keep a sign. For example, 0xFFFFFF becomes -1.
            if (cmp
                > 8388607) { // 24ビット符号付きに変換
              cmp -= 16777216;
            }

            if (scripts[n4][n6 + 16]
                == 0) { // 定数比較 条件成立で指定のスクリプトと命令行へ移動
              if ((n18 == 1 && state[n15] == cmp)
                  || (n18 == 2 && state[n15] >= cmp)
                  || (n18 == 3 && state[n15] <= cmp)
                  || (n18 == 4 && state[n15] != cmp)) {
                entities[entityIndex][0] =
                    (scripts[n4][n6 + 14] & 255) | (scripts[n4][n6 + 14 + 1] & 255) << 8; // 移動先スクリプト番号
                entities[entityIndex][3] =
                    (scripts[n4][n6 + 12] & 255) | (scripts[n4][n6 + 12 + 1] & 255) << 8; // 最初に実行する命令行番号
                entities[entityIndex][32] = 0;
                // offsetX = 1 marks a jump. It stops the automatic line increment at the bottom,
                // so execution starts exactly at the target line.
                offsetX = 1;
              }
            } else if ((n18 == 1 && state[n15] == state[cmp])
                       || (n18 == 2 && state[n15] >= state[cmp])
                       || (n18 == 3 && state[n15] <= state[cmp])
                       || (n18 == 4 && state[n15] != state[cmp])) {
              // 同上 変数比較
              entities[entityIndex][0] =
                  (scripts[n4][n6 + 14] & 255) | (scripts[n4][n6 + 14 + 1] & 255) << 8;
              entities[entityIndex][3] =
                  (scripts[n4][n6 + 12] & 255) | (scripts[n4][n6 + 12 + 1] & 255) << 8;
              entities[entityIndex][32] = 0;
              offsetX = 1;
            }
          }

          break;
        case 7: // ランダム分岐
          int n20 = (scripts[n4][n6 + 6] & 255) | (scripts[n4][n6 + 6 + 1] & 255) << 8;
          int n21 = (scripts[n4][n6 + 4] & 255) | (scripts[n4][n6 + 4 + 1] & 255) << 8;

          // randomInt receives max+1, presumably so the maximum itself can be drawn. The jump is
          // taken when the result is at least the threshold, so a threshold of 0 always jumps.
          if (this.randomInt(n20 + 1)
              >= n21) { // 第1引数:最大値、第2引数:値、乱数が第2引数以上の場合にジャンプ
            entities[entityIndex][0] =
                (scripts[n4][n6 + 10] & 255) | (scripts[n4][n6 + 10 + 1] & 255) << 8; // 移動先スクリプト番号
            entities[entityIndex][3] =
                (scripts[n4][n6 + 8] & 255) | (scripts[n4][n6 + 8 + 1] & 255) << 8; // 最初に実行する命令行番号
            entities[entityIndex][32] = 0;
            offsetX = 1;
          }

          break;
        case 8: // スプライト追加
          int n22;
          // Byte 13 is read as signed, so values of 128 and above also take the "start from the
          // index in byte 12" branch.
          if ((n22 = scripts[n4][n6 + 13]) == 0) { // 0=番号0から確保 1=自分の番号から確保
                                                   // それ以外=指定番号から確保
            n22 = this.allocSprite(0);
          } else if (n22 == 1) {
            n22 = this.allocSprite(entityIndex);
          } else {
            n22 = this.allocSprite(scripts[n4][n6 + 12] & 255);
          }

          entities[n22][0] =
              (scripts[n4][n6 + 10] & 255) | (scripts[n4][n6 + 10 + 1] & 255) << 8; // スクリプト番号
          entities[n22][3] =
              (scripts[n4][n6 + 8] & 255) | (scripts[n4][n6 + 8 + 1] & 255) << 8; // 命令行番号
          entities[n22][4] =
              (scripts[n4][n6 + 6]
               & 255)
              | (scripts[n4][n6 + 6 + 1] & 255)
                    << 8;
          entities[n22][5] = (scripts[n4][n6 + 4] & 255) | (scripts[n4][n6 + 4 + 1] & 255) << 8;

          if (entities[n22][4] > 32767) {
            entities[n22][4] -= 65536;
          }

          if (entities[n22][5] > 32767) {
            entities[n22][5] -= 65536;
          }

          // A mode of 1 stores the coordinates as given and sets [40]. Any other mode offsets them
          // by the spawning entity's own position.
          if (scripts[n4][n6 + 17]
              == 1) { // 1=絶対座標 それ以外=自分の座標からの相対座標
            entities[n22][40] = 1;
          } else {
            entities[n22][4] += entities[entityIndex][4];
            entities[n22][5] += entities[entityIndex][5];
          }

          // Following links both ways: the child records its leader in [44], and the leader
          // records its latest child in [45], overwriting any earlier one.
          if (scripts[n4][n6 + 16] == 1) { // 1=自分に追従させる
            entities[n22][43] |= 131072;
            entities[n22][44] = entityIndex;
            entities[entityIndex][45] = n22; // 追従データセット
          }

          break;
        case 10: // 遷移先スクリプト登録
          entities[entityIndex][24] = (scripts[n4][n6 + 4] & 255) | (scripts[n4][n6 + 4 + 1] & 255) << 8;
          entities[entityIndex][25] = (scripts[n4][n6 + 6] & 255) | (scripts[n4][n6 + 6 + 1] & 255) << 8;
          entities[entityIndex][26] = (scripts[n4][n6 + 8] & 255) | (scripts[n4][n6 + 8 + 1] & 255) << 8;
          entities[entityIndex][27] = (scripts[n4][n6 + 10] & 255) | (scripts[n4][n6 + 10 + 1] & 255) << 8;
          entities[entityIndex][28] = (scripts[n4][n6 + 12] & 255) | (scripts[n4][n6 + 12 + 1] & 255) << 8;
          entities[entityIndex][29] = (scripts[n4][n6 + 14] & 255) | (scripts[n4][n6 + 14 + 1] & 255) << 8;
          entities[entityIndex][30] = (scripts[n4][n6 + 16] & 255) | (scripts[n4][n6 + 16 + 1] & 255) << 8;
          entities[entityIndex][31] = (scripts[n4][n6 + 18] & 255) | (scripts[n4][n6 + 18 + 1] & 255) << 8;
          break;
        case 15: // スクリプトジャンプ
          entities[entityIndex][0] = (scripts[n4][n6] & 255) | (scripts[n4][n6 + 1] & 255) << 8;
          entities[entityIndex][3] = (scripts[n4][n6 + 6] & 255) | (scripts[n4][n6 + 6 + 1] & 255) << 8;
          entities[entityIndex][32] = 0;
          offsetX = 1;
          break;
        case 20: // プレイヤーに最も近い対象のエンティティ番号を変数に入れる
          int n25 = 0;
          int n24 = 99999;

          // Only slots 1 to 255 are searched, so entity 0 is never a candidate. Distance is
          // Manhattan, |dx| + |dy|, and on a tie the lowest index wins.
          for (int n26 = 1; n26 < 256; n26++) {
            if (entities[n26][0] != 0
                && binData[entities[n26][37] * 26 + 14 + 0]
                       != 0
                && classify(entities[n26][0])
                       == 0) {
              n13 = Math.abs(entities[0][4] - entities[n26][4])
                    + Math.abs(
                          entities[0][5]
                          - entities[n26][5]);

              if (n24 > n13) {
                n24 = n13;
                n25 = n26;
              }
            }
          }

          n14 = (scripts[n4][n6] & 255) | (scripts[n4][n6 + 1] & 255) << 8;

          if (n25
              != 0) { // 対象が見つからなかった場合は変数を変更しない
            state[n14] = n25;
          }

          break;
        case 21: // 対象の方向(16方向)に応じたスクリプトへ移動
          // The target index is state[byte 0]. Its horizontal center is x + [11]/2: for example, x
          // = 100 with a width of 32 gives 116.
          n13 = entities[state[scripts[n4][n6]]][4]
                + entities[state[scripts[n4][n6]]][11] / 2
                - entities[entityIndex][4];
          n14 = entities[state[scripts[n4][n6]]][5] - entities[entityIndex][5];

          // When the variable holds 0, the fixed offsets (+8, -16) from entity 0's position are
          // used instead of its width.
          if (state[scripts[n4][n6]] == 0) {
            n13 = entities[0][4] + 8 - entities[entityIndex][4];
            n14 = entities[0][5] - 16 - entities[entityIndex][5];
          }

          if (entities[state[scripts[n4][n6]]][33]
              > 0) { // 対象の[33]が0以下の場合は何もしない
            // The quadrant comes from the signs of dx and dy. The ratio tests then choose among
            // sectors 0 to 15: a 4:1 ratio counts as straight along an axis, a 4:3 ratio as a
            // near-diagonal, and anything between as diagonal.
            if (n13 < 0) {
              if (n14 < 0) {
                int n27 = Math.abs(n13);
                int n28 =
                    Math.abs(n14);

                if (n27 * 4 < n28) {
                  n18 = 0;
                } else if (n28 * 4
                           < n27) {
                  n18 = 12;
                } else if (n27 * 4
                           < n28 * 3) {
                  n18 = 15;
                } else if (n27 * 3
                           > n28 * 4) {
                  n18 = 13;
                } else {
                  n18 = 14;
                }
              } else {
                int n29 = Math.abs(n13);
                int n30 =
                    Math.abs(n14);

                if (n29 * 4 < n30) {
                  n18 = 8;
                } else if (n30 * 4
                           < n29) {
                  n18 = 12;
                } else if (n29 * 4
                           < n30 * 3) {
                  n18 = 9;
                } else if (n29 * 3
                           > n30 * 4) {
                  n18 = 11;
                } else {
                  n18 = 10;
                }
              }
            } else if (n14 < 0) {
              int n31 = Math.abs(n13);
              int n32 =
                  Math.abs(n14);

              if (n31 * 4 < n32) {
                n18 = 0;
              } else if (n32 * 4
                         < n31) {
                n18 = 4;
              } else if (n31 * 4
                         < n32 * 3) {
                n18 = 1;
              } else if (n31 * 3
                         > n32 * 4) {
                n18 = 3;
              } else {
                n18 = 2;
              }
            } else {
              int n33 =
                  Math.abs(n13);
              int n34 =
                  Math.abs(n14);

              if (n33 * 4 < n34) {
                n18 = 8;
              } else if (n34 * 4
                         < n33) {
                n18 = 4;
              } else if (n33 * 4
                         < n34 * 3) {
                n18 = 7;
              } else if (n33 * 3
                         > n34 * 4) {
                n18 = 5;
              } else {
                n18 = 6;
              }
            }

            // Bytes 4 to 19 hold one offset per direction, biased by 128. For example, a byte of
            // 130 moves the entity two scripts forward from its current one.
            entities[entityIndex][0] = entities[entityIndex][0]
                                       + (scripts[n4][n6 + 4 + n18]
                                          & 255)
                                       - 128;
            entities[entityIndex][3] = 0;
            entities[entityIndex][32] = 0;
            offsetX = 1;
          }

          break;
        case 25: // プレイヤーとの位置比較分岐
          // Byte 2 selects which entity field to compare, so any of entity 0's fields can be
          // compared with this entity's same field.
          if (entities[0][scripts[n4][n6 + 2] & 255]
              < entities[entityIndex][scripts[n4][n6 + 2] & 255]) { // 第1引数:比較するパラメータ位置
            n18 = 0; // プレイヤーの値が小さい
          } else if (entities[0][scripts[n4][n6 + 2] & 255] == entities[entityIndex][scripts[n4][n6 + 2] & 255]) {
            n18 = 1; // 同じ
          } else {
            n18 = 2; // プレイヤーの値が大きい
          }

          if (n18 == 0) {
            n17 = (scripts[n4][n6] & 255) | (scripts[n4][n6 + 1] & 255) << 8;
          } else if (n18 == 1) {
            n17 = (scripts[n4][n6 + 6] & 255) | (scripts[n4][n6 + 6 + 1] & 255) << 8;
          } else {
            n17 = (scripts[n4][n6 + 4] & 255) | (scripts[n4][n6 + 4 + 1] & 255) << 8;
          }

          if (n17
              != 0) { // 0の場合は移動しない、それ以外は値-1のスクリプトへ移動
            entities[entityIndex][0] =
                n17 - 1;
            entities[entityIndex][3] = 0;
            entities[entityIndex][32] = 0;
            offsetX = 1;
          }
          break;
        case 26: // プレイヤーとの距離判定分岐
          // The threshold at +8 is a single byte, 0 to 255. When the distance is at or above it,
          // the second target is used.
          if ((scripts[n4][n6 + 2] & 255) == 0) { // 0=X方向の距離 それ以外=Y方向の距離
            if (Math.abs(entities[0][4] - entities[entityIndex][4])
                < (scripts[n4][n6 + 8] & 255)) {
              n18 = 0;
            } else {
              n18 = 1;
            }
          } else if (Math.abs(entities[0][5]
                              - entities[entityIndex][5])
                     < (scripts[n4][n6 + 8] & 255)) {
            n18 = 0;
          } else {
            n18 = 1;
          }

          if (n18 == 0) {
            n17 = (scripts[n4][n6] & 255) | (scripts[n4][n6 + 1] & 255) << 8;
          } else {
            n17 = (scripts[n4][n6 + 4] & 255) | (scripts[n4][n6 + 4 + 1] & 255) << 8;
          }

          if (n17
              != 0) { // 0の場合は移動しない、それ以外は値-1のスクリプトへ移動
            entities[entityIndex][0] =
                n17 - 1;
            entities[entityIndex][3] = 0;
            entities[entityIndex][32] = 0;
            offsetX = 1;
          }
          break;
        case 30: // フラグビットの設定・解除とパラメータ番号の切替
          for (int n35 = 0; n35 < 4; n35++) {
            // 各組: 第1値 0=解除 それ以外=設定、第2値 ビット番号(1始まり)
            n17 = (scripts[n4][n6 + 4 + (n35 << 2)] & 255)
                  | (scripts[n4][n6 + 4 + 1 + (n35 << 2)] & 255) << 8;
            n13 = (scripts[n4][n6 + 6 + (n35 << 2)] & 255)
                  | (scripts[n4][n6 + 6 + 1 + (n35 << 2)] & 255) << 8;

            if (n17
                == 0) {
              // Bit numbers start at 1, so a value of 1 affects bit 0. A value of 0 yields a shift
              // of -1, which Java masks to 31.
              entities[entityIndex][43] &= ~(1 << (n13 - 1));
            } else {
              entities[entityIndex][43] |= 1 << (n13 - 1);
            }
          }

          // A stored byte of 0 or 1 leaves [37] unchanged. Otherwise [37] becomes the byte minus
          // 1, and it indexes 26-byte records in binData.
          if ((scripts[n4][n6] & 255)
              - 1 > 0) { // パラメータ番号を切り替え、[33]が0か初期値のままなら新しい初期値にする
            if (entities[entityIndex][37]
                != (scripts[n4][n6] & 255) - 1
                || entities[entityIndex][33] == 0) {
              entities[entityIndex][37] = (scripts[n4][n6] & 255) - 1;

              // [33] is reset to the record's first byte only when it is 0 or still equals that
              // byte's value read with the new [37].
              if (entities[entityIndex][33] == 0
                  || entities[entityIndex][33]
                         == binData[entities[entityIndex][37] * 26
                                    + 0]) {
                entities[entityIndex][33] = binData[entities[entityIndex][37] * 26 + 0];
              }
            }
          }
          break;
        case 35: // 変数にパラメータ値を入れる n18 エンティティ番号+1(0=自分自身) n15 変数 n16
          // パラメータ位置
          n18 = scripts[n4][n6];
          n15 = (scripts[n4][n6 + 4] & 255) | (scripts[n4][n6 + 4 + 1] & 255) << 8;
          n16 = (scripts[n4][n6 + 6] & 255) | (scripts[n4][n6 + 6 + 1] & 255) << 8;

          if (n18 == 0) {
            state[n15] = entities[entityIndex][n16];
          } else {
            state[n15] = entities[n18 - 1][n16];
          }

          break;
        case 36: // パラメータに値を入れる n18 エンティティ番号+1(0=自分自身) n19 変数番号または値 n16
          // パラメータ位置
          n18 = scripts[n4][n6] & 255;
          int n36 = scripts[n4][n6 + 2] & 255; // 0=値で直接指定 それ以外=変数の値
          int n19 = (scripts[n4][n6 + 4] & 255) | (scripts[n4][n6 + 4 + 1] & 255) << 8;
          n16 = (scripts[n4][n6 + 6] & 255) | (scripts[n4][n6 + 6 + 1] & 255) << 8;

          // state[n19] is always read first, even in direct-value mode where it is then
          // overwritten, so n19 must be a valid state index in both modes.
          if (n18 == 0) {
            entities[entityIndex][n16] = state[n19];

            if (n36 == 0) {
              entities[entityIndex][n16] = n19;
            }
          } else {
            entities[n18 - 1][n16] = state[n19];

            if (n36 == 0) {
              entities[n18 - 1][n16] = n19;
            }
          }

          break;
        case 40: // キー状態判定(条件成立で指定のスクリプトへ移動)
          boolean bl2 = false;
          n18 = scripts[n4][n6];

          switch (n18) {
          case 9:
            if (isKeyHeld(cfgValueW) == 0) {
              bl2 = true;
            }

            break;
          case 10:
            if (isKeyHeld(bgmId) == 0) {
              bl2 = true;

              if (state[24] == 11) {
                state[36] = 1;
              }
            }

            break;
          case 11:
            if (isKeyHeld(42) == 0) {
              bl2 = true;
            }

            break;
          case 12:
            if (isKeyHeld(keyLeft) == 0) {
              bl2 = true;
            }

            break;
          case 13:
            if (isKeyHeld(1) == 0) {
              bl2 = true;
            }

            break;
          case 14:
            if (isKeyHeld(keyRight) == 0) {
              bl2 = true;
            }

            break;
          case 15:
            if (isKeyHeld(6) == 0) {
              bl2 = true;
            }

            break;
          case 16:
            if (isKeyHeld(8) == 0) {
              bl2 = true;
              // Releasing this key clears bit 8 of flags. Cases 17 and 18 clear bits 60 and 61.
              flags &= -257L;
            }

            break;
          case 17:
            if (isKeyHeld(60) == 0) {
              bl2 = true;
              flags &= 0xefffffffffffffffL;
            }

            break;
          case 18:
            if (isKeyHeld(61) == 0) {
              bl2 = true;
              flags &= 0xdfffffffffffffffL;
            }

          // Case 18 falls into default, which only breaks, so the fall-through has no effect.
          default:
            break;
          }

          if (bl2) {
            // Byte 7 is signed and uses entity number + 1, so 0 means this entity. Unlike the
            // other jumps, this one does not subtract 1 from the script number.
            n22 = scripts[n4][n6 + 7]; // スプライトナンバー+1
            n18 = scripts[n4][n6 + 10] & 255 | (scripts[n4][n6 + 10 + 1] & 255) << 8;
            n36 = scripts[n4][n6 + 8] & 255 | (scripts[n4][n6 + 8 + 1] & 255) << 8;

            if (n22
                == 0) { // 0=自分自身
              entities[entityIndex][0] = n18;
              entities[entityIndex][3] = n36;
              entities[entityIndex][32] = 0;
            } else {
              entities[n22 - 1][0] = n18;
              entities[n22 - 1][3] = n36;
              entities[n22 - 1][32] = 0;
            }

            offsetX = 1;
          }

          break;
        case 50: // 効果音再生
          n18 = scripts[n4][n6] & 255;
          n17 = scripts[n4][n6 + 1] & 255;

          if (n18
              == 0) { // 0=停止
            stopSound();
            break;
          }

          if (n17 == 0) {
            // The inner test repeats the outer one, so whenever sound 34 is requested flags is
            // cleared, even if it does not play.
            if (n18 == 34) {
              if (state[31]
                      != 1
                  || state[38] == 0
                  || entities[0][33] <= 0) {
                playSound(n18, 1);
              }

              if (n18 == 34) {
                flags = 0L; // 演出フラグクリア
              }
            } else {
              playSound(n18, 1);
            }
          } else {
            playSound(n18, 0);
          }

          // Sound 15 blocks the calling thread for 700 ms while the script runs.
          if (n18 == 15) {
            try {
              Thread.sleep(700L);
            } catch (Exception ignored) {
            }
          }

          break;
        // Opcode 250 removes the sprite and ends the pass without advancing the line.
        case 250:
          clearSprite(entityIndex);
          drawFlag = 0;

          continue;
        }

        // A tile redraw requested through state[165] is done once and the request is then cleared.
        // It is checked after every command that does not end the pass.
        if (state[165] == 1) {
          drawTiles();
          state[165] = 0;
        }

        if (offsetX == 0) {
          // Without a jump, the line index wraps to 0 at the last line. The n2 != 1 guard is kept,
          // although case 1 never reaches this point.
          if (entities[entityIndex][3]
              >= stageMapOffsets[entities[entityIndex][0] + 1]
                     - stageMapOffsets[entities[entityIndex][0]]
                     - 1) {
            entities[entityIndex][3] = 0;
          } else if (n2 != 1) {
            entities[entityIndex][3]++;
          }
        }

        // offsetY counts how many commands have been executed in this pass.
        offsetY++;
      }
    } catch (Exception e) {
    }
  }
}
