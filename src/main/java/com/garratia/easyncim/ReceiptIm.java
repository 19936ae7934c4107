/*
 * Batches message receipts and hands them off as one broadcast. A process-wide singleton owns a
 * worker thread. Under the instance lock, that thread drains the concurrent queue into a list,
 * broadcasts the guids and usernames, clears the list and then waits. offer only enqueues, so
 * nothing is sent until startthread calls notifyAll. The ChatBean-backed methods look up and
 * update receipt state in the database.
 */
package com.garratia.easyncim;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garratia.im.ChatEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ReceiptIm {

	public static ReceiptIm receipt;
	private ChatBean dealDB;
	private Context context;

	private ConcurrentLinkedQueue<ChatEntity> queue = new ConcurrentLinkedQueue<ChatEntity>();
	private List<ChatEntity> list = new ArrayList<ChatEntity>();
	boolean threadShouldRun = true;

	private ReceiptIm(Context con) {
		dealDB = new ChatBean(con);
		context = con;
		myThread thread = new myThread();
		Thread th = new Thread(thread);
		if (th.getState() == Thread.State.NEW) {
			th.start();
		}
	}

	public static ReceiptIm getIntence(Context con) {
		// The first call creates the instance and starts its worker thread; later calls return it
		// and ignore their context.
		if (receipt == null) {
			receipt = new ReceiptIm(con);
		}
		return receipt;
	}

	/**
	 * 唤醒线程
	 */
	public synchronized void startthread() {
		notifyAll();
	}

	/**
	 * 发送完毕后相关数据库修改
	 * 
	 * @param msg
	 * @param flag
	 */
	
	public void  afterSendReceiptIm(String msg, int flag)
	{
		// Builds an SQL IN list from comma-separated guids, so a,b becomes ('a','b'); the final
		// substring swaps the trailing comma for the closing parenthesis.
		String[] ids =msg.split(",");
		String aditional ="(";
		for (String guid :ids)
		{
			aditional +=	"'"+escapeSql(guid)+"'"+",";
		}
		
		aditional=aditional.substring(0, aditional.length()-1)+")";
		updateDBdataDetail(aditional, flag);
	}
	
	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 检查是否有receipt属性的单信息同步到服务器
	 * @param offlist
	 * @return
	 */
	public 	List<ChatEntity> isDBhasData(List<ChatEntity> offlist)
	{
		return dealDB.Repeict_SearchDetailForLog(offlist);
	}
	/**
	 * 查询是否有receipt属性为非0的消息需要同步
	 * @return
	 */
	public 	List<ChatEntity> isDBrepeictNot0()
	{
		return dealDB.Repeict_SearchReceipt();
	}

	public void updateDBdataDetail(String aditional, int flag)
	{
		dealDB.Repeict_UpdateDetailForLog(aditional, flag);
	}
	
	
	public synchronized List<ChatEntity> maketype(List<ChatEntity> offlists) {

		List<ChatEntity> offlist = new ArrayList<ChatEntity>();
		// Only the entries returned by the database lookup are queued and returned.
		offlist.addAll(isDBhasData(offlists));
		offer(offlist);
		
		return offlist;
	}
	/**
	 * 将新消息加入到队列当中
	 * 
	 * @param queuelist
	 */
	public synchronized void offer( List<ChatEntity> queuelist) {
		for(ChatEntity bean :queuelist){
			queue.offer(bean);
		}
	}

	public synchronized void offer( ChatEntity bean) {
			queue.offer(bean);
	}
	/**
	 * 循环处理队列中的数据---利用集合来处理，不用队列，防止队列被更改
	 */
	private void dealwithlist() {
		while (true) {
			synchronized (this) {
				// Draining runs under the lock, so offer and clearlist cannot interleave with a
				// batch.
				while (!queue.isEmpty()) {
					list.add(queue.poll());
				}
				if (list.size() != 0) {
					sendrepeict();
				}
				// 线程等待
				try {
					// wait releases the lock until startthread's notifyAll; anything offered
					// meanwhile stays queued until then.
					wait();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	public synchronized void clearlist() {
		list.clear();
	}

	public class myThread implements Runnable {

		@Override
		public void run() {
			dealwithlist();
		}
	}

	/**
	 * 发送广播来修改回执
	 */
	private synchronized void sendrepeict() {
		Intent i = new Intent("com.garratia.easync.repeict");
		Bundle extras = new Bundle();
		String guids = UUID.randomUUID().toString().replaceAll("-", "");
		ChatEntity bean = new ChatEntity();
		bean.setGuid(guids);
		String body = "";
		String tousername = "";
		// The list is non-empty here, so stripping the trailing comma with substring is always
		// valid.
		for (ChatEntity beans : list) {
			body = body + beans.getGuid() + ",";
			tousername = tousername + beans.getUsername() + ",";
		}
		clearlist();// 清空已处理的数据
		extras.putString("msg", body.substring(0, body.length() - 1));
		extras.putString("",
				tousername.substring(0, tousername.length() - 1));
		bean.toString();
		// The bean carries a fresh dash-free random UUID as its guid, identifying this batch.
		extras.putSerializable("chat_MSG", bean);
		i.putExtras(extras);
		context.sendBroadcast(i);
	}
}
