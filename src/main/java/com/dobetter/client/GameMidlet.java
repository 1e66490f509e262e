/*
 * Starts the game: the canvas is built once and shown on each start, and static methods let game
 * code quit or pass a URL to the platform through the stored instance.
 */
package com.dobetter.client;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

// The MIDlet the host starts: shows the game canvas and gives the game quit and URL calls.
public class GameMidlet extends MIDlet {

    /**
     * Set by the constructor; quitApp and openUrl need it set before they run.
     */
    private static GameMidlet instance;

    private GameCanvas canvas;

    public GameMidlet() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again on resume, so the first canvas is reused.
        if (canvas == null) {
            canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    public static void openUrl(String url) {
        try {
            instance.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }
}
