/*
 * Base for request and response exchanges: subclasses implement execute and receive, and time
 * limits come from a shared TickCounter. After init sets the ticker and a timeout in milliseconds,
 * updateDeadline turns the timeout into a tick count. isExpired then marks response with status 2
 * once the ticker passes that count.
 */
package app.packet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class Transaction {
    protected Result response;
    protected int timeout;
    private TickCounter ticker;
    protected int deadline;
    protected ArrayList<String> pendingMessages;
    protected String lastResponse;
    protected List log;
    protected int cancelState;
    protected Helpers logger;

    /**
     * Cancels the old ticker's timer before switching, so its thread stops; init, by contrast,
     * replaces the ticker without cancelling.
     */
    public void setTicker(TickCounter ticker) {
        if(this.ticker != null && this.ticker.timer != null){
            this.ticker.timer.purge();
            this.ticker.timer.cancel();
        }
        this.ticker = ticker;
    }

    public abstract void execute() throws IOException;

    protected void addLog(String message){
        this.log.add(message);
    }

    protected void clearLog(){
        this.log.clear();
    }

    protected int getTickCount(){

        if(ticker == null)
            return 0;
        else
            return ticker.getCount();
    }

    public abstract Result receive() throws IOException, InterruptedException;

    public void init(TickCounter ticker, int timeout){
        this.ticker = ticker;
        this.timeout = timeout;
    }

    /**
     * Resets the ticker to 0 and sets the deadline timeout/100 ticks ahead, so 5000 ms gives about
     * 50 ticks. Without a ticker, or with timeout -1, both values become Integer.MAX_VALUE and
     * isExpired never fires.
     */
    protected void updateDeadline(){
        if(ticker != null && this.timeout != -1){
            this.ticker.setCount(0);
            int tickCount = this.ticker.getCount();
            this.deadline = tickCount + this.timeout/100;
        }
        else{
            this.timeout = this.deadline = Integer.MAX_VALUE;
        }
    }

    protected boolean isExpired(){
        // The comparison is strict, so expiry begins only at the tick after the deadline.
        if(ticker != null && deadline < ticker.getCount()){
            this.response.status = 2;
            response.message = "";
            return true;
        }

        return false;
    }

    protected void setTickCount(int count){
        if(ticker != null)
            ticker.setCount(count);
    }

    public Transaction(){
        this.response = new Result();
        // A timeout of -1 means no limit until init sets one.
        this.timeout = -1;
        this.deadline = -1;
        this.pendingMessages = new ArrayList();
        this.lastResponse = "";
        this.log = new ArrayList();
        this.cancelState = 0x00;
        this.logger = new Helpers();
    }

    /**
     * Appends the XOR check character of everything in the buffer so far, so "AB" gains
     * (char)0x03. Call it last, because text appended afterwards is not covered.
     */
    protected void appendCheckChar(StringBuffer transaction){
        transaction.append(PackParams.checksumChar(transaction.toString()));
    }
}
