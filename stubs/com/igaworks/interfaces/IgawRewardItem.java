// Stand-in for the IGAWorks common library (not served): a reward the game gives the user, and its
// confirmation to the reward server once given.
package com.igaworks.interfaces;

public interface IgawRewardItem {
	String getRewardId();

	String getName();

	int getQuantity();

	void didGiveRewardItem();
}
