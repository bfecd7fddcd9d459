/*
 * Background service that, on every start, fires a check request through SessionRequestHelper and
 * registers a fresh PackageChangedBroadcastReceiver for package added and removed broadcasts. The
 * receiver stays registered while the service lives and is unregistered in onDestroy; onBind
 * returns null, so the service cannot be bound.
 */
package com.bratetra.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.bratetra.broadcastreceiver.PackageChangedBroadcastReceiver;
import com.bratetra.other.CheckRequestTask;
import com.bratetra.other.Logger;
import com.bratetra.other.SessionRequestHelper;
import com.bratetra.webservice.WebServiceListener;

/**
 * Package event monitor service.
 */
public class lifePackageChangedService extends Service {

	private BroadcastReceiver packageReceiver;

	private final String logTag = "lifePackageChangedService";

	/**
	 * Each start call replaces the receiver registered by the one before, so onDestroy unregisters
	 * the only one.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.info(logTag, "service start>>");
		this.loadPackageData();

		if (packageReceiver != null) {
			unregisterReceiver(packageReceiver);
		}
		packageReceiver = new PackageChangedBroadcastReceiver();
		IntentFilter filters = new IntentFilter();
		filters.addAction(Intent.ACTION_PACKAGE_ADDED);
		filters.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package added and removed broadcasts carry a package: data URI, so without this scheme
		// the filter would match none of them.
		filters.addDataScheme("package");

		registerReceiver(packageReceiver, filters);
		Logger.debug(logTag, "threadid=" + Thread.currentThread().getId() + "进程id" + android.os.Process.myPid());
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onStartCommand again and registers the receiver again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Logger.info(logTag, "service destroy>>");
		unregisterReceiver(packageReceiver);
		super.onDestroy();

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void loadPackageData() {
		// The listener does nothing with the response; whatever the request does happens inside
		// CheckRequestTask or SessionRequestHelper.
		CheckRequestTask checkRequestTask = new CheckRequestTask(new WebServiceListener<Void>() {

			@Override
			public void onResponse(int commandCode, Void response) {

			}

		});
		SessionRequestHelper.runOrQueue(checkRequestTask);
	}

}
