// Stand-in for the IGAWorks common library (not served): it keeps the reward listener the game hands
// in, for the ad-reward client to take when it was given none.
package com.igaworks.impl;

import com.igaworks.interfaces.IgawRewardItemEventListener;

public class CommonFrameworkImpl {
	private static IgawRewardItemEventListener clientRewardListener;

	public static IgawRewardItemEventListener getClientRewardListener() {
		return clientRewardListener;
	}

	public static void setClientRewardListener(IgawRewardItemEventListener listener) {
		clientRewardListener = listener;
	}
}
