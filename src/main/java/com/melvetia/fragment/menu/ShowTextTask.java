package com.melvetia.fragment.menu;

/** Shows a text from the server under the nickname. */
final class ShowTextTask implements Runnable {

	final MainFragment owner;
	private final String text;

	ShowTextTask(MainFragment owner, String text) {
		this.owner = owner;
		this.text = text;
	}

	@Override
	public void run() {
		owner.remarkText.setText(text);
	}
}
