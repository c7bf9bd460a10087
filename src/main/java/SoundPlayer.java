/*
 * Holds shared static players for background music and sound effects, loaded from the resource
 * names given to the constructor. play chooses by file extension: MIDI goes to musicPlayer, and
 * WAV or AMR-WB goes to sfxPlayer, replacing what the field held. stopMusic and stopSfx release
 * the matching player in the way that state selects, and getMusicState reports the music player's
 * state.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

final class SoundPlayer {

    /**
     * Chooses how players are released: 0, 1 and 5 stop and deallocate, 6 and 7 also close, and
     * any other value does nothing.
     */
    static int state;

    static Player musicPlayer, sfxPlayer;

    static Player[] players;

    static String[] soundFiles;

    SoundPlayer(int length, String[] soundFiles) {
        // Starts in the mode that also closes players.
        state = 6;
        // The field is static although it is assigned through this, so the most recent instance's
        // list serves every caller.
        this.soundFiles = soundFiles;

    }

    /**
     * Returns -1 when no music player exists, either because none was created or because stopMusic
     * cleared it.
     */
    static int getMusicState() {
        if (musicPlayer != null)
            return musicPlayer.getState();
        else
            return -1;

    }

    /** 播放声音
     * @param index      从soundFile中获得声音的文件名
     */
    final void play(int index) {
        // The extension keeps its dot, so "bgm.MID" gives ".mid" after lowercasing.
        String fileName = soundFiles[index].substring(soundFiles[index]
                .lastIndexOf('.'));
        fileName = fileName.toLowerCase();

        // Resources are read from the jar root through the leading slash. A failure is swallowed,
        // and the field keeps its previous player.
        try {
            // midi
            if (fileName.equals(".mid")) {
                musicPlayer = Manager
                        .createPlayer(this.getClass().getResourceAsStream(
                                "/" + soundFiles[index]), "audio/midi");
            } else if (fileName.equals(".wav")) {
                sfxPlayer = Manager.createPlayer(this.getClass()
                        .getResourceAsStream("/" + soundFiles[index]),
                        "audio/x-wav");
            } else if (fileName.equals(".awb")) {
                sfxPlayer = Manager.createPlayer(this.getClass()
                        .getResourceAsStream("/" + soundFiles[index]),
                        "audio/amr-wb");
            } else {
                System.out.println("No this type of sound!!");
            }

        } catch (IOException e) {

        } catch (MediaException e2) {

        }

    }

    static void stopSfx() {
        switch (state) {
        case 0:
        case 1:
        case 5:
            try {
                if (sfxPlayer != null) {
                    sfxPlayer.stop();
                    sfxPlayer.deallocate();
                    // Clearing the field makes a repeated stop call do nothing.
                    sfxPlayer = null;
                }
            } catch (MediaException e) {
            }
            break;
        case 6:
        case 7:
            try {
                if (sfxPlayer != null) {
                    sfxPlayer.stop();
                    sfxPlayer.deallocate();
                    sfxPlayer.close();
                    sfxPlayer = null;
                }
            } catch (MediaException e2) {
            }
            break;
        }

    }

    static void stopMusic() {
        switch (state) {
        case 0:
        case 1:
        case 5:
            try {
                if (musicPlayer != null) {
                    musicPlayer.stop();
                    musicPlayer.deallocate();
                    musicPlayer = null;
                }
            } catch (MediaException e) {
            }
            break;
        case 6:
        case 7:
            try {
                if (musicPlayer != null) {
                    musicPlayer.stop();
                    musicPlayer.deallocate();
                    musicPlayer.close();
                    musicPlayer = null;
                }
            } catch (MediaException e2) {

            }
            break;
        }

    }

}
