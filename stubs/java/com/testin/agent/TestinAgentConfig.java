/*
 * Stand-in for TestinAgentConfig (com.testin.agent, from the outside Testin crash-report SDK that no
 * registry serves), written from the calls of com/testin/agent/a/g.java: the permissions the agent
 * needs, and the agent's feature switches (held in com.testin.agent.a.h.a).
 */
package com.testin.agent;

import android.Manifest;

public class TestinAgentConfig {

	/** Permissions the agent needs: it posts reports and checks the network first. */
	public static String[] permissions = { Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE };

	private boolean mBoolOpenCrash = true;
	private boolean mBoolCollectNDKCrash;
	private boolean mBoolOpenAPM = true;
	private boolean mBoolOpenEx = true;
	private boolean mBoolReportOnlyWifi;
	private boolean mBoolReportOnBack = true;
	private boolean mBoolOpenNetworkMonitor = true;

	/** Record Java crashes. */
	public boolean isOpenCrash() {
		return mBoolOpenCrash;
	}

	public void setOpenCrash(boolean open) {
		mBoolOpenCrash = open;
	}

	/** Record native crashes. */
	public boolean isCollectNDKCrash() {
		return mBoolCollectNDKCrash;
	}

	public void setCollectNDKCrash(boolean collect) {
		mBoolCollectNDKCrash = collect;
	}

	public boolean isOpenAPM() {
		return mBoolOpenAPM;
	}

	public void setOpenAPM(boolean open) {
		mBoolOpenAPM = open;
	}

	public boolean isOpenEx() {
		return mBoolOpenEx;
	}

	public void setOpenEx(boolean open) {
		mBoolOpenEx = open;
	}

	/** Send kept reports only over Wi-Fi. */
	public boolean isReportOnlyWifi() {
		return mBoolReportOnlyWifi;
	}

	public void setReportOnlyWifi(boolean onlyWifi) {
		mBoolReportOnlyWifi = onlyWifi;
	}

	/** Send kept reports when the app goes to the background. */
	public boolean isReportOnBack() {
		return mBoolReportOnBack;
	}

	public void setReportOnBack(boolean onBack) {
		mBoolReportOnBack = onBack;
	}

	public boolean isOpenNetworkMonitor() {
		return mBoolOpenNetworkMonitor;
	}

	public void setOpenNetworkMonitor(boolean open) {
		mBoolOpenNetworkMonitor = open;
	}
}
