package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Background-music player: one MIDI resource played through MMAPI. Every failure is caught and
 * printed here, because no caller catches; a player that could not be created stays silent.
 */
public class MainMenu {

    private Player player;

    /** Opens the MIDI resource at path and prepares it to loop loopCount times (-1 = forever). */
    public MainMenu(String path, int loopCount) {
        try {
            InputStream in = getClass().getResourceAsStream(path);
            player = Manager.createPlayer(in, "audio/midi");
            player.realize();
            player.prefetch();
            player.setLoopCount(loopCount);
        } catch (Exception e) {
            System.out.println("music " + path + ": " + e);
            player = null;
        }
    }

    /** Sets the volume in percent (0..100). */
    public void setVolume(int percent) {
        if (player == null) {
            return;
        }
        try {
            VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
            if (volume != null) {
                volume.setLevel(percent);
            }
        } catch (Exception e) {
            System.out.println("music volume: " + e);
        }
    }

    public void play() {
        if (player == null) {
            return;
        }
        try {
            player.start();
        } catch (Exception e) {
            System.out.println("music play: " + e);
        }
    }

    public void stop() {
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (Exception e) {
            System.out.println("music stop: " + e);
        }
    }

    /** Stops and releases the player. */
    public void close() {
        if (player == null) {
            return;
        }
        try {
            player.close();
        } catch (Exception e) {
            System.out.println("music close: " + e);
        }
        player = null;
    }
}
