package com.rockerhieu.emojicon.tables;

public class EmojiSmileys {

	/**
	 * Array order is the listed order, with 0x1FFFF always last. All but the fromChar entry lie
	 * above U+FFFF and take two UTF-16 chars each.
	 */
	public static final Emoji[] smileys = {
			Emoji.fromCodePoint(0x1F604),
			Emoji.fromCodePoint(0x1F603),
			Emoji.fromCodePoint(0x1F600),
			Emoji.fromCodePoint(0x1F60A),
			Emoji.fromChar('\u263a'),
			Emoji.fromCodePoint(0x1F609),
			Emoji.fromCodePoint(0x1F60D),
			Emoji.fromCodePoint(0x1F618),
			Emoji.fromCodePoint(0x1F61A),
			Emoji.fromCodePoint(0x1F617),
			Emoji.fromCodePoint(0x1F619),
			Emoji.fromCodePoint(0x1F61C),
			Emoji.fromCodePoint(0x1F61D),
			Emoji.fromCodePoint(0x1F61B),
			Emoji.fromCodePoint(0x1F633),
			Emoji.fromCodePoint(0x1F601),
			Emoji.fromCodePoint(0x1F614),
			Emoji.fromCodePoint(0x1F60C),
			Emoji.fromCodePoint(0x1F612),
			Emoji.fromCodePoint(0x1F61E),
			Emoji.fromCodePoint(0x1F623),
			Emoji.fromCodePoint(0x1F622),
			Emoji.fromCodePoint(0x1F602),
			Emoji.fromCodePoint(0x1FFFF),
			};
}
