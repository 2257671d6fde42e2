/*
 * Counts ticks of a background java.util.Timer: TickTask adds one to count every 100 ms from
 * construction on. Reads and resets lock the task, so they never interleave with a tick.
 */
package app.packet;

import java.util.Timer;
import java.util.TimerTask;

public class TickCounter{
    /**
     * Transaction.setTicker cancels this timer when it replaces the ticker, which stops the
     * timer's thread.
     */
    Timer timer = null;

    public int getCount() {
        return task.getCount();
    }

    public void setCount(int count) {
        synchronized (this.task) {
            this.task.count = count;
        }
    }

    static class TickTask extends TimerTask{

        private int count = 0;
        public TickTask(){
            count = 0;
        }

        public synchronized int getCount() {
            return count;
        }

        @Override
        public synchronized void run() {
            ++count;
        }
    }

    private TickTask task = null;

    public TickCounter(){

        this.timer = new Timer();
        this.task = new TickTask();

        // one tick every 100 ms
        this.timer.schedule(this.task , 0, 100);
    }
}
