/*
 * Batches the ids of messages whose read status is still to be reported, and broadcasts them from
 * one background loop on a single shared instance. Each pass reloads the pending entries for the
 * current user name from the chat database into the queue, drains it into sendlist, broadcasts the
 * joined ids if any were found, then waits up to five seconds. updatesend turns a comma-separated
 * id string into an SQL value list for the database update. setIsrun(true) must come before
 * startthethread, or the loop sees false and the thread ends at once.
 */
package com.garratia.Assistant;

import android.content.Intent;
import android.os.Bundle;

import com.garratia.easyncim.ChatBean;
import com.garratia.im.ChatEntity;
import com.garratia.sun.common.WeizhanApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * save the bg that send the user has read the message
 * strategy: 1.put all id in one thread;
 * 2. put all the id together and send to the server
 * 3. clear the history
 */
public class Sendstatus {


    /**
     * Filled by both offer methods and drained by the loop; the list version replaces its whole
     * content instead of adding to it.
     */
    private ConcurrentLinkedQueue<ChatEntity> send_status_queue = new ConcurrentLinkedQueue<ChatEntity>();
    private static Sendstatus sendstatus;
    private List<ChatEntity> sendlist = new ArrayList<ChatEntity>();
    /**
     * volatile so that a stop set from another thread is seen at the next check of the loop
     * condition.
     */
    private volatile boolean isrun = false;
    private String usernames;


    /**
     * Built with WeizhanApplication.context at the moment the single instance is first created.
     */
    private ChatBean dealDB = new ChatBean(WeizhanApplication.context);

    private myThread thread = new myThread();
    private Thread th = new Thread(thread);

    private Sendstatus() {
    }

    public static Sendstatus getIntance() {
        if (sendstatus == null) {
            sendstatus = new Sendstatus();
        }
        return sendstatus;
    }


    public void setIsrun(boolean isrun) {
        this.isrun = isrun;
    }


    /**
     * A Java thread can be started only once, so a finished thread is replaced by a new one, while
     * a thread still running is left alone and only the user name changes.
     */
    public synchronized void startthethread(String username) {
        this.usernames = username;
        if (th.getState() == Thread.State.NEW) {
            th.start();

        } else if (th.getState() == Thread.State.TERMINATED) {
            thread = new myThread();
            th = new Thread(thread);
            th.start();
        }

    }

    public void setname(String usernames) {
        this.usernames = usernames;
    }

    public synchronized void searchdatabaseforlist() {
        List<ChatEntity> queuelist = dealDB.SearchSendStatusLog(usernames);
        offer(queuelist);
    }


    public synchronized void offer(ChatEntity bean) {
        send_status_queue.offer(bean);
    }


    public synchronized void offer(List<ChatEntity> queuelist) {
        if (!send_status_queue.isEmpty()) {
            send_status_queue.clear();
        }

        for (ChatEntity bean : queuelist) {
            send_status_queue.offer(bean);
        }
    }

    public void updatesend(String msg) {
        String[] ids = msg.split(",");
        String aditional = "(";
        for (String guid : ids) {
            // escape quotes so the id stays a single SQL literal
            aditional = aditional + "'" + guid.replace("'", "''") + "',";
        }
        // Swaps the trailing comma for a closing bracket, so the input "a,b" becomes ('a','b').
        aditional = aditional.substring(0, aditional.length() - 1) + ")";
        dealDB.UpdateSendStatusLog(aditional);
    }


    public synchronized void sendstatus() {
        Intent i = new Intent("com.garratia.easync.sendalreadyread");
        Bundle extras = new Bundle();
        String guids = UUID.randomUUID().toString().replaceAll("-", "");
        ChatEntity bean = new ChatEntity();
        bean.setGuid(guids);
        String body = "";
        // Ids g1 and g2 give body "g1,g2,", which is sent as msg "g1,g2"; with an empty list no
        // msg extra is put at all.
        for (ChatEntity beans : sendlist) {
            body += beans.getGuid() + ",";
        }
        sendlist.clear();
        if (body.length() != 0) {
            extras.putString("msg", body.substring(0, body.length() - 1));
        }
        extras.putString("to", usernames);
        bean.toString();
        extras.putSerializable("chat_MSG", bean);
        i.putExtras(extras);
        WeizhanApplication.context.sendBroadcast(i);
    }


    class myThread implements Runnable {
        @Override
        public void run() {
            while (isrun) {
                synchronized (this) {
                    searchdatabaseforlist();
                    while (!send_status_queue.isEmpty()) {
                        sendlist.add(send_status_queue.poll());
                    }
                    if (sendlist.size() != 0)
                        sendstatus();
                    try {
                        wait(5000);//unit:millisecond
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }


            }

        }
    }

}
