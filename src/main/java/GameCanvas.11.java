import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Per-frame game update: player and sprite logic, the state machine, and the on-screen drawing of the stage and HUD.
final class GameCanvas extends Canvas implements Runnable
{
	private final void updateGame()
	{
		int i = 0;
		int playerAnim = entities[0][0];
		int freezeEnemies = 0;
		state[25] = 0;
		state[26] = 0;
		if(fireTimer == 0 && healTimer == 0)
			state[43] = 0;
		if(isKeyHeld(bgmId) == -1)
			airborne = 0;
		if(attackDelay != 0)
			attackDelay--;
		if(state[80] == 0 && isKeyHeld(cfgValueW) != 0 || state[80] != 0 && attackDelay == 0)
			state[20] = 0;
		if(state[12] != 0)
			flags = (flags &= ~2L) & ~0x40L;
		if(state[7] == 0)
		{
			if(state[31] != 0 && entities[0][33] > 0 && state[4] == 70)
				playStageMusic();
			state[55] = 0;
			state[22] = 0;
			resetStageState();
			state[7] = 1;
			state[36] = 0;
			return;
		}
		if(state[7] == 2)
		{
			if(state[4] == 190)
			{
				state[64] = 0;
				state[36] = 0;
				state[7] = 0;
				if(state[10] == 133)
					pushState(200);
				if(state[10] == 182)
					pushState(205);
			} else
			if(state[81] != 0)
			{
				for(int slot = 1; slot < state[15]; slot++)
				{
					for(int field = 0; field < 48; field++)
						entities[slot][field] = 0;

				}

				state[27] = 1;
				if(state[81] == 1)
				{
					state[46] |= 0x800;
					pushState(70);
					state[10] = 23;
					state[7] = 0;
					entities[0][5] = 0;
					loadMap(state[10]);
					entities[0][4] = (short)(limits[0] & 0xff);
					buildEntityTable();
					entities[0][33] = 20;
					state[69] = 30;
					state[67] = 0;
					state[77] = 0;
					state[78] = 0;
					state[64] = 0;
					state[11] = 0;
					state[36] = 0;
					updatePlayerFrame();
					loadImage(0);
				}
				if(state[81] == 2)
				{
					state[46] |= 0x2000;
					pushState(70);
					state[10] = 48;
					state[7] = 0;
					loadMap(state[10]);
					entities[0][4] = (short)(limits[0] & 0xff);
					entities[0][5] = 0;
					buildEntityTable();
					entities[0][33] = 20;
					state[69] = 30;
					state[67] = 0;
					state[77] = 0;
					state[78] = 0;
					state[64] = 0;
					state[11] = 0;
					state[36] = 0;
					updatePlayerFrame();
					loadImage(0);
				}
				if(state[81] == 3)
				{
					pushState(70);
					state[10] = 164;
					state[7] = 0;
					loadMap(state[10]);
					entities[0][4] = (short)(limits[0] & 0xff);
					entities[0][5] = 0;
					buildEntityTable();
				}
				if(state[81] == 4)
				{
					pushState(70);
					state[7] = 0;
					loadMap(state[10]);
					entities[0][4] = (short)(limits[0] & 0xff);
					entities[0][5] = 0;
					buildEntityTable();
				}
				if(state[81] == 5)
				{
					pushState(70);
					state[7] = 0;
					loadMap(state[10]);
					entities[0][4] = (short)(limits[0] & 0xff);
					entities[0][5] = 0;
					buildEntityTable();
				}
				if(state[81] == 6)
				{
					pushState(70);
					state[7] = 0;
					loadMap(state[10]);
					entities[0][4] = (short)(limits[0] & 0xff);
					entities[0][5] = 0;
					buildEntityTable();
				}
			} else
			{
				state[7] = 0;
				pushState(50);
				if(state[9] < 8)
					pushState(120);
				char clearBits[] = {};
				if((state[46] & 1 << clearBits[state[9]]) != 0)
				{
					pushState(50);
				} else
				{
					state[46] |= 1 << clearBits[state[9]];
					if(state[9] == 6)
						state[46] |= 0x200;
					if(state[9] == 5)
						state[46] |= 0x80;
				}
				if(state[9] >= 8)
				{
					state[9]++;
					if(state[9] > 7)
						state[37] = state[9] - 8;
					if(state[9] > 11)
						state[37] = state[9] - 12;
				}
				if(state[30] != 1)
				{
					saveRecord(4, state[46]);
					saveRecord(5, state[16]);
				}
			}
			state[81] = 0;
			state[7] = 0;
			state[29] = 0;
			state[28] = 0;
			state[84] = 0;
			attackCharge = 0;
			System.gc();
			return;
		}
		if(state[4] == 140 || state[4] == 190)
		{
			if(state[29] == 0)
				state[70] = 0;
			state[29]++;
			if(state[29] >= 80 || state[29] >= 16 && state[9] < 8 || state[29] == 30 && state[9] == 15 || state[29] == 16 || state[81] == 1 || state[81] == 2 || state[9] == 11)
			{
				if(state[9] != 11 && state[9] != 15 && state[81] != 1 && state[81] != 2)
				{
					state[7] = 2;
					if(state[30] != 1)
					{
						saveRecord(4, state[46]);
						saveRecord(5, state[16]);
					}
					return;
				}
				if(state[9] == 11)
				{
					state[46] |= 0x40000;
					if(state[30] != 1)
					{
						saveRecord(4, state[46]);
						saveRecord(5, state[16]);
					}
					pushState(190);
					state[7] = 2;
					playSound(0, 0);
					return;
				}
				if(state[29] >= 20)
				{
					pushState(190);
					state[7] = 2;
					return;
				}
			}
			if(state[29] >= 0 || state[81] != 0)
			{
				if(state[70] == 0)
					playSound(31, 1);
				setClipRect(graphics, 0, 0, 240, 240);
				if(!deviceModel.substring(4).equals(""))
					renderScene();
				else
				{
					drawImageAt(graphics, backgrounds[0], 0 - state[55] % 272 - 8, 0);
					drawImageAt(graphics, backgrounds[0], 272 - state[55] % 272 - 8, 0);
				}
				state[12] = 1;
				drawObjects();
				state[12] = 0;
				setClipRect(graphics, 0, 0, 240, 240);
				drawImageRegion(graphics, images[2], entities[0][4] - 8 - state[55], entities[0][5] - (state[70] << 4) - 16 - 8, 96, 224, 8, 32);
				state[70]++;
				if(state[70] >= 16 && (state[81] == 1 || state[81] == 2))
					state[7] = 2;
				return;
			}
		}
		if(fireTimer == 0 && healTimer == 0)
		{
			state[21] = 0;
			for(int slot = 1; slot < 200; slot++)
			{
				if(entities[slot][0] == 0)
					continue;
				if(entities[slot][36] != 0)
					entities[slot][36]--;
				if(entities[slot][36] == 0)
					runScript(slot);
				if(entities[slot][35] != 0)
					entities[slot][35]--;
				updateCombat(slot);
				if(classify(entities[slot][0]) != 0)
				{
					state[21]++;
					if(slot == direction && state[24] == 8)
						state[21]--;
				}
			}

			checkTrigger();
			if(state[35] != 0)
				state[35]--;
			if(state[66] != 6 && state[28] > 16 && state[10] != 56)
			{
				setClipRect(layerGraphics[0], 0, 0, 240, 240);
				if((mapData[0] & 0xff) == 240)
				{
					updateTileRow();
					state[66]++;
				}
			}
			if(state[4] == 100 || state[4] == 130 || state[4] == 70 && state[10] >= 168 && state[10] <= 175)
			{
				flags &= 0xdfffffffffffffffL;
				state[28]++;
				if(state[4] != 70)
				{
					if(state[28] > 21)
					{
						state[25] = 0;
						if(state[4] == 100)
						{
							if(state[28] == 22)
								playSound(33, 1);
							state[38]++;
							if(state[28] > 40)
							{
								setSoftKeys("", labels[200]);
								if(state[4] == 100)
									state[4] = 110;
								stopMusicIfPlaying();
							}
						}
					}
					if(state[28] < 6 || state[10] == 118 && state[28] < 16)
						if(state[5] != 220)
						{
							state[25] = 5;
							entities[0][4] += 4;
						} else
						{
							state[25] = 0;
						}
				}
			}
			if(state[69] == 0)
			{
				if(state[4] != 70 && state[17] == 0)
				{
					if(entities[0][35] != 0)
						entities[0][35]--;
					if(entities[0][35] < 15)
					{
						if(state[4] != 100 && entities[0][33] > 0 && state[12] == 0)
						{
							if(state[79] == 1 && isKeyHeld(cfgValueW) != 0 && (state[24] == 0 || state[24] == 8 && ammo[8] > 0))
							{
								if(attackCharge == 0 && state[24] == 8 && direction == 0 && ammo[8] > 0)
									direction = spawnSprite((short)entities[0][4], (short)(entities[0][5] - 40), 48, 0, 100);
								if(attackCharge <= 20)
									attackCharge++;
							} else
							if(attackCharge != 0)
							{
								if(attackCharge <= 20)
									attackCharge++;
								// charged shot released
								if(state[79] == 0 && isKeyHeld(cfgValueW) == -1 && attackCharge >= 5)
								{
									int slot = allocSprite(100);
									int shotKind = 0;
									if(state[24] == 0)
									{
										entities[slot][4] = (short)(entities[0][4] + 26);
										if(attackCharge < 10)
										{
											if(attackCharge > 5)
											{
												shotKind = 20;
												if(state[27] == 0)
													shotKind = 21;
												entities[slot][5] = (short)(entities[0][5] - 9);
											}
										} else
										if(attackCharge <= 20)
										{
											shotKind = 22;
											if(state[27] == 0)
												shotKind = 23;
											entities[slot][5] = (short)(entities[0][5] - 13);
											playSound(36, 1);
										} else
										if(attackCharge > 20)
										{
											shotKind = 24;
											if(state[27] == 0)
												shotKind = 25;
											entities[slot][5] = (short)(entities[0][5] - 13);
											playSound(39, 1);
										}
										if(state[27] == 0)
											entities[slot][4] = (short)entities[0][4];
										attackCharge = 0;
									}
									if(state[24] == 8)
									{
										clearSprite(direction);
										if(attackCharge >= 10)
											if(attackCharge < 20)
											{
												shotKind = 40;
												playSound(47, 1);
												ammo[8] -= 8;
											} else
											if(attackCharge >= 20)
											{
												shotKind = 44;
												playSound(47, 1);
												ammo[8] -= 12;
											}
										entities[slot][4] = (short)(entities[0][4] + 16);
										if(state[27] == 0)
										{
											if(attackCharge >= 10)
												if(attackCharge < 20)
													shotKind = 41;
												else
												if(attackCharge >= 20)
													shotKind = 45;
											entities[slot][4] = (short)entities[0][4];
										}
										direction = 0;
										attackCharge = 0;
										entities[slot][5] = (short)(entities[0][5] - 12);
									}
									if(shotKind != 0)
									{
										entities[slot][0] = shotKind;
										state[11] = 5;
										state[21]++;
										runScript(slot);
										attackCharge = 0;
										state[21]++;
									}
								}
							}
							if(isKeyHeld(cfgValueW) == 0 && state[20] == 0 && state[11] < 14 && state[4] != 140 && kinds[state[24]] > state[21] && state[64] == 0 && state[29] == 0)
							{
								int fired = 0;
								int shotKind = 0;
								int slot = allocSprite(100);
								if(state[24] == 0)
								{
									if(state[79] == 0)
									{
										entities[slot][4] = (short)(entities[0][4] + 26);
										if(attackCharge < 10)
										{
											shotKind = 20;
											if(state[27] == 0)
												shotKind = 21;
											attackCharge += 2;
											playSound(36, 1);
											entities[slot][5] = (short)(entities[0][5] - 9);
										} else
										if(attackCharge <= 20)
										{
											shotKind = 22;
											if(state[27] == 0)
												shotKind = 23;
											attackCharge = 0;
											playSound(36, 1);
											entities[slot][5] = (short)(entities[0][5] - 13);
										} else
										if(attackCharge > 20)
										{
											shotKind = 24;
											if(state[27] == 0)
												shotKind = 25;
											attackCharge = 0;
											playSound(39, 1);
											entities[slot][5] = (short)(entities[0][5] - 13);
										}
										if(state[27] == 0)
											entities[slot][4] = (short)entities[0][4];
										fired = 1;
									} else
									{
										entities[slot][5] = (short)(entities[0][5] - 9);
										entities[slot][4] = (short)(entities[0][4] + 26);
										if(attackCharge < 10)
										{
											shotKind = 20;
											playSound(36, 1);
										} else
										if(attackCharge < 20)
										{
											shotKind = 22;
											playSound(36, 1);
											entities[slot][5] = (short)(entities[0][5] - 13);
										} else
										if(attackCharge >= 20)
										{
											shotKind = 24;
											playSound(39, 1);
											entities[slot][5] = (short)(entities[0][5] - 13);
										}
										if(state[27] == 0)
										{
											if(attackCharge < 10)
												shotKind = 21;
											else
											if(attackCharge < 20)
												shotKind = 23;
											else
											if(attackCharge >= 20)
												shotKind = 25;
											entities[slot][4] = (short)entities[0][4];
										}
										fired = 1;
										attackCharge = 0;
										if(state[79] == 0)
											flags &= ~(1L << cfgValueW);
									}
								}
								if(state[24] == 1 && ammo[1] > 0)
								{
									shotKind = 78;
									entities[slot][4] = (short)(entities[0][4] + 26);
									if(state[27] == 0)
									{
										shotKind = 79;
										entities[slot][4] = (short)entities[0][4];
									}
									fired = 1;
									playSound(36, 1);
									entities[slot][5] = (short)(entities[0][5] - 12);
									ammo[1] -= 8;
								}
								if(state[24] == 2 && ammo[2] > 0)
									if(state[35] == 0 && ammo[2] >= 12)
									{
										state[35] = 60;
										playSound(42, 1);
										freezeEnemies = 1;
										ammo[2] -= 12;
									} else
									{
										shotKind = 20;
										entities[slot][4] = (short)(entities[0][4] + 26);
										if(state[27] == 0)
										{
											shotKind = 21;
											entities[slot][4] = (short)entities[0][4];
										}
										fired = 1;
										playSound(36, 1);
										entities[slot][5] = (short)(entities[0][5] - 9);
									}
								if(state[24] == 3 && ammo[3] > 0)
								{
									shotKind = 96;
									entities[slot][4] = (short)(entities[0][4] + 16);
									if(state[27] == 0)
									{
										shotKind = 97;
										entities[slot][4] = (short)entities[0][4];
									}
									entities[slot][5] = (short)(entities[0][5] - 12);
									fired = 1;
									playSound(36, 1);
									ammo[3] -= 8;
									direction = slot;
								}
								if(state[24] == 4 && ammo[4] > 0 && attackDelay == 0)
								{
									shotKind = 28;
									entities[slot][4] = (short)(entities[0][4] + 8);
									entities[slot][5] = (short)(entities[0][5] - 24);
									fired = 1;
									playSound(36, 1);
									ammo[4] -= 12;
								}
								if(state[24] == 5 && ammo[5] > 0)
									if(state[68] != 0)
									{
										shotKind = 20;
										entities[slot][4] = (short)(entities[0][4] + 16);
										if(state[27] == 0)
										{
											shotKind = 21;
											entities[slot][4] = (short)entities[0][4];
										}
										fired = 1;
										playSound(36, 1);
										entities[slot][5] = (short)(entities[0][5] - 9);
									} else
									if(state[21] == 0)
									{
										shotKind = 160;
										entities[slot][4] = (short)(entities[0][4] + 32);
										if(state[27] == 0)
										{
											shotKind = 160;
											entities[slot][4] = (short)(entities[0][4] - 24);
										}
										entities[slot][5] = 0;
										fired = 1;
										playSound(36, 1);
										state[68] = slot;
									}
								if(state[24] == 6 && ammo[6] > 0)
								{
									shotKind = 32;
									entities[slot][4] = (short)(entities[0][4] + 26);
									if(state[27] == 0)
									{
										shotKind = 33;
										entities[slot][4] = (short)entities[0][4];
									}
									fired = 1;
									playSound(44, 1);
									entities[slot][5] = (short)(entities[0][5] - 12);
									ammo[6] -= 8;
									if(state[80] == 0)
										flags &= ~(1L << cfgValueW);
								}
								if(state[24] == 7 && ammo[7] > 0)
									if(state[68] != 0)
									{
										shotKind = 20;
										entities[slot][4] = (short)(entities[0][4] + 16);
										if(state[27] == 0)
										{
											shotKind = 21;
											entities[slot][4] = (short)(entities[0][4] - 16);
										}
										fired = 1;
										playSound(36, 1);
										entities[slot][5] = (short)(entities[0][5] - 2);
									} else
									{
										hitCounter = 0;
										if(state[21] == 0)
										{
											shotKind = 160;
											entities[slot][4] = (short)(entities[0][4] + 32);
											if(state[27] == 0)
											{
												shotKind = 160;
												entities[slot][4] = (short)(entities[0][4] - 24);
											}
											entities[slot][5] = 0;
											fired = 1;
											playSound(36, 1);
											state[68] = slot;
										}
									}
								if(state[24] == 8 && ammo[8] > 0)
								{
									if(state[79] == 0 && attackCharge < 2)
									{
										if(attackCharge == 0)
										{
											shotKind = 36;
											entities[slot][4] = (short)(entities[0][4] + 16);
											if(state[27] == 0)
											{
												shotKind = 37;
												entities[slot][4] = (short)entities[0][4];
											}
											entities[slot][0] = shotKind;
											attackCharge += 2;
											ammo[8] -= 4;
											fired = 1;
											if(direction == 0)
												direction = spawnSprite((short)entities[0][4], (short)(entities[0][5] - 40), 48, 0, 100);
										} else
										if(attackCharge < 10)
											clearSprite(direction);
										else
										if(attackCharge < 20)
										{
											ammo[8] -= 8;
											clearSprite(direction);
											shotKind = 40;
											entities[slot][4] = (short)(entities[0][4] + 16);
											if(state[27] == 0)
											{
												shotKind = 41;
												entities[slot][4] = (short)entities[0][4];
											}
											fired = 1;
										} else
										if(attackCharge >= 20)
										{
											ammo[8] -= 12;
											clearSprite(direction);
											shotKind = 44;
											entities[slot][4] = (short)(entities[0][4] + 16);
											if(state[27] == 0)
											{
												shotKind = 45;
												entities[slot][4] = (short)entities[0][4];
											}
											fired = 1;
										}
										if(fired == 1)
											if(attackCharge >= 10)
												playSound(47, 1);
											else
												playSound(46, 1);
										entities[slot][5] = (short)(entities[0][5] - 12);
									} else
									{
										if(attackCharge < 10)
										{
											shotKind = 36;
											ammo[8] -= 4;
											clearSprite(direction);
											fired = 1;
										} else
										if(attackCharge < 20)
										{
											ammo[8] -= 8;
											clearSprite(direction);
											shotKind = 40;
											fired = 1;
										} else
										if(attackCharge >= 20)
										{
											ammo[8] -= 12;
											clearSprite(direction);
											shotKind = 44;
											fired = 1;
										}
										entities[slot][4] = (short)(entities[0][4] + 16);
										if(state[27] == 0)
										{
											if(attackCharge < 10)
												shotKind = 37;
											else
											if(attackCharge < 20)
												shotKind = 41;
											else
											if(attackCharge >= 20)
												shotKind = 45;
											entities[slot][4] = (short)entities[0][4];
										}
										if(fired == 1)
											if(attackCharge >= 10)
												playSound(47, 1);
											else
												playSound(46, 1);
										entities[slot][5] = (short)(entities[0][5] - 12);
										attackCharge = 0;
									}
									if(ammo[8] < 0)
										ammo[8] = 0;
								}
								if(state[24] == 9 && ammo[9] > 0)
								{
									if(state[68] != 0)
									{
										shotKind = 20;
										entities[slot][4] = (short)(entities[0][4] + 20);
										if(state[27] == 0)
										{
											shotKind = 21;
											entities[slot][4] = (short)entities[0][4];
										}
										fired = 1;
										playSound(36, 1);
										entities[slot][5] = (short)(entities[0][5] - 9);
									} else
									{
										hitCounter = 0;
										if(state[21] == 0)
										{
											shotKind = 160;
											entities[slot][4] = (short)(entities[0][4] + 36);
											if(state[27] == 0)
											{
												shotKind = 160;
												entities[slot][4] = (short)(entities[0][4] - 24);
											}
											entities[slot][5] = 0;
											fired = 1;
											playSound(36, 1);
											state[68] = slot;
										}
									}
								}
								if(state[24] == 10 && ammo[10] > 0)
								{
									shotKind = 51;
									entities[slot][4] = (short)(entities[0][4] + 26);
									if(state[27] == 0)
									{
										shotKind = 52;
										entities[slot][4] = (short)entities[0][4];
									}
									fired = 1;
									playSound(49, 1);
									entities[slot][5] = (short)(entities[0][5] - 12);
									ammo[10] -= 4;
								}
								if(state[24] == 11 && ammo[11] > 0 && state[36] == 0 && climbing == 0)
									if(state[120] == 3 && state[36] != 0)
									{
										shotKind = 20;
										entities[slot][4] = (short)(entities[0][4] + 16);
										if(state[27] == 0)
										{
											shotKind = 21;
											entities[slot][4] = (short)entities[0][4];
										}
										fired = 1;
										playSound(36, 1);
										entities[slot][5] = (short)(entities[0][5] - 12);
									} else
									{
										shotKind = 1255;
										entities[slot][4] = (short)(entities[0][4] + 2);
										if(state[27] == 0)
										{
											shotKind = 1255;
											entities[slot][4] = (short)(entities[0][4] + 14);
										}
										fired = 1;
										playSound(50, 1);
										entities[slot][5] = (short)(entities[0][5] - 16);
										ammo[11] -= 8;
										flags = 0L;
									}
								if(state[24] == 12 && ammo[12] > 0)
								{
									shotKind = 71;
									entities[slot][4] = (short)(entities[0][4] + 26);
									if(state[27] == 0)
									{
										shotKind = 72;
										entities[slot][4] = (short)entities[0][4];
									}
									fired = 1;
									playSound(36, 1);
									entities[slot][5] = (short)(entities[0][5] - 12);
									ammo[12] -= 4;
								}
								if(state[24] == 13 && ammo[13] > 0 && count == 0)
								{
									shotKind = 0;
									if(state[140] == 0)
									{
										shotKind = 1204;
										count = 8;
										colors[0] = slot;
									} else
									if(state[142] == 0)
									{
										shotKind = 1212;
										count = 8;
										colors[1] = slot;
									} else
									if(state[144] == 0)
									{
										shotKind = 1219;
										count = 8;
										colors[2] = slot;
									}
									if(shotKind != 0)
									{
										entities[slot][4] = (short)(entities[0][4] + 32);
										if(state[27] == 0)
											entities[slot][4] = (short)(entities[0][4] - 14);
										fired = 1;
										playSound(36, 1);
										entities[slot][5] = (short)(entities[0][5] - 9);
										ammo[13] -= 8;
									}
								}
								if(fired == 1)
								{
									attackDelay = 2;
									if(ammo[state[24]] < 0)
										ammo[state[24]] = 0;
									state[20] = 1;
									if(slot == -1 || shotKind == 0)
										return;
									entities[slot][0] = shotKind;
									state[11] = 5;
									state[21]++;
									runScript(slot);
								}
							}
							if(isKeyHeld(bgmId) == 0 && airborne == 0)
							{
								if(climbing == 0)
								{
									if(state[36] == 0 || state[120] == 3)
									{
										int straddle = 0;
										if(entities[0][4] % 16 != 0)
											straddle = 1;
										if(tileTypes[mapData[((entities[0][5] - 4) / 16 + 3) * state[53] + entities[0][4] / 16 + 1] & 0xff] != 1 && tileTypes[mapData[((entities[0][5] - 4) / 16 + 3) * state[53] + entities[0][4] / 16 + 1 + straddle] & 0xff] != 1)
										{
											state[120] = 0;
											state[121] = 0;
											state[64] = 0;
											airborne = 1;
											state[36] = 1;
											jumpIndex = 0;
											if(entities[0][4] % 4 != 0)
												entities[0][4] = (short)(entities[0][4] / 4 << 2);
											state[77] = 0;
										}
									}
								} else
								if(isKeyHeld(keyUp) == -1 && isKeyHeld(cfgValueY) == -1 && isKeyHeld(keyDown) == -1 && isKeyHeld(cfgValueZ) == -1)
								{
									state[36] = 2;
									jumpIndex = 5;
									climbing = 0;
									updatePlayerFrame();
								}
							}
							if(state[24] == 9 && state[77] != 0 && Math.abs(entities[state[77]][4] - entities[0][4]) < 16)
							{
								if((isKeyHeld(keyUp) == 0 || isKeyHeld(cfgValueY) == 0) && entities[0][5] > 24)
								{
									state[26] -= 2;
									entities[state[77]][5] -= 2;
								}
								if(isKeyHeld(keyDown) == 0 || isKeyHeld(cfgValueZ) == 0)
								{
									state[26] += 2;
									entities[state[77]][5] += 2;
								}
							}
							if(state[24] == 7 && state[78] != 0)
							{
								if((isKeyHeld(keyUp) == 0 || isKeyHeld(cfgValueY) == 0) && entities[0][5] > 24 && state[116] + 16 < entities[0][5])
									state[26] -= 4;
								if(isKeyHeld(keyDown) == 0 || isKeyHeld(cfgValueZ) == 0)
									state[26] += 4;
								if(isKeyHeld(keyLeft) == 0)
								{
									state[25] -= 4;
									if(state[27] == 1)
									{
										entities[state[78]][0] = 185;
										state[27] = 0;
									}
								}
								if(isKeyHeld(keyRight) == 0)
								{
									state[25] += 4;
									if(state[27] == 0)
									{
										entities[state[78]][0] = 179;
										state[27] = 1;
									}
								}
							}
							if(entities[0][35] < 15 && (state[24] != 11 || state[120] != 1 && state[120] != 3))
								if(climbing == 0)
								{
									if(state[77] == 0 && state[78] == 0)
									{
										if(isKeyHeld(keyLeft) != 0 && (state[64] == 0 || state[27] != 0) || isKeyHeld(keyRight) == 0)
										{
											if(isKeyHeld(keyRight) != 0 && (state[64] == 0 || state[27] != 1) || isKeyHeld(keyLeft) == 0)
											{
												if(state[11] == 0)
												{
													animTick = 0;
													if(state[36] == 0)
														tileMap[playerAnim][7] = 0;
												} else
												{
													tileMap[playerAnim][7] = 4;
												}
											} else
											{
												state[27] = 1;
												if(state[27] != 1 || isKeyHeld(keyLeft) == 0)
												{
													animTick = 0;
													state[27] = 0;
												}
												state[25] += 4;
												if(state[64] != 0)
													state[25] = 8;
											}
										} else
										{
											state[27] = 0;
											if(state[27] != 0 || isKeyHeld(keyRight) == 0)
											{
												animTick = 0;
												state[27] = 1;
											}
											state[25] -= 4;
											if(state[64] != 0)
												state[25] = -8;
										}
									}
								} else
								{
									if(isKeyHeld(keyLeft) == 0)
										state[27] = 0;
									if(isKeyHeld(keyRight) == 0)
										state[27] = 1;
								}
							if(state[162] == 1)
								state[25] += 4;
							if(state[77] == 0)
							{
								int tileRight = mapData[(entities[0][5] / 16 + 3) * state[53] + entities[0][4] / 16 + 2] & 0xff;
								int tileHere = mapData[(entities[0][5] / 16 + 3) * state[53] + entities[0][4] / 16 + 1] & 0xff;
								int tileBelow = mapData[(entities[0][5] / 16 + 4) * state[53] + entities[0][4] / 16 + 1] & 0xff;
								switch(state[9])
								{
								case 5: // '\005'
									if(tileRight >= 75 && tileRight <= 80 && tileHere >= 75 && tileHere <= 80)
										state[25] -= 2;
									if(tileRight >= 105 && tileRight <= 111 && tileHere >= 105 && tileHere <= 111)
										state[25] -= 2;
									if(tileRight >= 107 && tileRight <= 123 && tileHere >= 117 && tileHere <= 123)
										state[25] += 2;
									break;

								case 8: // '\b'
									if(tileTypes[tileBelow] == 5 && state[25] != 0)
										state[25] /= 2;
									break;
								}
							}
						}
					} else
					if(state[27] == 0)
					{
						state[25] = 4;
					} else
					{
						state[25] = -4;
					}
					if(entities[0][33] > 0 && (state[24] != 11 || state[120] != 1 && state[120] != 3))
					{
						int belowTiles[] = new int[2];
						belowTiles[0] = mapData[(entities[0][5] / 16 + 4) * state[53] + entities[0][4] / 16 + 1] & 0xff;
						belowTiles[1] = mapData[(entities[0][5] / 16 + 4) * state[53] + (entities[0][4] + 16) / 16 + 1] & 0xff;
						if(state[9] == 1 && (belowTiles[0] >= 113 && belowTiles[0] <= 119 || belowTiles[0] == 4 || belowTiles[0] == 10 || belowTiles[0] == 12 || belowTiles[0] == 95 || belowTiles[0] == 111) || state[9] == 5 && (belowTiles[0] == 87 || belowTiles[0] == 167) || state[9] == 12 && belowTiles[0] >= 80 || state[10] == 169)
							jumpState = 1;
						else
						if(jumpState == 1)
						{
							jumpState = 0;
							jumpIndex /= 2;
						}
						if(isKeyHeld(bgmId) == -1 && climbing == 0 && state[67] == 0 && state[36] == 1)
						{
							state[36] = 2;
							jumpIndex = frameSteps[jumpState].length / 2;
						}
						if(state[36] == 1)
						{
							int straddle = 0;
							int headClear = 0;
							if(entities[0][4] % 16 != 0)
								straddle = 1;
							try
							{
								if(tileTypes[mapData[((entities[0][5] - state[82] - 8) / 16 + 3) * state[53] + entities[0][4] / 16 + 1] & 0xff] != 1 && tileTypes[mapData[((entities[0][5] - state[82] - 8) / 16 + 3) * state[53] + entities[0][4] / 16 + 1 + straddle] & 0xff] != 1)
									headClear = 1;
							}
							catch(Exception exception) {
								state[36] = 2;
								state[67] = 0;
							}
							if(headClear != 1 && jumpIndex != 0)
							{
								entities[0][5] = (short)(((entities[0][5] - 4) / 16 << 4) + 14);
								state[36] = 2;
								state[67] = 0;
							} else
							{
								if(state[67] != 0)
								{
									entities[0][5] -= 16;
									state[67]--;
									state[64] = 0;
								} else
								if(jumpIndex == 0 && headClear == 0)
									entities[0][5] -= 4;
								else
									entities[0][5] -= frameSteps[jumpState][jumpIndex];
								if(jumpIndex == frameSteps[jumpState].length - 1)
								{
									jumpIndex = frameSteps[jumpState].length - 1;
									state[36] = 2;
									state[67] = 0;
								} else
								{
									jumpIndex++;
								}
							}
						} else
						if((state[36] == 2 || state[36] == 0) && climbing == 0 && state[78] == 0 && (state[24] != 11 || state[120] != 1 && state[120] != 3))
						{
							if(moveVertical() == 0)
							{
								if(state[36] == 0)
								{
									state[36] = 2;
									if(jumpState == 0)
										jumpIndex = frameSteps[jumpState].length / 2;
									else
										jumpIndex = frameSteps[jumpState].length / 2 + 2;
								}
								entities[0][5] += frameSteps[jumpState][jumpIndex];
								state[64] = 0;
								aimCounter = 0;
								state[77] = 0;
								updatePlayerFrame();
							}
							if(jumpIndex != 0)
								jumpIndex--;
							if(state[77] == 1)
								tileMap[0][7] = 0;
						}
						if((isKeyHeld(keyUp) == 0 || isKeyHeld(cfgValueY) == 0) && state[78] == 0)
							if(climbing == 0)
							{
								if(entities[0][5] >= 0)
									if(isPassable((entities[0][5] / 16 + 3) * state[53] + entities[0][4] / 16 + 1) == 0)
									{
										entities[0][4] = (short)(entities[0][4] / 16 << 4);
										climbing = 1;
										state[67] = 0;
										state[77] = 0;
										state[36] = 0;
										jumpIndex = 0;
										animTick = 0;
									} else
									if(isPassable((entities[0][5] / 16 + 3) * state[53] + (entities[0][4] + 4) / 16 + 1) == 0)
									{
										entities[0][4] = (short)(entities[0][4] / 16 + 1 << 4);
										climbing = 1;
										state[67] = 0;
										state[77] = 0;
										state[36] = 0;
										jumpIndex = 0;
										animTick = 0;
									}
							} else
							if(entities[0][5] > -8)
								if(isPassable(((entities[0][5] - 8) / 16 + 3) * state[53] + (entities[0][4] / 16 + 1)) == 0)
								{
									entities[0][4] = (short)(entities[0][4] / 16 << 4);
									entities[0][5] -= 4;
									state[25] = 0;
									animTick++;
								} else
								{
									entities[0][5] = (short)((entities[0][5] - 8) / 16 << 4);
									climbing = 0;
									animTick = 0;
								}
						if((isKeyHeld(keyDown) == 0 || isKeyHeld(cfgValueZ) == 0) && state[36] == 0 && state[77] == 0 && state[78] == 0 && state[64] == 0)
							if(climbing == 1)
							{
								if(entities[0][5] < 220)
									if(isPassable(((entities[0][5] + 16) / 16 + 3) * state[53] + (entities[0][4] + 8) / 16 + 1) == 1)
									{
										animTick++;
										climbing = 0;
										tileMap[playerAnim][7] = 0;
										entities[0][5] = (short)(entities[0][5] / 16 << 4);
										animTick = 0;
										state[36] = 2;
										state[11] = 0;
										updatePlayerFrame();
									} else
									{
										entities[0][5] += 4;
										animTick++;
									}
								else
								{
									entities[0][5] += 4;
									animTick++;
								}
							} else
							if(isPassable(((entities[0][5] + 16) / 16 + 3) * state[53] + entities[0][4] / 16 + 1) == 0)
							{
								entities[0][4] = (short)(entities[0][4] / 16 << 4);
								climbing = 1;
								state[67] = 0;
								state[77] = 0;
								tileMap[playerAnim][7] = 11;
								state[36] = 0;
								jumpIndex = 0;
								entities[0][5] += 16;
								state[25] = 0;
							} else
							if(isPassable(((entities[0][5] + 16) / 16 + 3) * state[53] + (entities[0][4] + 8) / 16 + 1) == 0)
							{
								entities[0][4] = (short)(entities[0][4] / 16 + 1 << 4);
								climbing = 1;
								state[67] = 0;
								state[77] = 0;
								tileMap[playerAnim][7] = 11;
								state[36] = 0;
								jumpIndex = 0;
								entities[0][5] += 16;
								state[25] = 0;
							} else
							if(state[77] == 1)
							{
								if(moveVertical() == 0)
								{
									entities[0][5]++;
									entities[state[68]][5]++;
								}
							} else
							if(state[64] == 0 && state[67] == 0)
							{
								if(state[4] != 100 && state[4] != 130)
								{
									state[64] = 6;
									airborne = 1;
								}
							} else
							{
								int straddle = 0;
								if(entities[0][4] % 16 != 0)
									straddle = 1;
								if(tileTypes[mapData[((entities[0][5] - 4) / 16 + 3) * state[53] + entities[0][4] / 16 + 1] & 0xff] != 1 && tileTypes[mapData[((entities[0][5] - 4) / 16 + 3) * state[53] + entities[0][4] / 16 + 1 + straddle] & 0xff] != 1)
								{
									state[64] = 0;
									airborne = 1;
									state[36] = 1;
									if(entities[0][4] % 4 != 0)
										entities[0][4] = (short)(entities[0][4] / 4 << 2);
								}
							}
						if(climbing == 1)
							updatePlayerFrame();
						if(state[4] != 100 && climbing == 0)
						{
							for(int step = 0; step < Math.abs(state[25]) / 2; step++)
								movePlayer(0);

							for(int step = 0; step < Math.abs(state[26]) / 2; step++)
								movePlayer(1);

						}
						if(((mapData[0] & 0xff) != 240 || (mapData[0] & 0xff) == 240 && state[38] != 0) && (entities[0][35] == 0 || entities[0][5] > 240) && (isFree(entities[0][4], entities[0][5]) == 0 || isFree(entities[0][4], entities[0][5] - 8) == 0 || isFree(entities[0][4] + 12, entities[0][5]) == 0 || isFree(entities[0][4] + 12, entities[0][5] - 8) == 0))
							entities[0][33] = 0;
					}
				} else
				{
					state[17]--;
					if(state[17] <= 0)
						state[17] = 0;
				}
				if(entities[0][5] <= 0 && climbing == 1)
					if(state[55] == 0)
					{
						if(exitFlags[0] != 0)
						{
							exitDirection = 1;
							state[4] = 150;
							index = 0;
						}
					} else
					if(exitFlags[4] != 0)
					{
						exitDirection = 5;
						state[4] = 150;
						index = 0;
					}
				if(entities[0][5] >= 256)
					if(state[55] == 0)
					{
						if(exitFlags[1] != 0)
						{
							exitDirection = 2;
							state[4] = 150;
							index = 0;
						}
					} else
					if(exitFlags[5] != 0)
					{
						exitDirection = 6;
						state[4] = 150;
						index = 0;
					}
				if(exitFlags[2] != 0 && entities[0][4] <= -16)
				{
					exitDirection = 3;
					state[4] = 150;
					index = 0;
				}
				if(exitFlags[3] != 0 && entities[0][4] - state[55] >= 232)
				{
					exitDirection = 4;
					state[4] = 150;
					index = 0;
				}
				if(entities[0][5] >= 256 && exitDirection != 2 && exitDirection != 6 && climbing != 1)
					entities[0][33] = 0;
				if(direction != 0)
				{
					entities[direction][4] = entities[0][4] + 8;
					entities[direction][5] = entities[0][5];
					if(state[24] == 8)
						entities[direction][5] = entities[0][5] - 40;
				}
				if(entities[0][33] <= 0)
				{
					setSoftKeys("", "");
					clearSprite(state[78]);
					state[78] = 0;
					state[12] = 0;
					if(direction != 0)
					{
						attackCharge = 0;
						clearSprite(direction);
					}
					if(state[22] == 0)
					{
						stopSound();
						if(entities[0][5] < 240)
							spawnSprite((short)(entities[0][4] + 2 + 8), (short)(entities[0][5] + 2 - 8), 2, 0, 160);
						else
							playSound(34, 1);
						lastAction = 999;
						if(state[30] == 1 && state[8] >= 0)
							state[8]--;
					}
					state[22]++;
					if(state[22] >= 30)
					{
						state[10] = (exitFlags[2] & 0xff) - 1;
						pushState(220);
						state[7] = 0;
						state[37] = 0;
						return;
					}
				}
				if(state[64] != 0)
				{
					state[64]--;
					byte tileLeft = tileTypes[0xff & mapData[(entities[0][5] / 16 + 2) * state[53] + (entities[0][4] - 2) / 16 + 2]];
					byte tileCenter = tileTypes[0xff & mapData[(entities[0][5] / 16 + 2) * state[53] + entities[0][4] / 16 + 1]];
					if(state[64] == 0 && (tileLeft == 1 || tileCenter == 1 || tileLeft == 5 || tileCenter == 5 || tileLeft == 6 || tileCenter == 6 || tileLeft == 11 && state[129] == 1 || tileCenter == 11 && state[129] == 1 || tileLeft == 12 && state[130] == 1 || tileCenter == 12 && state[130] == 1 || tileLeft == 13 && state[131] == 1 || tileCenter == 13 && state[131] == 1 || tileLeft == 14 && state[132] == 1 || tileCenter == 14 && state[132] == 1))
					{
						state[64] = 1;
						airborne = 1;
					}
				}
				if(state[11] != 0)
					state[11]--;
				if(state[17] == 0)
					updatePlayerFrame();
				if(state[25] != 0 || state[75] != 0)
					scrollView();
				state[25] = 0;
			} else
			{
				flags &= 0xdfffffffffffffffL;
				state[69]--;
				if(state[69] == 0 && (mapData[0] & 0xff) != 240)
					setSoftKeys("", labels[200]);
			}
			if(state[19] < 4 && flags3[(state[9] << 2) + state[19] + 1] != 9)
				state[19]++;
			else
				state[19] = 0;
			if(state[10] == 88 || state[10] == 23 || state[10] == 25)
			{
				if(state[10] == 23 || state[10] == 25)
				{
					if(state[83] == 0)
						state[82] += 4;
					else
						state[82] -= 4;
					if(state[82] == 80 || state[82] == 0)
						state[83] = ~state[83];
				}
				if(state[10] == 88)
				{
					if(state[83] == 0)
						state[82] += 4;
					else
						state[82] -= 4;
					if(state[82] == 64 || state[82] == 0)
						state[83] = ~state[83];
					if(entities[0][4] > 256 && entities[0][5] > 192)
						entities[0][33] = 0;
				}
			}
		} else
		{
			if(fireTimer != 0)
			{
				if(entities[0][33] == 20)
					fireTimer = 0;
				else
				{
					fireTimer--;
					entities[0][33]++;
				}
				if(fireTimer == 0)
					stopMusicIfPlaying();
			}
			if(healTimer != 0)
			{
				healTimer--;
				ammo[state[24]] += 4;
				if(ammo[state[24]] > 80)
					ammo[state[24]] = 80;
				if(healTimer == 0)
					stopMusicIfPlaying();
			}
		}
		setClipRect(graphics, 0, 0, 240, 240);
		if(!deviceModel.substring(4).equals(""))
		{
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, 240, 240);
			if(state[10] != 88 && state[10] != 23 && state[10] != 25)
			{
				if(state[43] == 1)
				{
					setColor(graphics, 0, 0, 0);
					fillRect(graphics, 0, 0, 240, 240);
				} else
				if(state[43] == 2)
				{
					setColor(graphics, 255, 255, 255);
					fillRect(graphics, 0, 0, 240, 240);
				} else
				if(state[43] == 3)
				{
					setColor(graphics, 255, 0, 0);
					fillRect(graphics, 0, 0, 240, 240);
				} else
				{
					for(int row = 0; row < 15; row++)
					{
						for(int col = 0; col < 17; col++)
							drawSprite(graphics, 6, 16, 16, (col << 4) - state[55] % 16 - 8, row << 4, tintTile(flags3[(state[9] << 2) + state[19]], mapData[(row + 4) * state[53] + col + 1 + state[55] / 16] & 0xff));

					}

				}
			} else
			{
				setClipRect(graphics, 0, 0, 240, 240);
				if(state[10] == 23 || state[10] == 25)
				{
					setColor(graphics, 48, 176, 240);
					fillRect(graphics, 0, 0, 240, 120);
					for(int row = 0; row < 15; row++)
					{
						for(int col = 0; col < 17; col++)
							if(row < 8)
								drawSprite(graphics, 6, 16, 16, (col << 4) - state[55] % 16 - 8, (row << 4) + state[82], tintTile(flags3[(state[9] << 2) + state[19]], mapData[(row + 4) * state[53] + col + 1 + state[55] / 16] & 0xff));
							else
								drawSprite(graphics, 6, 16, 16, (col << 4) - state[55] % 16 - 8, row << 4, tintTile(flags3[(state[9] << 2) + state[19]], mapData[(row + 4) * state[53] + col + 1 + state[55] / 16] & 0xff));

					}

				}
				if(state[10] == 88)
				{
					setClipRect(graphics, 0, 0, 240, 240);
					setColor(graphics, 56, 184, 248);
					fillRect(graphics, 0, 0, 240, 120);
					for(int row = -4; row < 15; row++)
					{
						for(int col = 0; col < 17; col++)
							if(row < 12)
							{
								if(row < 0)
									drawSprite(graphics, 6, 16, 16, (col << 4) - state[55] % 16 - 8, (row << 4) + state[82], tintTile(flags3[(state[9] << 2) + state[19]], mapData[(row + 8) * state[53] + col + 1 + state[55] / 16] & 0xff));
								else
									drawSprite(graphics, 6, 16, 16, (col << 4) - state[55] % 16 - 8, (row << 4) + state[82], tintTile(flags3[(state[9] << 2) + state[19]], mapData[(row + 4) * state[53] + col + 1 + state[55] / 16] & 0xff));
							} else
							{
								drawSprite(graphics, 6, 16, 16, (col << 4) - state[55] % 16 - 8, row << 4, tintTile(flags3[(state[9] << 2) + state[19]], mapData[(row + 4) * state[53] + col + 1 + state[55] / 16] & 0xff));
							}

					}

				}
			}
		} else
		if(state[10] != 88 && state[10] != 23 && state[10] != 25)
		{
			if(state[43] == 1)
			{
				setColor(graphics, 0, 0, 0);
				fillRect(graphics, 0, 0, 240, 240);
			} else
			if(state[43] == 2)
			{
				setColor(graphics, 255, 255, 255);
				fillRect(graphics, 0, 0, 240, 240);
			} else
			if(state[43] == 3)
			{
				setColor(graphics, 255, 0, 0);
				fillRect(graphics, 0, 0, 240, 240);
			} else
			{
				drawImageAt(graphics, backgrounds[flags3[(state[9] << 2) + state[19]]], 0 - state[55] % 272 - 8, 0);
				drawImageAt(graphics, backgrounds[flags3[(state[9] << 2) + state[19]]], 272 - state[55] % 272 - 8, 0);
			}
		} else
		{
			setClipRect(graphics, 0, 0, 240, 240);
			if(state[10] == 23 || state[10] == 25)
			{
				setColor(graphics, 48, 176, 240);
				fillRect(graphics, 0, 0, 240, 120);
				drawImageAt(graphics, backgrounds[0], 0 - state[55] % 272 - 8, state[82]);
				drawImageAt(graphics, backgrounds[0], 272 - state[55] % 272 - 8, state[82]);
				setClipRect(graphics, 0, 128, 240, 112);
				drawImageAt(graphics, backgrounds[0], 0 - state[55] % 272 - 8, 0);
				drawImageAt(graphics, backgrounds[0], 272 - state[55] % 272 - 8, 0);
			}
			if(state[10] == 88)
			{
				setClipRect(graphics, 0, 0, 240, 240);
				setColor(graphics, 56, 184, 248);
				fillRect(graphics, 0, 0, 240, 120);
				drawImageAt(graphics, backgrounds[0], 0 - state[55] % 272 - 8, 0);
				drawImageAt(graphics, backgrounds[0], 272 - state[55] % 272 - 8, 0);
				drawImageAt(graphics, backgrounds[0], 0 - state[55] % 272 - 8, state[82]);
				drawImageAt(graphics, backgrounds[0], 272 - state[55] % 272 - 8, state[82]);
				setClipRect(graphics, 0, 192, 240, 48);
				drawImageAt(graphics, backgrounds[0], 0 - state[55] % 272 - 8, 0);
				drawImageAt(graphics, backgrounds[0], 272 - state[55] % 272 - 8, 0);
			}
		}
		if(state[50] == 60 || state[50] == 58 || state[50] == 56)
		{
			setClipRect(graphics, 0, 0, 240, 240);
			setColor(graphics, 255, 255, 255);
			fillRect(graphics, 0, 0, 240, 240);
		}
		if(state[50] > 0)
			state[50]--;
		setClipRect(graphics, 0, 0, 240, 240);
		drawObjects();
		if(state[69] != 0 && state[69] % 8 != 0)
			drawCenteredText(graphics, 112, labels[181]);
		if((mapData[0] & 0xff) == 240 && state[38] == 0 && state[4] != 100)
			attackCharge = 0;
		setClipRect(graphics, 0, 0, 240, 240);
		if(state[159] == 0)
		{
			setColor(graphics, 255, 255, 255);
			graphics.drawRect(16, 214, 82, 9);
			setColor(graphics, 0, 0, 0);
			graphics.fillRect(17, 215, 81, 8);
			setColor(graphics, 255, 255, 255);
			graphics.drawRect(16, 228, 82, 9);
			setColor(graphics, 0, 0, 0);
			graphics.fillRect(17, 229, 81, 8);
			switch(state[24])
			{
			case 0: // '\0'
				setColor(graphics, 255, 231, 165);
				break;

			case 1: // '\001'
				setColor(graphics, 0, 115, 239);
				break;

			case 2: // '\002'
				setColor(graphics, 191, 0, 191);
				break;

			case 3: // '\003'
				setColor(graphics, 63, 191, 255);
				break;

			case 4: // '\004'
				setColor(graphics, 131, 211, 19);
				break;

			case 5: // '\005'
				setColor(graphics, 219, 43, 0);
				break;

			case 6: // '\006'
				setColor(graphics, 188, 188, 188);
				break;

			case 7: // '\007'
				setColor(graphics, 219, 43, 0);
				break;

			case 8: // '\b'
				setColor(graphics, 255, 119, 99);
				break;

			case 9: // '\t'
				setColor(graphics, 219, 43, 0);
				break;

			case 10: // '\n'
				setColor(graphics, 139, 115, 0);
				break;

			case 11: // '\013'
				setColor(graphics, 219, 43, 0);
				break;

			case 12: // '\f'
				setColor(graphics, 117, 117, 117);
				break;

			case 13: // '\r'
				setColor(graphics, 219, 43, 0);
				break;
			}
			if(state[24] != 0)
			{
				for(int n = 0; n < (ammo[state[24]] + 1) / 4; n++)
					graphics.fillRect(18 + (n << 2), 230, 3, 6);

			} else
			{
				if(attackCharge != 21 || state[19] % 2 == 0)
				{
					for(int n = 0; n < attackCharge; n++)
					{
						setClipRect(graphics, 17, 229, 81, 8);
						graphics.fillRect(18 + (n << 2), 230, 6, 6);
					}

				}
				setClipRect(graphics, 0, 0, 240, 240);
				setColor(graphics, 0, 0, 0);
				graphics.fillRect(97, 229, 1, 8);
			}
			setColor(graphics, 255, 231, 165);
			for(int n = 0; n < entities[0][33]; n++)
				graphics.fillRect(18 + (n << 2), 216, 3, 6);

			setColor(graphics, 255, 255, 255);
			for(int n = 0; n < entities[0][33]; n++)
				graphics.fillRect(18 + (n << 2), 218, 3, 2);

			if(state[104] > 0 && (mapData[0] & 0xff) == 240 && state[38] > 0)
			{
				setColor(graphics, 255, 255, 255);
				graphics.drawRect(136, 214, 82, 9);
				setColor(graphics, 0, 0, 0);
				graphics.fillRect(137, 215, 81, 8);
				for(int n = 0; n < state[38]; n++)
				{
					pickColor:
					{
						useRed:
						switch(state[9])
						{
						case 0: // '\0'
							setColor(graphics, 255, 255, 0);
							break pickColor;

						case 1: // '\001'
							setColor(graphics, 0, 255, 0);
							break pickColor;

						case 2: // '\002'
							setColor(graphics, 160, 60, 0);
							break pickColor;

						case 3: // '\003'
							setColor(graphics, 0, 0, 255);
							if(state[10] == 56)
								break;
							break pickColor;

						case 4: // '\004'
							setColor(graphics, 128, 128, 128);
							break pickColor;

						case 5: // '\005'
							setColor(graphics, 0, 255, 255);
							break pickColor;

						case 6: // '\006'
							setColor(graphics, 255, 100, 0);
							break pickColor;

						case 7: // '\007'
							setColor(graphics, 255, 0, 255);
							break pickColor;

						case 8: // '\b'
						case 9: // '\t'
						case 10: // '\n'
						case 11: // '\013'
						case 12: // '\f'
						case 13: // '\r'
						case 14: // '\016'
						case 15: // '\017'
							switch(state[10])
							{
							case 58: // ':'
							case 168:
								setColor(graphics, 255, 255, 0);
								break pickColor;

							case 59: // ';'
							case 169:
								setColor(graphics, 0, 255, 0);
								break pickColor;

							case 60: // '<'
							case 170:
								setColor(graphics, 160, 60, 0);
								break pickColor;

							case 61: // '='
							case 171:
								setColor(graphics, 0, 0, 255);
								break pickColor;

							case 62: // '>'
							case 172:
								setColor(graphics, 128, 128, 128);
								break pickColor;

							case 63: // '?'
							case 173:
								setColor(graphics, 0, 255, 255);
								break pickColor;

							case 64: // '@'
							case 174:
								setColor(graphics, 255, 100, 0);
								break pickColor;

							case 65: // 'A'
							case 175:
								setColor(graphics, 255, 0, 255);
								break pickColor;

							default:
								break useRed;
							}

						default:
							break pickColor;
						}
						setColor(graphics, 255, 0, 0);
					}
					for(n = 0; n < state[38]; n++)
						graphics.fillRect(138 + (n << 2), 216, 3, 6);
				}

			}
		} else
		{
			setColor(graphics, 0, 0, 0);
			graphics.fillRect(0, 184, 256, 56);
		}
		graphics.setColor(0xffffff);
		if(state[150] != 0)
		{
			graphics.setFont(smallFont);
			graphics.drawString(labels[state[150]], state[151], state[152], 20);
		}
		if(state[153] != 0)
		{
			graphics.setFont(smallFont);
			graphics.drawString(labels[state[153]], state[151], state[152] + graphics.getFont().getHeight(), 20);
		}
		if(state[156] != 0)
		{
			graphics.setFont(smallFont);
			graphics.drawString(labels[state[156]], state[151], state[152] + (graphics.getFont().getHeight() << 1), 20);
		}
		if(state[4] != 20 && state[4] != 110 || state[17] != 0 || isKeyHeld(cfgValueV) != 0 && isKeyHeld(61) != 0 || entities[0][33] <= 0 || state[69] != 0 || state[12] != 0 || state[84] != 0 || ((mapData[0] & 0xff) != 240 || state[38] <= 0) && (mapData[0] & 0xff) == 240)
		{
			if(isKeyHeld(60) == 0 && state[69] == 0 && state[29] == 0 && (state[28] == 0 || state[4] == 110) && state[17] == 0 && entities[0][33] > 0 && state[12] == 0 && state[84] == 0 && ((mapData[0] & 0xff) == 240 && state[38] > 0 || (mapData[0] & 0xff) != 240))
			{
				flags = 0L;
				pushState(180);
				state[6] = state[5];
				state[23] = 0;
				state[7] = 0;
				return;
			}
			flags = (flags &= 0xefffffffffffffffL) & 0xdfffffffffffffffL;
			if(state[30] == 1)
			{
				if(saveSlots[0] < 100)
					drawTitleText(graphics, 4, "00000000");
				else
				if(saveSlots[0] < 1000)
					drawTitleText(graphics, 4, (new StringBuffer("00000")).append(saveSlots[0]).toString());
				else
				if(saveSlots[0] < 10000)
					drawTitleText(graphics, 4, (new StringBuffer("0000")).append(saveSlots[0]).toString());
				else
				if(saveSlots[0] < 100000)
					drawTitleText(graphics, 4, (new StringBuffer("000")).append(saveSlots[0]).toString());
				else
				if(saveSlots[0] < 1000000)
					drawTitleText(graphics, 4, (new StringBuffer("00")).append(saveSlots[0]).toString());
				else
				if(saveSlots[0] < 10000000)
					drawTitleText(graphics, 4, (new StringBuffer("0")).append(saveSlots[0]).toString());
				else
					drawTitleText(graphics, 4, (new StringBuffer()).append(saveSlots[0]).toString());
			}
			if(state[10] == 163 && entities[0][4] == 80 && entities[0][5] == 64)
			{
				state[81] = 3;
				animTick = 0;
				updatePlayerFrame();
				state[4] = 140;
				state[29] = 0;
			}
			if(state[10] == 167)
			{
				int entered = 0;
				if(Math.abs(entities[0][4] - 24) <= 4)
				{
					if(entities[0][5] == 80 && blockedFlags[6] == 0)
					{
						state[10] = 174;
						entered = 1;
					}
					if(entities[0][5] == 144 && blockedFlags[4] == 0)
					{
						state[10] = 172;
						entered = 1;
					}
					if(entities[0][5] == 208 && blockedFlags[2] == 0)
					{
						state[10] = 170;
						entered = 1;
					}
				}
				if(Math.abs(entities[0][4] - 104) <= 4 && entities[0][5] == 208 && blockedFlags[1] == 0)
				{
					state[10] = 169;
					entered = 1;
				}
				if(Math.abs(entities[0][4] - 136) <= 4 && entities[0][5] == 208 && blockedFlags[5] == 0)
				{
					state[10] = 173;
					entered = 1;
				}
				if(Math.abs(entities[0][4] - 216) <= 4)
				{
					if(entities[0][5] == 80 && blockedFlags[3] == 0)
					{
						state[10] = 171;
						entered = 1;
					}
					if(entities[0][5] == 144 && blockedFlags[0] == 0)
					{
						state[10] = 168;
						entered = 1;
					}
					if(entities[0][5] == 208 && blockedFlags[7] == 0)
					{
						state[10] = 175;
						entered = 1;
					}
				}
				if(entered == 1)
				{
					state[81] = 4;
					animTick = 0;
					updatePlayerFrame();
					state[4] = 140;
					state[29] = 0;
					loadImage2(24 + (state[10] - 168));
				}
			}
			if(state[104] == 0 && state[10] >= 168 && state[10] <= 175 && Math.abs(entities[0][4] - 24) <= 4 && entities[0][5] == 192)
			{
				clearImage(24 + (state[10] - 168));
				state[81] = 5;
				animTick = 0;
				updatePlayerFrame();
				state[10] = 167;
				state[4] = 140;
				state[29] = 0;
				entities[0][33] = 20;
				if(blockedFlags[0] == 1 && blockedFlags[1] == 1 && blockedFlags[2] == 1 && blockedFlags[3] == 1 && blockedFlags[4] == 1 && blockedFlags[5] == 1 && blockedFlags[6] == 1 && blockedFlags[7] == 1)
					state[10] = 176;
				state[175] = 0;
				setSoftKeys("", labels[200]);
			}
			if(state[10] == 176 && entities[0][4] == 120 && entities[0][5] == 80)
			{
				state[10] = 177;
				state[81] = 6;
				animTick = 0;
				updatePlayerFrame();
				state[4] = 140;
				state[29] = 0;
			}
			if(freezeEnemies == 1)
			{
				for(int slot = 0; slot < 256; slot++)
				{
					if(classify(entities[slot][0]) == 0 && binData[entities[slot][37] * 26 + 25] == 1)
					{
						entities[slot][36] = 60;
						for(int other = 0; other < 256; other++)
							if(entities[other][44] == slot || entities[other][45] == slot)
								entities[other][36] = 60;

					}
				}

				state[50] = 60;
				state[11] = 5;
			}
			if(state[24] == 7 && state[78] != 0 && entities[0][33] != 0)
			{
				hitCounter++;
				if(hitCounter == 2)
				{
					ammo[7]--;
					if(ammo[7] == 0)
					{
						spawnSprite((short)(entities[state[78]][4] + 2), (short)(entities[state[78]][5] + 2), 165, 0, 160);
						clearSprite(state[78]);
						state[78] = 0;
					}
					hitCounter = 0;
				}
			}
			if(state[24] == 9 && state[77] != 0 && entities[0][33] != 0)
			{
				hitCounter++;
				if(hitCounter == 2)
				{
					ammo[9]--;
					if(ammo[9] == 0)
					{
						spawnSprite((short)(entities[state[68]][4] + 2), (short)(entities[state[68]][5] + 2), 165, 0, 160);
						clearSprite(state[68]);
						state[77] = 0;
					}
					hitCounter = 0;
				}
			}
			if(mode == 1)
			{
				if(isKeyHeld(53) == 0)
				{
					flags = 0L;
					state[51] = ~state[51];
				}
				if(state[51] != 0)
				{
					drawLinkText(graphics, 0, 0, "MUTEKI");
					for(int weapon = 1; weapon < 14; weapon++)
						ammo[weapon] = 80;

				}
				if(isKeyHeld(42) == 0)
				{
					entities[0][33] = 0;
					saveSlots[0] += 100;
				}
			}
			state[48]++;
			if(state[48] == 24)
				state[48] = 0;
			if(count != 0)
				count--;
			return;
		}
		for(int slot = 0; slot < 256; slot++)
			if(classify(entities[slot][0]) == 1)
				clearSprite(slot);

		if(state[68] != 0)
			clearSprite(state[68]);
		flags = 0L;
		pushState(80);
		state[7] = 0;
		attackCharge = 0;
		playSound(48, 1);
	}
	private int mode = 0;
	private String deviceModel = "";
	private MIDlet midlet;
	private Image images[] = new Image[65];
	private int imageIds[] = new int[65];
	private int slots[] = new int[16];
	private int cooldown = 0;
	private int cameraX;
	private int blockCount;
	private int cursorPos[] = new int[2];
	private int phase = 0;
	private Font font = Font.getFont(32, 0, 16);
	private ChecksumAppender helper = new ChecksumAppender();
	private String messages[] = new String[1];
	private int tick = 0;
	private byte frameSteps[][];
	private int flags3[];
	private int kinds[];
	private int jumpState;
	static long flags;
	private int blockedFlags[];
	public int state[];
	private int attackCharge;
	private int jumpIndex;
	private int airborne;
	private int animTick;
	private int colors[];
	private int index;
	private int count;
	private int fireTimer;
	private int healTimer;
	private int climbing;
	private int hitCounter;
	private int direction;
	private int aimCounter;
	private int keyUp;
	private int keyDown;
	private int keyLeft;
	private int keyRight;
	private int cfgValueV;
	private int cfgValueW;
	private int bgmId;
	private int cfgValueY;
	private int cfgValueZ;
	private int attackDelay;
	public int sharedState;
	private int exitDirection;
	private int lastAction;
	private int ammo[];
	private int saveSlots[];
	private byte mapData[];
	private byte tileTypes[];
	private byte exitFlags[];
	private byte binData[];
	private short tileMap[][];
	private int entities[][];
	private Image backgrounds[];
	private Graphics graphics;
	private Graphics layerGraphics[];
	private short limits[];
	private String labels[];
	private final Font smallFont;
}
