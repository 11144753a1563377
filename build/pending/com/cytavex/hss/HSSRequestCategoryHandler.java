// Build scaffold, not a stand-in: com.cytavex.hss.HSSRequestCategoryHandler is named by HSSAgent but is in none of the files; it is
// written when the HSS SDK's managers join the build (README, HSS SDK). Until then this gives
// HSSAgent the members it names. Nothing reaches them while HSSAgent is not initialised (its
// licence check refuses).
package com.cytavex.hss;

public class HSSRequestCategoryHandler {
	public HSSRequestCategoryHandler(int downloadThreads) {
		throw new UnsupportedOperationException("left out of the build");
	}
}
