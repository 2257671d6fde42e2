package app.packet;

import java.util.Timer;
import java.util.TimerTask;

public class TickCounter{
    Timer timer = null;

    public int getCount() {
        return ticker.getCount();
    }

    public void setCount(int count) {
        synchronized (this.ticker) {
            this.ticker.count = count;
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

    private TickTask ticker = null;

    public TickCounter(){

        this.timer = new Timer();
        this.ticker = new TickTask();

        // one tick every 100 ms
        this.timer.schedule(this.ticker , 0, 100);
    }
}
