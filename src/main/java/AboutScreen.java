/*
 * Draws a scrollable about page of fixed text on a 240 by 260 area. The constructor works out how
 * many characters fit on a row and the scroll limit. paint draws the title band, the wrapped text
 * shifted up by scrollPos, and a scroll bar. The caller keeps scrollPos between 0 and maxScroll
 * and then repaints.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AboutScreen {
	// 汉字字体
	private static Font font = Font.getFont(Font.FACE_MONOSPACE,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Width of one full-width character; wrapping assumes every character is this wide.
	 */
	private static int charWidth = font.charWidth('好');
	private static int fontHeight = font.getHeight();
	// 屏幕宽高
	private int screenWidth, screenHeight;
	// 关于信息显示滚动条轮数
	public int scrollPos, maxScroll;
	// 每行显示的汉字字符数
	private final int charsPerLine ;

	// 关于页面帮助内容

	private final String[] aboutLines = { "【游戏名称】", "洛克人4-新的野心(Example Games)",
			"【版本】", "1.0", "【开发商】", "Example Games","【发行商】", "示例发行商","客服电话","000-00000000",
			"客服邮箱","support@publisher.example"};

	public AboutScreen(int width, int height) {
		this.scrollPos = 0;
		this.maxScroll = 0;
		// 屏幕尺寸固定，不使用传入的宽高
		this.screenWidth = 240;
		this.screenHeight = 260;
		// One column is kept spare; with a 12-pixel character, 240 / 12 - 1 = 19 characters per
		// row.
		this.charsPerLine = this.screenWidth / charWidth - 1;
		final int beginY = 2 + fontHeight;
		// A band of beginY is taken off both the top and the bottom; with an 11-pixel font, beginY
		// is 13 and 260 - 26 = 234 pixels remain.
		final int contentHeight = screenHeight - (beginY << 1);
		this.maxScroll = countLines(this.aboutLines, this.charsPerLine,
				contentHeight);
	}

	public final void paint(Graphics g) {
		final int beginY = 2 + fontHeight;
		final int contentHeight = screenHeight - (beginY << 1);

		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// 设置画笔颜色
		g.setColor(0xFFFFFF);
		// 画分界线
		g.setColor(0xFFFFFF);
		g.drawLine(0, screenHeight - beginY, screenWidth, screenHeight - beginY);
		g.drawLine(0, beginY, screenWidth, beginY);

		int yPos, lineYPos;

		// 显示标题
		g.setFont(font);
		g.drawString("关于", (screenWidth - font.stringWidth("关于")) >> 1,
				0, 0);
		// 修改剪切区域，超出剪切区域的将不显示
		g.setClip(0, beginY, screenWidth, contentHeight);
		// 根据滚动条轮数确定第一行的坐标
		yPos = beginY - (scrollPos * fontHeight);
		// 字体颜色
		g.setColor(0xFFFFFF);
		g.setFont(font);

		// colCount counts the rows used so far, so each entry starts below the previous one,
		// whether or not that one was visible.
		for (int i = 0, length = aboutLines.length, colCount = 0; i < length; i++) {
			// An entry that starts with a space gets length 0, so it always takes the single-row
			// branch.
			final int len = (aboutLines[i].charAt(0) != ' ' ? aboutLines[i].length() : 0);

			if( len < charsPerLine ) {
				lineYPos = yPos + colCount * fontHeight;
	
				// Rows off the screen are skipped, and the clip hides any part that overlaps the
				// title or footer bands.
				if( lineYPos > 0 && lineYPos < this.screenHeight  ) {
					g.drawString( aboutLines[i], 1, lineYPos, 0 );
				}
				
				colCount ++;
			}else {
				String str = aboutLines[i];
				lineYPos = yPos + colCount * fontHeight;
				int strLen;
				
				// 计算出字符串长度，并按照每行显示汉字字符数分行，并用显示
				if ((strLen = str.length()) != 0) {
					// 所占行数
					int rows = strLen / charsPerLine;
					// Rows are rounded up: 45 characters at 19 per row gives 2 full rows plus 1,
					// drawn as 19, 19 and 7 characters.
					rows = (strLen % charsPerLine != 0) ? (rows + 1) : rows;
					g.setColor(0xFFFFFF);

					if (strLen < charsPerLine)
						g.drawSubstring(str, 0, strLen, 1, lineYPos, 0);
					else {
						if (strLen % charsPerLine == 0)
							for (int j = 0; j < rows; j++) {
								if ((lineYPos + (fontHeight * j)) > 0
										&& (lineYPos + (fontHeight * j)) < this.screenHeight)
									g.drawSubstring(str, j * charsPerLine,
											charsPerLine, 1, lineYPos
													+ (fontHeight * j), 0);
							}
						else
							// 非满行
							if (strLen % charsPerLine != 0) {
								int j = 0;
								for (j = 0; j < rows - 1; j++) {
									if ((lineYPos + (fontHeight * j) > 0)
											&& ((lineYPos + (fontHeight * j) < this.screenHeight)))
										g.drawSubstring(str, j * charsPerLine,
												charsPerLine, 1, lineYPos
														+ (fontHeight * j), 0);
								}
								if ((lineYPos + (fontHeight * j) > 0)
										&& ((lineYPos + (fontHeight * j) < this.screenHeight)))
									g.drawSubstring(str, ((rows - 1) * charsPerLine),
											(strLen - ((rows - 1) * charsPerLine)),
											1, lineYPos + (fontHeight * j), 0);
							}
					}
				}
			
				
				// Row count matches countLines, so an exact multiple of charsPerLine reserves one
				// blank row more than is drawn.
				colCount += len / charsPerLine + 1;
			}
		}
		// 滚动条
		final int sbHeight;

		// With the fixed height of 260 the track is 200 pixels tall and starts at (260 - 200) >> 1
		// = 30.
		if (this.screenHeight > 250)
			sbHeight = 200;
		else
			sbHeight = 100;

		g.setColor(0xCCCCCC);
		g.fillRect(this.screenWidth - 6, (this.screenHeight - sbHeight >> 1) - 1,
				4, sbHeight + 3);
		g.setColor(0x009900);
		// The thumb is half the track and moves down by up to half the track as scrollPos goes
		// from 0 to maxScroll; with nothing to scroll it fills the whole track.
		if (this.maxScroll > 0)
			g.fillRect(this.screenWidth - 5, (this.screenHeight - sbHeight >> 1)
					+ ((sbHeight >> 1) * this.scrollPos / this.maxScroll) + 1,
					2, sbHeight >> 1);
		else
			g.fillRect(this.screenWidth - 5,
					(this.screenHeight - sbHeight >> 1) + 1, 2, sbHeight);
		// The clip is reset to the full screen so later drawing with this Graphics is not limited
		// to the content area.
		g.setClip(0, 0, this.screenWidth, this.screenHeight);
	}

	/**
	 * Counts rows the way paint advances colCount for entries that do not start with a space. It
	 * then subtracts the number of whole rows that fit in canvasHeight and clamps the result at 0,
	 * so text that fits cannot scroll.
	 */
	private static int countLines(String[] text, int charPerLine,
			int canvasHeight) {
		int colCount = 0;

		for (int i = 0, len = text.length; i < len; i++) {
			if (text[i].length() < charPerLine)
				colCount++;
			else {
				colCount += (text[i].length() / charPerLine + 1);
			}
		}

		final int maxScroll = (colCount - canvasHeight / fontHeight);

		if (maxScroll < 0)
			return 0;
		else
			return maxScroll;
	}
}
