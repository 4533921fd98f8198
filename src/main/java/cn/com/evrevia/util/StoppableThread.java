/*
 * A Thread with a volatile stop flag that requestStop sets and isStopped reads.
 */
package cn.com.evrevia.util;

public class StoppableThread extends Thread{

    private volatile boolean stopped = false;
    
    
    public boolean isStopped() {
        return stopped;
    }

    public void requestStop() {
        this.stopped=true;
    }
    
}
