// Stand-in for the IGAWorks common library (not served): the game's listener for reward info and for
// the answers to its confirmations.
package com.igaworks.interfaces;

public interface IgawRewardItemEventListener {
	void onGetRewardInfo(boolean success, String message, IgawRewardItem[] items);

	void onDidGiveRewardItemResult(boolean success, String message, int timestamp, String rewardKey);
}
