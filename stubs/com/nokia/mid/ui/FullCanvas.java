// Stand-in for Nokia's com.nokia.mid.ui.FullCanvas (no package registry serves the Nokia UI API).
// Only what this project needs: an abstract MIDP Canvas that shows full screen.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
