import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public class SHAnimateTimerTask extends TimerTask
{
    private SHAnimationCanvas canvas;
    boolean repeatKey = false;
    int m_gameAction;

    public SHAnimateTimerTask(SHAnimationCanvas canvas)
    {
        this.canvas = canvas;
    }

    public final void run()
    {
        ((Canvas) canvas).repaint();
        if (repeatKey)
                canvas.keyPressed(m_gameAction);
    }
}
