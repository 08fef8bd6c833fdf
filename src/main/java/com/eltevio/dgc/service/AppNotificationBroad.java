/*
 * Listens for the "com.dgc.notifi.broad" action and answers it by broadcasting the same action,
 * this time carrying an AppNotficationApi filled from the counters and flags stored in AppPrefs.
 * The "app_notifi" extra marks the reply, so a broadcast that already carries it is ignored and
 * the receiver never answers its own reply.
 */
package com.eltevio.dgc.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.eltevio.dgc.entity.api.AppNotficationApi;
import com.eltevio.dgc.util.prefs.AppPrefs;

/**
 * 推送通知收发器
 */
public class AppNotificationBroad extends BroadcastReceiver {

	public AppNotificationBroad(){
		Log.e("应用通知  - 广播接收器","应用通知  - 广播接收器");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("应用通知  - 广播接收器","onReceive");
		Bundle data = intent.getExtras();
		// The extra check is what stops a loop: the intent sent below has the same action and
		// carries "app_notifi", so when it comes back here it matches the action but fails this
		// test.
		if(intent.getAction().equals("com.dgc.notifi.broad") && !intent.hasExtra("app_notifi")){
			//发送最新推送
			sendNotificationBroadcast(context,data);
		}
	}

	/**
	 * 发送最新的推送通知
     */
	private void sendNotificationBroadcast(Context context, Bundle data) {
		// A fresh intent with the same action, so every receiver of that action, this one
		// included, gets the snapshot.
		Intent intent = new Intent("com.dgc.notifi.broad");
		AppNotficationApi appNotficationApi = new AppNotficationApi();
		AppPrefs appPrefs = AppPrefs.getInstance();
		appNotficationApi.setNf_cnt(appPrefs.getNfCnt());
		appNotficationApi.setGf_cnt(appPrefs.getGfCnt());
		appNotficationApi.setUf_cnt(appPrefs.getUfCnt());
		appNotficationApi.setNf_new(appPrefs.getNfNew());
		appNotficationApi.setGf_new(appPrefs.getGfNew());
		appNotficationApi.setUmsg_new(appPrefs.getUmsgNew());
		appNotficationApi.setFreq_cnt(appPrefs.getFreqCnt());
		appNotficationApi.setCreq_cnt(appPrefs.getCreqCnt());
		appNotficationApi.setCircle_cnt(appPrefs.getCircleCnt());
		appNotficationApi.setApp_ver(appPrefs.getNewAppVer());
		appNotficationApi.setPd_new(appPrefs.getPdNew());
		// This key is the marker that onReceive tests, so renaming it on one side only would make
		// the receiver re-broadcast endlessly.
		intent.putExtra("app_notifi",appNotficationApi);
		context.sendBroadcast(intent);
		Log.e("-------------------","-------------------");
	}


}
