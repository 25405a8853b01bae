package com.melvetia.listener.user;

/**
 * Callback taking two raw strings instead of a response entity.
 */
public interface StringPairListener {
	public void onStringPair(String entity1, String entity2);
}
