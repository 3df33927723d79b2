/*
 * Holds ad network instances in static fields and fans activity start, resume and pause out to
 * them in a fixed order, F through S, skipping any that are null. As a FallbackListener, it keeps
 * a static fallbackIndex. resetFallbackIndex zeroes it, and getNextFallbackNetwork advances it
 * before scanning indexes up to maxFallbackIndex for a network to show. All state is static, so
 * every instance and activity shares the same networks and cursor.
 */
package com.mivorio.dev315366.app302322;

import android.app.Activity;
import android.view.View;

public final class FallbackNetworks implements FallbackListener {

	/**
	 * These fields are private, so only this class assigns them. Here only leadBoltNetwork gets a
	 * value, lazily in getNextFallbackNetwork; the others stay null.
	 */
	private static AdNetworkF networkF;
	private static AdNetworkG networkG;
	private static AdNetworkH networkH;
	private static AdNetworkI networkI;
	private static AdNetworkJ networkJ;
	private static LeadBoltNetwork leadBoltNetwork;
	private static AdNetworkL networkL;
	private static AdNetworkM networkM;
	private static AdNetworkN networkN;
	private static NullNetwork networkO;
	private static AdNetworkP networkP;
	private static AdNetworkQ networkQ;
	private static AdNetworkR networkR;
	private static AdNetworkS networkS;

	/**
	 * Compile-time false, so the LeadBolt branch in getNextFallbackNetwork never selects a
	 * network, and maxFallbackIndex comes out the same either way.
	 */
	private static final boolean leadBoltEnabled = false;
	private static final boolean fallbackEnabled = false;

	/**
	 * getNextFallbackNetwork picks LeadBolt when the scanned index equals slotA. At -1, slotA
	 * matches no index the scan reaches, since scans start at 1 or higher.
	 */
	private static int slotA = -1;
	private static int slotB = -1;
	private static int slotC = -1;
	private static int slotD = -1;
	private static int slotE = -1;
	private static int slotF = 0;
	private static int slotG = -1;
	private static int slotH = -1;
	private static int slotI = -1;
	private static int slotJ = -1;
	private static int slotK = -1;
	private static int slotL = -1;
	private static int slotM = -1;
	private static int slotN = -1;
	private static int slotO = -1;
	private static int slotP = -1;
	private static int slotQ = -1;
	private static int slotR = -1;
	private static int slotS = -1;
	private static int slotT = -1;
	private static int slotU = -1;
	private static int slotV = -1;
	private static int slotW = -1;
	private static int slotX = -1;
	private static int slotY = -1;
	private static int slotZ = -1;
	private static int slotAA = -1;
	private static int slotAB = -1;

	/**
	 * Scan cursor shared by all instances: 0 after a reset, raised by one before each scan.
	 */
	private static int fallbackIndex = 0;

	private static boolean enabledFlag = false;
	/**
	 * max(0, 9) gives 9; with the flag set it would be max(1, 9), still 9.
	 */
	private static final int maxFallbackIndex = Math.max(leadBoltEnabled ? 1 : 0, 9);



	/**
	 * Forwards to the non-null networks in the order F, G, H, I, J, LeadBolt, then L through S.
	 * Resume and pause follow the same order.
	 */
	static void onActivityStart(Activity context) {
		if(networkF != null) { networkF.onActivityStart(context); }
		if(networkG != null) { networkG.onActivityStart(context); }
		if(networkH != null) { networkH.onActivityStart(context); }
		if(networkI != null) { networkI.onActivityStart(context); }
		if(networkJ != null) { networkJ.onActivityStart(context); }
		if(leadBoltNetwork != null) { leadBoltNetwork.onActivityStart(context); }
		if(networkL != null) { networkL.onActivityStart(context); }
		if(networkM != null) { networkM.onActivityStart(context); }
		if(networkN != null) { networkN.onActivityStart(context); }
		if(networkO != null) { networkO.onActivityStart(context); }
		if(networkP != null) { networkP.onActivityStart(context); }
		if(networkQ != null) { networkQ.onActivityStart(context); }
		if(networkR != null) { networkR.onActivityStart(context); }
		if(networkS != null) { networkS.onActivityStart(context); }
	}

	static void checkNetworks() {
		if(networkF != null) { AdNetworkF network = networkF; }
		if(networkG != null) { AdNetworkG network = networkG; }
		if(networkH != null) { AdNetworkH network = networkH; }
		if(networkI != null) { AdNetworkI network = networkI; }
		if(networkJ != null) { AdNetworkJ network = networkJ; }
		if(leadBoltNetwork != null) { LeadBoltNetwork network = leadBoltNetwork; }
		if(networkL != null) { AdNetworkL network = networkL; }
		if(networkM != null) { AdNetworkM network = networkM; }
		if(networkN != null) { AdNetworkN network = networkN; }
		if(networkO != null) { NullNetwork network = networkO; }
		if(networkP != null) { AdNetworkP network = networkP; }
		if(networkQ != null) { AdNetworkQ network = networkQ; }
		if(networkR != null) { AdNetworkR network = networkR; }
		if(networkS != null) { AdNetworkS network = networkS; }
	}

	static void onActivityResume(Activity context) {
		if(networkF != null) { networkF.onActivityResume(context); }
		if(networkG != null) { networkG.onActivityResume(context); }
		if(networkH != null) { networkH.onActivityResume(context); }
		if(networkI != null) { networkI.onActivityResume(context); }
		if(networkJ != null) { networkJ.onActivityResume(context); }
		if(leadBoltNetwork != null) { leadBoltNetwork.onActivityResume(context); }
		if(networkL != null) { networkL.onActivityResume(context); }
		if(networkM != null) { networkM.onActivityResume(context); }
		if(networkN != null) { networkN.onActivityResume(context); }
		if(networkO != null) { networkO.onActivityResume(context); }
		if(networkP != null) { networkP.onActivityResume(context); }
		if(networkQ != null) { networkQ.onActivityResume(context); }
		if(networkR != null) { networkR.onActivityResume(context); }
		if(networkS != null) { networkS.onActivityResume(context); }
	}

	static void verifyNetworks() {
		if(networkF != null) { AdNetworkF network = networkF; }
		if(networkG != null) { AdNetworkG network = networkG; }
		if(networkH != null) { AdNetworkH network = networkH; }
		if(networkI != null) { AdNetworkI network = networkI; }
		if(networkJ != null) { AdNetworkJ network = networkJ; }
		if(leadBoltNetwork != null) { LeadBoltNetwork network = leadBoltNetwork; }
		if(networkL != null) { AdNetworkL network = networkL; }
		if(networkM != null) { AdNetworkM network = networkM; }
		if(networkN != null) { AdNetworkN network = networkN; }
		if(networkO != null) { NullNetwork network = networkO; }
		if(networkP != null) { AdNetworkP network = networkP; }
		if(networkQ != null) { AdNetworkQ network = networkQ; }
		if(networkR != null) { AdNetworkR network = networkR; }
		if(networkS != null) { AdNetworkS network = networkS; }
	}

	static void onActivityPause(Activity context) {
		if(networkF != null) { networkF.onActivityPause(context); }
		if(networkG != null) { networkG.onActivityPause(context); }
		if(networkH != null) { networkH.onActivityPause(context); }
		if(networkI != null) { networkI.onActivityPause(context); }
		if(networkJ != null) { networkJ.onActivityPause(context); }
		if(leadBoltNetwork != null) { leadBoltNetwork.onActivityPause(context); }
		if(networkL != null) { networkL.onActivityPause(context); }
		if(networkM != null) { networkM.onActivityPause(context); }
		if(networkN != null) { networkN.onActivityPause(context); }
		if(networkO != null) { networkO.onActivityPause(context); }
		if(networkP != null) { networkP.onActivityPause(context); }
		if(networkQ != null) { networkQ.onActivityPause(context); }
		if(networkR != null) { networkR.onActivityPause(context); }
		if(networkS != null) { networkS.onActivityPause(context); }
	}

	static void release() {
	}

	@Override
	public final void resetFallbackIndex() {
		fallbackIndex = 0;
	}

	@Override
	public final void getNextFallbackNetwork(Activity context, View adContainer) {
		// A null container returns before fallbackIndex moves, so the call uses up no index.
		if (adContainer == null) {
			return;
		}

		AdNetwork network = null;

		{
			// The cursor is incremented first, so after a reset successive calls scan from 1, 2, 3
			// and so on. From the tenth call on, fallbackIndex is 10 or more, the loop body never
			// runs, and no network is shown until the next reset.
			fallbackIndex++;
			int startingIndex = fallbackIndex;
			for(int i = startingIndex; i <= maxFallbackIndex; i++) {
				if (leadBoltEnabled && i == slotA) {
					if (leadBoltNetwork == null) {
						// Created on first use and reused by later calls.
						leadBoltNetwork = new LeadBoltNetwork();
					}

					network = leadBoltNetwork;

					break;
				}
			}
			if (network != null) {
				// The chosen network gets this object as its listener and is flagged as a fallback
				// before it shows anything.
				network.fallbackListener = this;
				network.isFallback = true;
			}
		}

		if (network != null) {
			// The ad goes into the view that AdViewFinder finds under the network's container id;
			// when none is found, nothing is shown.
			adContainer = AdViewFinder.find(adContainer, network.getContainerId());
			if (adContainer != null) {
				network.showAd(context, adContainer);
			}
		}



	}


}
