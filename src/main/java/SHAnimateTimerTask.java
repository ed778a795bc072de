/*
 * Timer task that repaints the canvas on each tick and, while the canvas sets repeatKey, replays
 * repeatKeyCode through its keyPressed.
 */
import java.util.TimerTask;

public class SHAnimateTimerTask extends TimerTask
{
    private SHAnimationCanvas canvas;
    boolean repeatKey = false;
    int repeatKeyCode;

    public SHAnimateTimerTask(SHAnimationCanvas canvas)
    {
        this.canvas = canvas;
    }

    public final void run()
    {
        canvas.repaint();
        if (repeatKey)
                canvas.keyPressed(repeatKeyCode);
    }
}
